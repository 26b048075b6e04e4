/*
 * Lets Moshi read and write BigDecimal values as JSON strings.
 */
package com.meltatec.red.widget

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.math.BigDecimal

class BigDecimalAdapter {
    @ToJson
    fun toJson(bigDecimal: BigDecimal): String = bigDecimal.toPlainString()

    @FromJson
    fun fromJson(bigDecimal: String): BigDecimal = BigDecimal(bigDecimal)
}
