/*
 * Has no layout of its own. onCreate at once asks the camera app to write a photo into a cache
 * file, and onActivityResult decodes a barcode from that file with ZXing. Decoded text returns as
 * RESULT_OK with a result extra; otherwise the activity ends with the default RESULT_CANCELED.
 */
package com.meltatec.red.zxing

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore

import androidx.core.content.FileProvider

import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.meltatec.red.utlis.ToastUtils

import java.io.File

/**
 * QR scan: takes a picture with the camera app and reads the code in it; the text goes back in the
 * "result" extra.
 */
class CaptureActivity : Activity() {

    private lateinit var picture: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every scan uses the same cache file, so each photo overwrites the last.
        picture = File(cacheDir, "qrcode.jpg")
        // The authority must match a FileProvider the app declares. The grant flags let the camera
        // app write through the content URI.
        val uri = FileProvider.getUriForFile(this, "com.meltatec.red.file.provider", picture)
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(camera, TAKE_PICTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture or any other request code skips decoding and just finishes.
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
            val text = decode(picture)
            if (text != null) {
                setResult(RESULT_OK, Intent().putExtra("result", text))
            } else {
                // A failed read shows the toast and sets no result, so the caller gets
                // RESULT_CANCELED.
                ToastUtils.showShort("未识别到二维码")
            }
        }
        finish()
    }

    private fun decode(file: File): String? {
        val bitmap = BitmapFactory.decodeFile(file.path) ?: return null
        // getPixels fills packed ARGB ints row by row, and RGBLuminanceSource turns them into
        // luminance.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            // MultiFormatReader tries every format it supports. Any failure to decode is caught
            // and returned as null.
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val TAKE_PICTURE = 10
    }
}
