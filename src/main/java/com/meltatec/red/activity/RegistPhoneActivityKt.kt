/*
 * Two top-level server path constants, available across the package as compile-time strings.
 */
package com.meltatec.red.activity

const val GET_MESSAGE_CODE="/odms/common/member/phonecodeNew"

const val TO_REGIST_PHONE="/odms/common/member/activate/saveNew"
