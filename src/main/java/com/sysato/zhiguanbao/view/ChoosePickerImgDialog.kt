/*
 * Builds a bottom-anchored choice dialog in which each string in contents becomes a tappable row,
 * with an optional icon from imgIds at the same index, followed by a thin grey divider. The
 * Activity and Fragment constructors inflate the shell layout and call the matching initView.
 * initView finds the header, title, list container and cancel view, fills the list and sets the
 * content view. Taps on rows and on the cancel view all go to MyclickListener, which forwards them
 * to the OnClickListener given through setClick, passing the row index stored in the view tag.
 * setTitle and setColor work on the views that initView looked up, so they only take effect after
 * one of those constructors.
 */
package com.sysato.zhiguanbao.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.support.v4.app.Fragment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.utils.AppUtil

class ChoosePickerImgDialog : RxDialog {

    private var dialog_view: View? = null
    private var titleTxt: TextView? = null
    private var mListener: OnClickListener? = null
    private var headLayout: LinearLayout? = null
    private var contentLayout: LinearLayout? = null
    private var cancelTxt: TextView? = null
    private var showTitle = false
    private var contents: Array<String>? = null
    /**
     * When set, imgIds must hold at least as many resource ids as contents, since row i reads
     * imgIds[i]; null hides every icon.
     */
    internal var imgIds: IntArray? = null
    internal var colors: IntArray? = null

    /**
     * The four base-class constructors inflate nothing, so dialog_view and the looked-up views
     * stay null, and setTitle then does nothing.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, alpha: Float, gravity: Int) : super(context, alpha, gravity)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(
        context,
        cancelable,
        cancelListener
    )

    constructor(context: Activity, showTitle: Boolean, contents: Array<String>) : super(context) {
        this.showTitle = showTitle
        this.contents = contents
        dialog_view = LayoutInflater.from(context).inflate(R.layout.choose_item_img_layout, null)
        initView(context)
    }

    constructor(context: Activity, showTitle: Boolean, contents: Array<String>, imgs: IntArray) : super(context) {
        this.showTitle = showTitle
        this.contents = contents
        dialog_view = LayoutInflater.from(context).inflate(R.layout.choose_item_img_layout, null)
        // imgIds is assigned before initView because the row loop reads it; setting it afterwards
        // would leave every icon hidden.
        this.imgIds = imgs
        initView(context)
    }

    /**
     * fragment.context must be non-null, so the fragment has to be attached when the dialog is
     * built.
     */
    constructor(fragment: Fragment, showTitle: Boolean, contents: Array<String>) : super(fragment.context!!) {
        this.showTitle = showTitle
        this.contents = contents
        dialog_view = LayoutInflater.from(fragment.context).inflate(R.layout.choose_item_img_layout, null)
        initView(fragment)
    }


    @SuppressLint("ResourceAsColor")
    private fun initView(fragment: Fragment) {
        setCanceledOnTouchOutside(true)
        headLayout = dialog_view!!.findViewById(R.id.head_layout)
        titleTxt = dialog_view!!.findViewById(R.id.pick_title)
        contentLayout = dialog_view!!.findViewById(R.id.content_layout)
        cancelTxt = dialog_view!!.findViewById(R.id.tv_cancel)
        if (showTitle) {
            headLayout!!.setVisibility(View.VISIBLE)
        } else {
            headLayout!!.setVisibility(View.GONE)
        }
        cancelTxt!!.setOnClickListener(this.MyclickListener)
        // Null contents leaves the list as the layout file defines it; otherwise removeAllViews
        // clears the container before the rows are added.
        if (this.contents != null) {
            contentLayout!!.removeAllViews()
            for (i in this.contents!!.indices) {
                val view = LayoutInflater.from(fragment.activity).inflate(R.layout.choose_item_layout, null)
                val layout = view.findViewById<LinearLayout>(R.id.layout)
                val imgView = view.findViewById<ImageView>(R.id.img_icon)
                val contet = view.findViewById<TextView>(R.id.content_txt)

                if (this.imgIds != null) {
                    imgView.visibility = View.VISIBLE
                    imgView.setBackgroundResource(imgIds!![i])
                } else {
                    imgView.setVisibility(View.GONE)
                }
                Log.i("Rock", "TestGe")
                contet.text = this.contents!![i]
                // The tag holds the row index that MyclickListener casts back to Int and hands to
                // sure().
                layout.tag = i
                layout.setOnClickListener(this.MyclickListener)
                // Each row is followed by a divider 1dp high with 3dp side margins, so the
                // container holds two children per entry.
                val line = View(fragment.activity)
                line.setPadding(0, 1, 0, 0)
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtil.dp2px(fragment.activity!!, 1)
                )

                lp.setMargins(
                    AppUtil.dp2px(fragment.activity!!, 3),
                    0,
                    AppUtil.dp2px(fragment.activity!!, 3),
                    0
                )

                line.layoutParams = lp
                line.setBackgroundColor(Color.parseColor("#e0e0e3"))
                contentLayout!!.addView(layout)
                contentLayout!!.addView(line)

            }
        }

        setContentView(dialog_view!!)
        // Anchors the dialog at the bottom through RxDialog's layoutParams, after the content view
        // is set.
        layoutParams!!.gravity = Gravity.BOTTOM
    }

    @SuppressLint("ResourceAsColor")
    private fun initView(activity: Activity) {
        setCanceledOnTouchOutside(true)
        headLayout = dialog_view!!.findViewById(R.id.head_layout)
        titleTxt = dialog_view!!.findViewById(R.id.pick_title)
        contentLayout = dialog_view!!.findViewById(R.id.content_layout)
        cancelTxt = dialog_view!!.findViewById(R.id.tv_cancel)
        if (showTitle) {
            headLayout!!.visibility = View.VISIBLE
        } else {
            headLayout!!.visibility = View.GONE
        }
        cancelTxt!!.setOnClickListener(this.MyclickListener)
        if (this.contents != null) {
            contentLayout!!.removeAllViews()
            for (i in this.contents!!.indices) {
                val view = LayoutInflater.from(activity).inflate(R.layout.choose_item_layout, null)
                // Explicit params make the row fill the container width, since inflating with a
                // null parent gives the row no layout params of its own.
                view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val layout = view.findViewById<LinearLayout>(R.id.layout)
                val imgView = view.findViewById<ImageView>(R.id.img_icon)
                val contet = view.findViewById<TextView>(R.id.content_txt)

                if (this.imgIds != null) {
                    imgView.visibility = View.VISIBLE
                    imgView.setBackgroundResource(imgIds!![i])
                } else {
                    imgView.visibility = View.GONE
                }
                Log.i("Rock", "TestGe")
                contet.text = this.contents!![i]
                layout.tag = i
                layout.setOnClickListener(this.MyclickListener)
                val line = View(activity)
                line.setPadding(0, 1, 0, 0)
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtil.dp2px(activity, 1)
                )

                lp.setMargins(
                    AppUtil.dp2px(activity, 3),
                    0,
                    AppUtil.dp2px(activity, 3),
                    0
                )
                line.layoutParams = lp
                line.setBackgroundColor(Color.parseColor("#e0e0e3"))
                contentLayout!!.addView(view)
                contentLayout!!.addView(line)

            }
        }

        setContentView(dialog_view!!)
        layoutParams!!.gravity = Gravity.BOTTOM
        this.layoutParams!!.horizontalMargin = 0f
    }

    /**
     * Only tv_cancel triggers cancel(); any other view is treated as a row and its tag is cast to
     * Int. setClick must have been called first, because mListener is dereferenced with !!.
     */
    var MyclickListener: View.OnClickListener = View.OnClickListener { v ->
        if (v.id == R.id.tv_cancel) {
            mListener!!.cancel()
        } else {
            mListener!!.sure(v.tag as Int)
        }
    }


    fun setTitle(title: String) {
        if (titleTxt != null) {
            titleTxt!!.text = title
        }
    }


    fun setClick(l: ChoosePickerImgDialog.OnClickListener) {
        this.mListener = l
    }

    /**
     * The value i is used as a string resource id and replaces the row's text. Rows sit at even
     * child indices because each is followed by a divider: with three contents the children are
     * row0, line, row1, line, row2, line, so position 2 maps to child 4. Positions past the end
     * are ignored.
     */
    fun setColor(position: Int, i: Int) {
        if (position * 2 < contentLayout!!.childCount) {
            val textView = contentLayout!!.getChildAt(position * 2).findViewById<TextView>(R.id.content_txt)
            textView.setText(i)
        }
    }

    /**
     * Callback for the dialog's taps: cancel() for the cancel view, and sure(position) with the
     * zero-based index into contents for a row.
     */
    interface OnClickListener {
        fun cancel()

        fun sure(position: Int)

    }

}
