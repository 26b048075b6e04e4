/*
 * Gson type token that lets generic parsing resolve QQUserInfoModel at runtime.
 */
package com.meltatec.red.activity

import com.google.gson.reflect.TypeToken
import com.meltatec.red.model.QQUserInfoModel

class QQUserInfoTypeToken : TypeToken<QQUserInfoModel>() {}
