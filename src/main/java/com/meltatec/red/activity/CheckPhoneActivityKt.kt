/*
 * Server path that CheckPhoneActivity appends to the API host for its phone check.
 */
package com.meltatec.red.activity

  const val CHECKE_PHONE="/odms/common/member/activate/verify"
