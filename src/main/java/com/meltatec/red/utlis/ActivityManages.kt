/*
 * Keeps a stack of live activities that addActivity pushes onto, and finishes them one at a time,
 * by class, or in bulk while removing them from the stack. The stack is created lazily on the
 * first addActivity, so every other method needs that call to have happened. All callers share one
 * instance obtained from getAppManager.
 */
package com.meltatec.red.utlis

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import androidx.appcompat.app.AppCompatActivity

import java.util.Stack

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 *
 */
class ActivityManages private constructor() {
    internal var activityStack: Stack<AppCompatActivity>? = null

    /**
     * 添加Activity到堆栈
     * @param activity
     */
    fun addActivity(activity: AppCompatActivity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.add(activity)
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): AppCompatActivity {
        // The newest activity is the last element; this throws if the stack is empty.
        return activityStack!!.lastElement()
    }

    fun getActivityByContext(context: Context): Activity? {
        var tempContext = context
        if (tempContext is Activity) {
            return tempContext
        }
        // Walks down the wrapper chain through base contexts until an Activity turns up, and
        // returns null when the chain ends at a context that is not a wrapper.
        while (tempContext is ContextWrapper) {
            if (tempContext is Activity) {
                return tempContext
            }
            tempContext = tempContext.getBaseContext()
        }
        return null
    }


    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    fun finishActivity() {
        val activity = activityStack!!.lastElement()
        finishActivity(activity)
    }

    /**
     * 结束指定的Activity
     * @param activity
     */
    fun finishActivity(activity: AppCompatActivity?) {
        if (activity != null) {
            activityStack!!.remove(activity)
            activity.finish()
        }
    }

    /**
     * 结束指定类名的Activity
     * @param cls
     */
    fun finishActivity(cls: Class<*>) {
        // 遍历副本，因为 finishActivity 会从堆栈中移除
        for (activity in activityStack!!.toList()) {
            if (activity.javaClass == cls) {
                finishActivity(activity)
            }
        }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        // Calls finish directly instead of finishActivity, since removing entries while indexing
        // would shift them; the stack is emptied once afterwards.
        for (i in activityStack!!.indices) {
            if (null != activityStack!![i]) {
                activityStack!![i].finish()
            }
        }
        activityStack!!.clear()
    }

    /**
     * 是否包含该Activity
     * cls
     */
    fun isActivityExistsInStack(cls: Class<*>): Boolean {
        for (activity in activityList) {
            if (activity.javaClass == cls) {
                return true
            }
        }
        return false
    }

    /**
     * 获取当前所有Activity
     */
    private val activityList: Stack<AppCompatActivity>
        get() = activityStack!!

    /**
     * 结束除了最新的一个Activity之外的所有Activity
     */
    fun finishAllActivitiesExceptNewest() {
        // Starts at the second-to-last index and moves down, so each removal only shifts elements
        // above it; with four entries it finishes indices 2, 1 and 0 and keeps index 3.
        var i = activityStack!!.size - 2
        while (i >= 0) {
            finishActivity(activityStack!![i])
            i--
        }
    }

    /**
     * 结束所有除了当前类名匹配的Activity，只保留当前类名的Activity
     *  className
     */
    fun finishOtherActivities(cls: Class<*>) {
        // 遍历副本，因为 finishActivity 会从堆栈中移除
        for (activity in activityStack!!.toList()) {
            // Every activity of another class is finished, so several instances of cls can
            // survive.
            if (activity.javaClass != cls) {
                finishActivity(activity)
            }
        }
    }


    companion object {

        var instance: ActivityManages? = null

        /**
         * 单一实例
         */
        fun getAppManager(): ActivityManages {
                // Created on the first call and returned on every later one.
                if (instance == null) {
                    instance = ActivityManages()
                }
                return instance!!
            }

    }
}
