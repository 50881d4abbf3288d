/*
 * Gives the app's screens a shared skeleton and a loading dialog. onCreate records the activity as
 * mContext before initView runs, and the layout is already set by then, so views looked up in
 * initView exist. showProgressDialog replaces any visible CustomerLoading with a new one,
 * dismissProgressDialog closes it, and dismissDelayDialog schedules a close on handler that flag
 * can turn into a no-op. Back presses are routed through the open onBackPressedSupport, so a
 * subclass can intercept them.
 */
package com.sysato.zhiguanbao.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.view.CustomerLoading

/**
 * Base screen: sets the layout from getLayout, then calls initView.
 */
abstract class BaseActivity : FragmentActivity() {

    var mContext: Context? = null

    var customLoading: CustomerLoading? = null // 弹窗

    /**
     * Set by showProgressDialog and cleared by dismissProgressDialog, so a dismissDelayDialog callback
     * that comes after the dismiss does nothing.
     */
    internal var flag = true
    /**
     * Handler() binds to the looper of the thread that creates the activity, normally the main
     * thread, so delayed closes run there.
     */
    internal var handler = Handler()

    /**
     * 设置布局
     */
    abstract fun getLayout(): Int

    /**
     * 初始化view
     */
    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
        mContext = this
        initView()
    }

    fun setTranslucentStatus(on: Boolean) {
        val lp = window.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        // or sets the translucent-status bit, while and with inv() clears only that bit, leaving
        // every other window flag unchanged.
        lp.flags = if (on) lp.flags or bits else lp.flags and bits.inv()
        window.attributes = lp
    }

    /**
     * Dark status bar icons on a light background.
     */
    fun StatusBarLightMode(activity: Activity) {
        val decor = activity.window.decorView
        // ORs the flag in, so any system UI visibility flags already set are kept.
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * The layout's own title bar: title text and a back arrow.
     */
    fun initMainToolBar(title: String) {
        findViewById<TextView>(R.id.toolbar_title).text = title
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { onBackPressed() }
    }

    /**
     * 显示弹窗
     */
    fun showProgressDialog(): CustomerLoading {
        flag = true
        if (customLoading != null) {
            // A dialog still on screen is dismissed before its reference is replaced, so it is not
            // left showing with nothing pointing to it.
            if (customLoading!!.isShowing) {
                customLoading!!.dismiss()
            }
        }
        customLoading = CustomerLoading(this, R.style.CustomDialog)
        // Back presses and outside taps do not close it, so it stays until dismissProgressDialog
        // runs.
        customLoading!!.setCancelable(false)
        customLoading!!.show()
        return customLoading!!
    }

    /**
     * 取消弹窗
     */
    fun dismissProgressDialog() {
        flag = false
        if (customLoading != null) {
            if (customLoading!!.isShowing) {
                customLoading!!.dismiss()
                customLoading = null
            }
        }
    }

    fun dismissDelayDialog(time: Int) {
        handler.postDelayed({
            // flag is read when the delay ends, not when the close is posted. If
            // showProgressDialog runs in between, it sets flag true again, and this pending close
            // then closes the newer dialog.
            if (flag) dismissProgressDialog()
        }, time.toLong())
    }

    override fun onBackPressed() {
        onBackPressedSupport()
    }

    open fun onBackPressedSupport() {
        super.onBackPressed()
    }
}
