/*
 * Drives the picture requests a page posts: camera, album, face camera and QR scan. A page message
 * makes WebViewActivity start a system or in-app screen for a result. nextForResult finds that
 * intent, the test writes a generated JPEG or PNG where the intent says, and receiveResult passes
 * the answer back. Single pictures go through crop(), which writes the file uCrop was told to
 * produce; the app then uploads to the given URL and calls the page back with each upload's key,
 * URL and id. NATIVE graphics mode makes Bitmap drawing and compression produce real image bytes.
 */
package com.meltatec.red

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ProgressBar

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.meltatec.red.FaceCertification.FaceCameraActivity
import com.meltatec.red.activity.MyUCropActivity
import com.meltatec.red.activity.WebViewActivity
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.SPStaticUtils
import com.meltatec.red.view.X5WebView
import com.meltatec.red.zxing.CaptureActivity
import com.yalantis.ucrop.UCrop

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity

import java.io.File
import java.io.FileOutputStream

/** Pictures a page asks for: taken or picked, cropped, compressed and uploaded to the server stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PicturesTest : AppTest() {

    /**
     * Set by page(). nextForResult and crop() read the intents this activity started, so page()
     * must run first.
     */
    private lateinit var activity: WebViewActivity

    private fun page(): X5WebView {
        // The stored session comes first, because the page URL is read from WEB_URL.
        storeLocalSession("13800000001", "abc123456")
        activity = Robolectric.buildActivity(WebViewActivity::class.java,
                Intent(appContext(), WebViewActivity::class.java).putExtra("webUrl", SPStaticUtils.getString(CommonVar.WEB_URL))).setup().get()
        return activity.findViewById(R.id.webView)
    }

    /**
     * A getter, so the upload URL uses the server's address at each call. The fields are inserted
     * into each message's JSON after imgCount.
     */
    private val uploadParams get() = "\"orgId\":\"org-1\",\"memberId\":\"m-1\",\"appCode\":\"AND_MPM_RED\",\"uploadImgUrl\":\"${server.url()}/common/upload\""

    /** The next screen the page's activity started for a result, as Android's picker or camera sees it. */
    private fun nextForResult(test: (Intent) -> Boolean): ShadowActivity.IntentForResult {
        var found: ShadowActivity.IntentForResult? = null
        // nextStartedActivityForResult removes each intent it returns. Intents that fail the test
        // are therefore discarded, and only the first match is kept.
        waitUntil { shadowOf(activity).nextStartedActivityForResult?.takeIf { test(it.intent) }?.also { found = it } != null }
        return found!!
    }

    private fun picture(width: Int, height: Int): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
        Canvas(it).drawColor(Color.rgb(200, 60, 40))
    }

    /**
     * Compresses at quality 95, and use closes the stream afterwards.
     */
    private fun writeJpeg(bitmap: Bitmap, out: java.io.OutputStream) = out.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }

    /** The crop screen's answer: the cropped picture in the file uCrop was asked to write. */
    private fun crop() {
        val crop = nextForResult { it.component?.className == MyUCropActivity::class.java.name }
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        // The intent names the file the crop screen must write. The test writes there itself
        // instead of working the crop view.
        val output = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        val screen = Robolectric.buildActivity(MyUCropActivity::class.java, crop.intent).setup().get()
        // Only checks that the crop view is showing. The crop itself is simulated by the 1200 x
        // 1200 picture written next.
        assertTrue(screen.findViewById<View>(com.yalantis.ucrop.R.id.ucrop).isShown)
        writeJpeg(picture(1200, 1200), FileOutputStream(File(output.path!!)))
        // The result carries the same output URI, so the app reads the file that was just written.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
    }

    @Test
    fun cameraPictureIsCroppedCompressedAndUploaded() {
        val web = page()
        // Earlier tests may already have uploaded, so this test's upload is found at index before.
        val before = server.uploads().size
        web.postMessage("openCamera", "{\"imgCount\":\"1\",$uploadParams}", "uploaded")
        var asked: ShadowActivity.PermissionsRequest? = null
        waitUntil { shadowOf(activity).lastRequestedPermission?.also { asked = it } != null }
        assertEquals(listOf(android.Manifest.permission.CAMERA), asked!!.requestedPermissions.toList())
        // With the camera permission denied, no capture intent may be started. The sequence drains
        // every started-for-result intent and checks that none of them is IMAGE_CAPTURE.
        activity.onRequestPermissionsResult(asked!!.requestCode, asked!!.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivityForResult }.none { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE })

        shadowOf(activity.application).grantPermissions(android.Manifest.permission.CAMERA)
        web.postMessage("openCamera", "{\"imgCount\":\"1\",$uploadParams}", "uploaded")
        val camera = nextForResult { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
        // The camera writes to the EXTRA_OUTPUT URI in its intent. A 2000 x 1500 JPEG is put there
        // before RESULT_OK is reported with no data.
        writeJpeg(picture(2000, 1500), activity.contentResolver.openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!)
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        crop()

        val progress = activity.findViewById<ProgressBar>(R.id.uploadProgressBar)
        // The progress bar shows while the upload is in flight and is gone once the callback has
        // been evaluated.
        assertEquals(View.VISIBLE, progress.visibility)
        waitUntil { web.lastScript()?.startsWith("uploaded([") == true }
        val upload = server.uploads()[before]
        assertEquals("org-1", upload.orgId())
        assertEquals("uploaded([{\"ossKey\":\"${upload.ossKey()}\",\"ossUrl\":\"${server.url()}/files/${upload.ossKey()}\",\"id\":\"${upload.id()}\"}])", web.lastScript())
        assertEquals(View.GONE, progress.visibility)
        // The stored file must be under 204,800 bytes, which shows the cropped 1200 x 1200 picture
        // was compressed before upload.
        assertTrue(server.readUpload(upload.id()).size < 200 * 1024)
    }

    private fun pictureFile(name: String): Uri {
        val file = File(appContext().cacheDir, name)
        writeJpeg(picture(1600, 1200), FileOutputStream(file))
        return Uri.fromFile(file)
    }

    @Test
    fun onePickedPictureIsCroppedAndSeveralAreUploadedTogether() {
        val web = page()
        web.postMessage("getImages", "{\"imgCount\":\"1\",$uploadParams}", "one")
        // An imgCount of 1 takes the single-pick path, which goes through crop.
        var album = nextForResult { it.action == Intent.ACTION_GET_CONTENT }
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(pictureFile("a.jpg")))
        crop()
        waitUntil { web.lastScript()?.startsWith("one([{") == true }

        val before = server.uploads().size
        web.postMessage("getImages", "{\"imgCount\":\"3\",$uploadParams}", "many")
        album = nextForResult { it.action == Intent.ACTION_GET_CONTENT }
        // With imgCount 3 the album allows several pictures. crop() is not called here, and the
        // two picked files are uploaded together.
        assertTrue(album.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        // The ClipData holds b.jpg and c.jpg, and the callback must name both upload keys.
        val clip = android.content.ClipData.newRawUri("", pictureFile("b.jpg"))
        clip.addItem(android.content.ClipData.Item(pictureFile("c.jpg")))
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        waitUntil { web.lastScript()?.startsWith("many([") == true }
        val keys = server.uploads().drop(before).map { it.ossKey() }
        assertEquals(2, keys.size)
        keys.forEach { assertTrue(web.lastScript()!!.contains(it)) }
    }

    @Test
    fun faceCameraPictureIsUploadedAndHandedToThePage() {
        val web = page()
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.CAMERA)
        web.postMessage("recgFaceCamera", "{\"imgCount\":\"1\",$uploadParams}", "face")
        val faceScreen = nextForResult { it.component?.className == FaceCameraActivity::class.java.name }
        // The face screen is started with request code 777.
        assertEquals(777, faceScreen.requestCode)
        val face = Robolectric.buildActivity(FaceCameraActivity::class.java, faceScreen.intent).setup().get()
        // The face screen starts its own camera request when it is created.
        val camera = shadowOf(face).nextStartedActivityForResult
        writeJpeg(picture(1920, 1080), face.contentResolver.openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!)
        val before = server.uploads().size
        // The face screen uploads the picture and finishes. The page's activity then receives
        // RESULT_CANCELED, yet the face callback already carries the upload with memberId from the
        // message.
        shadowOf(face).receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitUntil { face.isFinishing }
        shadowOf(activity).receiveResult(faceScreen.intent, Activity.RESULT_CANCELED, null)
        val upload = server.uploads()[before]
        assertEquals("m-1", upload.memberId())
        assertTrue(web.lastScript()!!.startsWith("face([{\"ossKey\":\"${upload.ossKey()}\""))

        // With mark set, a second face screen is cancelled without a picture. lastScript staying
        // mark shows no callback was made.
        web.inner().evaluateJavascript("mark", null)
        web.postMessage("recgFaceCamera", "{\"imgCount\":\"1\",$uploadParams}", "face")
        val again = nextForResult { it.component?.className == FaceCameraActivity::class.java.name }
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_CANCELED, null)
        assertEquals("mark", web.lastScript())
    }

    @Test
    fun qrCodeInThePictureIsRead() {
        shadowOf(appContext() as android.app.Application).grantPermissions(android.Manifest.permission.CAMERA)
        val web = page()
        web.postMessage("QRCode", "{\"a\":\"1\"}")
        val scan = nextForResult { it.component?.className == CaptureActivity::class.java.name }
        // The scanner screen is started with request code 1.
        assertEquals(1, scan.requestCode)
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, scan.intent).setup().get()
        val camera = shadowOf(capture).nextStartedActivityForResult
        // A 300 x 300 QR matrix is drawn pixel by pixel in black and white. It is saved as a PNG
        // at the location the capture screen's camera intent asked for.
        val matrix = QRCodeWriter().encode("https://company.example/sign", BarcodeFormat.QR_CODE, 300, 300)
        val code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        for (x in 0 until 300) for (y in 0 until 300) code.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        capture.contentResolver.openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { code.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // The capture screen finishes with RESULT_OK and returns the decoded text in the result
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).resultCode)
        assertEquals("https://company.example/sign", shadowOf(capture).resultIntent.getStringExtra("result"))
    }
}
