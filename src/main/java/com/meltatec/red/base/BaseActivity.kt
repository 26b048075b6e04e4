/*
 * Subclasses supply the layout id and the two init steps. onDestroy also removes the screen from
 * ActivityManages.
 */
package com.meltatec.red.base

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.meltatec.red.utlis.ActivityManages

import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the app's screens: registers the screen with ActivityManages, sets the layout, then runs
 * initData before initView.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Observers receive this when they are constructed, as in CheckPasswordActivity.
     */
    val compositeDisposable = CompositeDisposable()

    abstract fun setLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManages.getAppManager().addActivity(this)
        // The layout is set before initData and initView so both can find views.
        // FaceCameraActivity relies on initData running first.
        setContentView(setLayoutId())
        initData()
        initView()
    }

    fun startSkipActivity(context: Context, cls: Class<*>) {
        startActivity(Intent(context, cls))
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManages.getAppManager().finishActivity(this)
    }
}
