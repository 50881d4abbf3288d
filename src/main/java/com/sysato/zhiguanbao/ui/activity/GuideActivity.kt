/*
 * Shows three full-screen guide images in a ViewPager and pages through them on a timer before
 * handing off to MainActivity. initView builds the image list, attaches the adapter and page
 * listener, and posts message 1 after 2000 ms. Each handled message moves currentIndex forward and
 * posts itself again after 1200 ms, until the index passes the last page. onPageSelected keeps
 * currentIndex in step with manual swipes, and onDestroy drops any pending message.
 */
package com.sysato.zhiguanbao.ui.activity

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.base.BaseActivity
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    // Filled in initView. Both the adapter and the handler read it, so it must be set before the
    // pager is given its adapter.
    lateinit var guideListView: MutableList<View>
    internal var currentIndex: Int = 0

    private val pageHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // With three pages the ticks reach index 1 at 2000 ms, 2 at 3200 ms and 3 at
                    // 4400 ms. Index 3 is not a page, so the activity moves on. If a swipe has
                    // already reached page 2, the next tick leaves at once.
                    currentIndex++
                    if (currentIndex >= guideListView.size) {
                        val intent = Intent()
                        intent.setClass(this@GuideActivity, MainActivity::class.java)
                        startActivity(intent)
                        this@GuideActivity.finish()
                    } else {
                        viewpager.currentItem = currentIndex
                        this.sendEmptyMessageDelayed(1, 1200)
                    }
                }
            }
        }
    }
    override fun getLayout(): Int = R.layout.activity_guide


    override fun initView() {
        guideListView = ArrayList()
        val img_1 = ImageView(mContext)
        val img_2 = ImageView(mContext)
        val img_3 = ImageView(mContext)
        img_1.setBackgroundResource(R.drawable.guide01)
        img_2.setBackgroundResource(R.drawable.guide02)
        img_3.setBackgroundResource(R.drawable.guide03)

        guideListView.add(img_1)
        guideListView.add(img_2)
        guideListView.add(img_3)
        viewpager.adapter = MyPagerAdapter()
        viewpager.setOnPageChangeListener(this)
        pageHandler.sendEmptyMessageDelayed(1,2000)
    }


    override fun onDestroy() {
        // Without this, a queued message could still start MainActivity after the guide screen is
        // gone.
        pageHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        currentIndex = position
    }

    inner class MyPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return guideListView.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(guideListView[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Each page is a single shared view instance, so destroyItem must remove it before it
            // can be added again. isViewFromObject compares by identity because the view itself is
            // returned as the page key.
            container.addView(guideListView[position], 0)
            return guideListView[position]
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

    }
}
