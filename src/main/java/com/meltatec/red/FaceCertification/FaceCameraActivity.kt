/*
 * Gives the camera app a file address to write to. When the result comes back, it decodes that
 * file to a bounded bitmap, saves it again as JPEG, and hands it with a visible progress bar to
 * the web view's face upload. BaseActivity runs initData before initView, so picture is set before
 * the camera intent uses it.
 */
package com.meltatec.red.FaceCertification

import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.ProgressBar

import androidx.core.content.FileProvider

import com.meltatec.red.FaceCertification.base.Constants
import com.meltatec.red.FaceRelevant.ImageFaceUtils
import com.meltatec.red.R
import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.base.BaseActivity

import java.io.File
import java.io.FileOutputStream

/**
 * Face picture for a page's recgFaceCamera: takes a front-camera picture, turns it upright and
 * scales it, and uploads it; the upload closes this screen, and the page then gets the answer.
 */
class FaceCameraActivity : BaseActivity() {

    private lateinit var picture: File

    override fun setLayoutId(): Int {
        return R.layout.activity_face_camera
    }

    override fun initData() {
        picture = File(cacheDir, "face.jpg")
    }

    override fun initView() {
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws. The grant flags let the camera app write into the cache file.
        val uri = FileProvider.getUriForFile(this, "com.meltatec.red.file.provider", picture)
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .putExtra("android.intent.extras.CAMERA_FACING", Constants.FACING_FRONT)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(camera, TAKE_PICTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != TAKE_PICTURE) {
            return
        }
        // A cancelled capture and a file that cannot be decoded both give null, which closes the
        // screen without an upload.
        val bitmap = if (resultCode == RESULT_OK) ImageFaceUtils.getBitmap(picture.path, MAX_SIDE, MAX_SIDE) else null
        if (bitmap == null) {
            finish()
            return
        }
        val face = File(cacheDir, "face_upload.jpg")
        // A second file keeps the camera's original separate. use closes the stream even if
        // compress throws.
        FileOutputStream(face).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val progressBar = findViewById<ProgressBar>(R.id.uploadProgressBar)
        progressBar.visibility = View.VISIBLE
        WebViewActivity.Static.faceupload(WebViewActivity.Static.language(this), face, this, progressBar)
    }

    companion object {
        private const val TAKE_PICTURE = 11
        /**
         * MAX_SIDE is passed as both the width limit and the height limit.
         */
        private const val MAX_SIDE = 1024
    }
}
