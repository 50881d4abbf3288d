/*
 * A dialog with a logo, a title, optional content text, an edit field and sure and cancel labels,
 * built from one inflated layout. Every constructor calls initView, which inflates the layout,
 * caches the child views, pins the window near the top of the screen and sets the edit field's
 * input type from num. The setters and getters then work on those cached views. num only takes
 * effect through the (Context, Int) constructor, and mode 3 adds a text watcher that keeps decimal
 * input to one digit after the dot.
 */
package com.sysato.zhiguanbao.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.sysato.zhiguanbao.R
import java.util.Timer
import java.util.TimerTask

class RxDialogEditSureCancel : RxDialog {


    /**
     * logo
     */
    private var iv_logo: ImageView? = null
    val logoView: ImageView?
        get() {
            return iv_logo
        }

    /**
     * title
     */
    private var tv_title: TextView? = null
    val titleView: TextView?
        get() {
            return tv_title
        }

    /**
     * content 文字
     */
    private var tv_content: TextView? = null

    /**
     * sure
     */
    private var tv_sure: TextView? = null
    val sureView: TextView?
        get() {
            return tv_sure
        }

    /**
     * cancel
     */
    private var tv_cancle: TextView? = null
    val cancelView: TextView?
        get() {
            return tv_cancle
        }

    /**
     * editText
     */
    var editText: EditText? = null
        private set
    private var num: Int = 0

    /**
     * editText长度
     */
    private var txtNumLimt: Int = 0

    /**
     * num is stored before initView so that the input-type choice in initView sees it; the other
     * constructors leave num at 0, so no input type is set.
     */
    constructor(context: Context, num: Int) : super(context) {
        this.num = num
        initView()
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {
        initView()
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Activity) : super(context) {
        initView()
    }

    constructor(context: Context, alpha: Float, gravity: Int) : super(context, alpha, gravity) {
        initView()
    }

    fun setTitle(title: String) {
        tv_title!!.text = title
    }

    fun setSure(strSure: String) {
        tv_sure!!.text = strSure
    }

    fun setCancel(strCancel: String) {
        tv_cancle!!.text = strCancel
    }

    /**
     * The content view is made visible before its text is set, so the text shows even if the
     * layout starts it hidden.
     */
    fun setContent(content: String) {
        tv_content!!.visibility = View.VISIBLE
        tv_content!!.text = content
    }

    private fun initView() {
        // The views are looked up on this inflated view before setContentView, so the cached
        // fields are filled by the end of initView.
        val view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext_sure_false, null);
        iv_logo = view.findViewById(R.id.iv_logo)
        tv_title = view.findViewById(R.id.tv_title)
        tv_sure = view.findViewById(R.id.tv_sure)
        tv_cancle = view.findViewById(R.id.tv_cancle)
        editText = view.findViewById(R.id.editText)
        tv_content = view.findViewById(R.id.tv_content)

        tv_content!!.setTextIsSelectable(true)

        // 屏幕上方
        val window = window!!
        val lp = window.attributes
        // With TOP gravity, lp.y moves the window down from the top edge by 500 pixels.
        window.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        lp.y = 500
        window.attributes = lp

        setContentView(view);

        // 1 gives plain text, 2 gives digits only, and 3 gives decimals limited by judgedecimal;
        // any other value keeps the layout's own input type.
        when (num) {
            1 -> editText!!.inputType = InputType.TYPE_CLASS_TEXT
            2 -> editText!!.inputType = InputType.TYPE_CLASS_NUMBER
            3 -> {
                editText!!.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

                editText!!.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun afterTextChanged(s: Editable) {
                        judgedecimal(s)
                    }
                })
            }
            else -> {
            }
        }
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
            }
        }, 300)// 设置300毫秒的时长
    }

    /**
     * Deletes the character two places after the dot whenever more than one digit follows it. For
     * example, "12.34" has posDot 2 and 2 digits after it, so delete(4, 5) leaves "12.3". The
     * deletion fires afterTextChanged again and trims once more until at most one digit remains.
     */
    private fun judgedecimal(s: Editable) {
        var text = s.toString()
        val posDot = text.indexOf(".")
        if (posDot < 0) return
        if (text.length - posDot - 1 > 1) {
            s.delete(posDot + 2, posDot + 3)
        }
    }

    /**
     * 设置文字长度
     */
    fun setTxtNumLimt(txtNumLimt: Int) {
        this.txtNumLimt = txtNumLimt

        // Replaces any existing filters with a single length filter, so it must be called after
        // construction.
        editText!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(txtNumLimt))
    }

    fun showKey(activity: Activity) {

    }
}
