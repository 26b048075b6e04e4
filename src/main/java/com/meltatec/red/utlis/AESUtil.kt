/*
 * Encrypts a string with AES, taking the key's own bytes as the key, and returns single-line
 * Base64 text; encode screens the inputs and catches failures while encrypt runs the cipher.
 */
package com.meltatec.red.utlis

import android.text.TextUtils
import android.util.Base64

import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AESUtil {

    private var ALGORITHM = "AES"
    private var ALGORITHMSTR = "AES/ECB/PKCS7Padding"
    fun encode(content: String, key: String): String {
        //判断是否为空
        if (TextUtils.isEmpty(content)) {
            return content
        }
        // An empty key returns the plaintext unchanged.
        if (key.length == 0) {
            return content
        }
        try {
            return String(Base64.encode(encrypt(key, content), Base64.DEFAULT)).replace("\n", "")
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, such as a key whose byte length AES rejects, yields an empty string.
            return ""
        }

    }

    @Throws(Exception::class)
    private fun encrypt(encryptKey: String, content: String): ByteArray? {
        // 密钥
        val spec = SecretKeySpec(encryptKey.toByteArray(), ALGORITHM)
        // 加密
        val cipher = Cipher.getInstance(ALGORITHMSTR)
        cipher!!.init(Cipher.ENCRYPT_MODE, spec)
        return cipher.doFinal(content.toByteArray(Charset.forName("UTF-8")))
    }

}
