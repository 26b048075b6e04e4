/*
 * Dialog button handler for WebViewActivity that hands a link to whatever app answers ACTION_VIEW
 * for it. When launching fails, it shows a second dialog that the user cannot dismiss by tapping
 * outside it. That dialog offers a Cancel button and an install button, which opens installUri in
 * the same way.
 */
package com.meltatec.red.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.meltatec.red.R

/**
 * Opens the link in the outside app; when none takes it, offers to install targetAppName from
 * installUri, which must then both be set.
 */
class OpenExternalAppClickListener constructor(private val activity: WebViewActivity, private val uri: Uri, private val targetAppName: String?, private val installUri: Uri?) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // startActivity throws when no app matches the intent; since the catch takes any
        // Exception, every launch failure leads to the install prompt.
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(uri.toString())
                )
            )
        } catch (e: Exception) { //未检测到相关软件
            val dialog: AlertDialog
            val builder = AlertDialog.Builder(activity)
            // The message is the string_not_detect text, then the app name, then the
            // string_client_retry text.
            builder.setMessage(
                activity.resources.getString(R.string.string_not_detect) + targetAppName as String +
                    activity.resources.getString(R.string.string_client_retry))
            builder.setCancelable(false) //设置点击对话框外部不能取消对话框
            builder.setPositiveButton(
                activity.resources.getString(R.string.string_install)
            ) { dialogInterface, which -> //安装相关软件
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        installUri as Uri
                    )
                )
            }
            // A null listener means Cancel only dismisses the dialog.
            builder.setNegativeButton(
                R.string.face_cancel, null
            )
            dialog = builder.create()
            dialog.show()
        }
    }
}
