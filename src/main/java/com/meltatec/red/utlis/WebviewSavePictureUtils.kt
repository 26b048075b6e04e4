/*
 * Saves a picture handed over from a web page into a folder at the root of external storage.
 * url2bitmap sends http addresses to a download that decodes the bytes into a Bitmap and writes it
 * as PNG through save2Album. Anything else goes to savePicture, which treats it as base64 data.
 * Every successful write in savePicture and save2Album ends with a media scan broadcast and a
 * toast; savePictureUrl does the same write but returns the saved path instead of showing a toast
 * on success.
 */
package com.meltatec.red.utlis

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.util.Base64

import com.meltatec.red.MyApplication

import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

class WebviewSavePictureUtils {
    companion object{
        fun url2bitmap(
            picinfo: String?
        ) {
            try {
                var bitmap:Bitmap? = null
                // A null picinfo throws here and lands in the catch below as a failure toast; any
                // prefix of http, including https, selects the download branch.
                if(picinfo!!.startsWith("http")){
                    val url = URL(picinfo)
                    val conn: URLConnection = url.openConnection()
                    val httpConn: HttpURLConnection = conn as HttpURLConnection
                    // contentLength is -1 when the server sends no length, which is why the buffer
                    // size falls back to the default.
                    val fileLength: Int = httpConn.contentLength
                    httpConn.connect()
                    val inputStream = conn.inputStream
                    // 未知长度时使用默认缓冲区大小
                    val bis = if (fileLength > 0) BufferedInputStream(inputStream, fileLength) else BufferedInputStream(inputStream)
                    try {
                        // decodeStream returns null for data it can't decode, and then nothing is
                        // saved and no toast appears.
                        bitmap = BitmapFactory.decodeStream(bis)
                    } finally {
                        bis.close()
                        inputStream.close()
                        httpConn.disconnect()
                    }
                    bitmap?.let { save2Album(it) }
                }else{
                    // Base64 decoding errors thrown inside savePicture are also caught below.
                    savePicture(picinfo)
                }
            }catch (e:Exception){
                ToastUtils.showShort("保存失败")
                e.printStackTrace()
            }
        }

        private fun save2Album(mImage: Bitmap) {
            // mkdir creates only this last level, so the storage root must already exist; a failed
            // mkdir shows up later as a failing FileOutputStream.
            val dirFile = File(Environment.getExternalStorageDirectory(), "红管家")
            if (!dirFile.exists()) {
                dirFile.mkdir()
            }
            // Names come from the current millisecond, so two saves within the same millisecond
            // target the same file.
            val fileName: String =
                System.currentTimeMillis().toString() + ".png"
            val file = File(dirFile, fileName)
            try {
                val fos = FileOutputStream(file)
                fos.use {
                    // PNG is lossless, so the quality value 100 is ignored; use closes the stream
                    // even when compress or flush throws.
                    mImage.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.flush()
                }
                onSaveSuccess(file)
            } catch (e: IOException) {
                e.printStackTrace()
                ToastUtils.showShort("保存失败")
            }
        }

        private fun onSaveSuccess(file: File) {
            // The scan broadcast makes the media store index the new file so it shows up in the
            // gallery.
            MyApplication.appContext!!.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)))
            ToastUtils.showShort("保存成功")

        }

        fun savePicture(base64DataStr: String) {
            // Everything up to the first comma is dropped, which strips a data URL header such as
            // data:image/png;base64,; with no comma, indexOf gives -1 and the whole string is
            // decoded.
            var base64String = base64DataStr.substring(base64DataStr.indexOf(",") + 1, base64DataStr.length)
            val dirFile = File(Environment.getExternalStorageDirectory(), "红管家")
            if (!dirFile.exists()) {
                dirFile.mkdir()
            }
            val fileName: String =
                System.currentTimeMillis().toString() + ".png"
            val file = File(dirFile, fileName)
            // Base64.decode throws IllegalArgumentException on malformed input outside the try, so
            // the error reaches the caller; url2bitmap catches it, a direct call does not. The
            // bytes are written as they are, under a .png name whatever their real format.
            val result: ByteArray = Base64.decode(base64String,Base64.DEFAULT)
            try {
                val out: OutputStream = FileOutputStream(file)
                out.use {
                    out.write(result)
                    out.flush()
                }
                onSaveSuccess(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                ToastUtils.showShort("保存失败FileNotFoundException")

            } catch (e: IOException) {
                e.printStackTrace()
                ToastUtils.showShort("保存失败")

            }
        }
        //保存base64图片
        fun savePictureUrl(base64DataStr: String):String? {
            // Same decoding and file naming as savePicture; returns the saved file's path on
            // success and null after a failed write.
            var base64String = base64DataStr.substring(base64DataStr.indexOf(",") + 1, base64DataStr.length)
             ;//Base64解码，并用SD卡根目录存放  ;
            val dirFile = File(Environment.getExternalStorageDirectory(), "红管家")
            if (!dirFile.exists()) {
                dirFile.mkdir()
            }
            val fileName: String =
                System.currentTimeMillis().toString() + ".png"
            val file = File(dirFile, fileName)
            val result: ByteArray = Base64.decode(base64String,Base64.DEFAULT)
            try {
                val out: OutputStream = FileOutputStream(file)
                out.use {
                    out.write(result)
                    out.flush()
                }
                MyApplication.appContext!!.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)
                    )
                )
                return file.toString()
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                ToastUtils.showShort("保存失败FileNotFoundException")

            } catch (e: IOException) {
                e.printStackTrace()
                ToastUtils.showShort("保存失败")

            }
            return null
        }

    }

}
