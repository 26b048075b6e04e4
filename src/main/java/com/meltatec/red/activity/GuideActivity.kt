/*
 * Shows the guide layout. Its start button clears the first-run flag, opens the login screen and
 * closes this screen.
 */
package com.meltatec.red.activity

import android.widget.Button

import com.meltatec.red.R
import com.meltatec.red.base.BaseActivity
import com.meltatec.red.utlis.CommonVar
import com.meltatec.red.utlis.IntentUtils
import com.meltatec.red.utlis.SPStaticUtils

/**
 * The first-run welcome; once passed, later starts go straight to the token check or login.
 */
class GuideActivity : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_guide
    }

    override fun initData() {
    }

    override fun initView() {
        findViewById<Button>(R.id.btn_guide_start).setOnClickListener {
            // The flag is stored before leaving, so it is false on every later start. finish keeps
            // back from returning here.
            SPStaticUtils.put(CommonVar.START_ISFIRST, false)
            IntentUtils.skipActivity(this, LoginActivity::class.java)
            finish()
        }
    }
}
