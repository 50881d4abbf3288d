/*
 * Builds a picker dialog that sits at the bottom of the screen and lists the given strings as
 * tappable rows, optionally under a title header. The three constructors that take contents store
 * the options, inflate the layout and then call an initView overload for an Activity or a
 * Fragment. That overload creates one TextView per string, tagged with its index, and separates
 * rows with thin divider views. Every row and the cancel text share MyclickListener, which passes
 * taps to the OnClickListener given to setClick. That listener must be set before any tap, because
 * the shared handler dereferences it unconditionally.
 */
package com.sysato.zhiguanbao.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.utils.AppUtil

class ChoosePickerDialog : RxDialog {

    private var dialog_view: View? = null
    private var headLayout: LinearLayout? = null
    private var titleTxt: TextView? = null
    private var contentLayout: LinearLayout? = null
    private var cancelTxt: TextView? = null

    private var showTitle = false
    /**
     * Each string becomes one row; its array index becomes that row's tag and is the position
     * passed to sure().
     */
    private var contents: Array<String>? = null
    /**
     * Optional per-row text colors, matched by index and read only by the Activity initView.
     * Entries past the array's end fall back to black: with three contents and one color, row 0
     * takes that color and rows 1 and 2 are black.
     */
    internal var colors: IntArray? = null

    /**
     * This constructor and the three at the end neither inflate nor build views, so every view
     * field stays null and setTitle has no effect.
     */
    constructor(context: Context) : super(context) {}
    constructor(context: Activity, showTitle: Boolean, contents: Array<String>) : super(context) {
        this.showTitle = showTitle
        this.contents = contents
        dialog_view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_picker, null)
        initView(context)
    }

    constructor(context: Activity, showTitle: Boolean, contents: Array<String>, colors: IntArray) : super(context) {
        this.showTitle = showTitle
        this.contents = contents
        dialog_view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_picker, null)
        // Colors must be stored before initView runs, because rows read them while they are being
        // built.
        this.colors = colors
        initView(context)
    }

    /**
     * The Fragment must already have a context, otherwise the `!!` throws before the base
     * constructor runs.
     */
    constructor(fragment: Fragment, showTitle: Boolean, contents: Array<String>) : super(fragment.context!!) {
        this.showTitle = showTitle
        this.contents = contents
        dialog_view = LayoutInflater.from(fragment.context).inflate(R.layout.dialog_choose_picker, null)
        initView(fragment)
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {}
    constructor(context: Context, alpha: Float, gravity: Int) : super(context, alpha, gravity) {}
    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {}

    @SuppressLint("ResourceAsColor")
    private fun initView(fragment: Fragment) {
        setCanceledOnTouchOutside(true)
        headLayout = dialog_view!!.findViewById<LinearLayout>(R.id.head_layout)
        titleTxt = dialog_view!!.findViewById<TextView>(R.id.pick_title)
        contentLayout = dialog_view!!.findViewById<LinearLayout>(R.id.content_layout)
        cancelTxt = dialog_view!!.findViewById<TextView>(R.id.tv_cancel)
        if (showTitle) {
            headLayout!!.visibility = View.VISIBLE
        } else {
            headLayout!!.visibility = View.GONE
        }
        cancelTxt!!.setOnClickListener(MyclickListener)
        if (contents != null) {
            // Clearing first means only the rows built here remain, so row n sits at child index
            // 2n.
            contentLayout!!.removeAllViews()
            var i = 0
            val contentsSize = contents!!.size
            while (i < contentsSize) {
                val content = TextView(fragment.activity)
                content.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        AppUtil.dp2px(fragment.activity!!, 50))
                content.gravity = Gravity.CENTER_VERTICAL
                content.text = contents!![i]
                content.setPadding(AppUtil.dp2px(fragment.activity!!, 3), 0, 0, 0)
                // MyclickListener reads this tag back as an Int to report which row was tapped.
                content.tag = i
                content.setOnClickListener(MyclickListener)
                content.setTextColor(Color.rgb(0x44, 0x44, 0x44))
                content.textSize = 16f
                val line = View(fragment.activity)
                line.setPadding(0, 1, 0, 0)
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dp2px(fragment.activity!!, 1))
                params.setMargins(AppUtil.dp2px(fragment.activity!!, 3), 0, AppUtil.dp2px(fragment.activity!!, 3), 0)
                line.layoutParams = params
                line.setBackgroundColor(Color.parseColor("#e0e0e3"))
                window!!.decorView.setPadding(0, 0, 0, 0)
                val lp = window!!.attributes
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT
                contentLayout!!.addView(content)
                contentLayout!!.addView(line)
                i++
            }
        }
        // Set only after every row is added, so the dialog shows the complete list.
        setContentView(dialog_view!!)
        val lp = layoutParams
        lp!!.gravity = Gravity.BOTTOM
    }

    // Items and divider lines alternate in contentLayout, so item n sits at child index 2n
    fun setColor(position: Int, color: Int) {
        // Guards against positions beyond the list. With three contents in the Activity overload
        // there are five children, so position 2 maps to index 4 and is colored, while position 3
        // maps to index 6 and is ignored.
        if (position * 2 < contentLayout!!.childCount) {
            (contentLayout!!.getChildAt(position * 2) as TextView).setTextColor(color)
        }
    }

    @SuppressLint("ResourceAsColor")
    private fun initView(activity: Activity) {
        setCanceledOnTouchOutside(true)
        headLayout = dialog_view!!.findViewById<LinearLayout>(R.id.head_layout)
        titleTxt = dialog_view!!.findViewById<TextView>(R.id.pick_title)
        contentLayout = dialog_view!!.findViewById<LinearLayout>(R.id.content_layout)
        cancelTxt = dialog_view!!.findViewById<TextView>(R.id.tv_cancel)
        if (showTitle) {
            headLayout!!.visibility = View.VISIBLE
        } else {
            headLayout!!.visibility = View.GONE
        }
        cancelTxt!!.setOnClickListener(MyclickListener)
        if (contents != null) {
            contentLayout!!.removeAllViews()
            var i = 0
            val contentsSize = contents!!.size
            while (i < contentsSize) {
                val content = TextView(activity)
                content.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        AppUtil.dp2px(activity, 48))
                content.gravity = Gravity.CENTER_VERTICAL
                content.text = contents!![i]
                content.setPadding(AppUtil.dp2px(activity, 3), 0, 0, 0)
                content.tag = i
                content.setOnClickListener(MyclickListener)
                if (colors != null && colors!!.size > i) {
                    content.setTextColor(colors!![i])
                } else {
                    content.setTextColor(activity.resources.getColor(R.color.black))
                }
                content.textSize = 16f
                val line = View(activity)
                line.setPadding(0, 1, 0, 0)
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dp2px(activity, 1))
                params.setMargins(AppUtil.dp2px(activity, 3), 0, AppUtil.dp2px(activity, 3), 0)
                line.layoutParams = params
                line.setBackgroundColor(Color.parseColor("#e0e0e3"))
                window!!.decorView.setPadding(0, 0, 0, 0)
                val lp = window!!.attributes
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT
                contentLayout!!.addView(content)
                // Leaving out the divider after the last row keeps row n at index 2n, which is
                // what setColor expects.
                if (i != contents!!.size - 1) {
                    contentLayout!!.addView(line)
                }
                i++
            }
        }
        setContentView(dialog_view!!)
        val lp = layoutParams
        lp!!.gravity = Gravity.BOTTOM
    }

    /**
     * Only fills the header text. The header is visible only when showTitle was true.
     */
    fun setTitle(title: String) {
        if (titleTxt != null) {
            titleTxt!!.text = title
        }
    }

    private var mListener: OnClickListener? = null
    /**
     * The cancel text is the only view with the id tv_cancel. Rows built in code get no id, so any
     * other tap is treated as a row tap and its tag gives the position.
     */
    var MyclickListener = View.OnClickListener { v ->
        if (v.id == R.id.tv_cancel) {
            mListener!!.cancel()
        } else {
            mListener!!.sure(v.tag as Int)
        }
    }

    fun setClick(l: OnClickListener) {
        mListener = l
    }

    interface OnClickListener {
        fun cancel()
        fun sure(position: Int)
    }
}
