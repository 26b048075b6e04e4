/*
 * A one-method callback interface that delivers a single value of type T to whoever implements it.
 */
package com.meltatec.red.listener

interface SimpleCallback<T> {
    fun onCall(data: T)
}
