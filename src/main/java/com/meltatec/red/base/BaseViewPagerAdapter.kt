/*
 * Serves a fixed list of prebuilt views to a ViewPager, one page per list entry. A page's view is
 * added to the container when the page is instantiated and removed when it is destroyed. The view
 * object itself is the page key.
 */
package com.meltatec.red.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 *
 *
@description: ViewPager 视图列表适配器
 */
class BaseViewPagerAdapter : PagerAdapter {
    constructor(view: List<View>, context: Context) {
        this.view = view
        this.context = context
    }

    var context: Context? = null
    var view: List<View>? = null

    /**
     * Returns the view as the key, which isViewFromObject then matches by equality.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(view!![position])
        return view!![position]
    }

    /**
     * The container is cast to ViewPager, so any other container throws ClassCastException.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val viewPager = container as ViewPager
        viewPager.removeView(view!![position])
    }

    override fun isViewFromObject(view: View, objects: Any): Boolean {
        return view == objects
    }

    override fun getCount(): Int {
        return view!!.size
    }

}
