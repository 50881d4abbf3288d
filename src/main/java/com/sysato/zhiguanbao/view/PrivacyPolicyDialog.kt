/*
 * Builds and shows a non-cancelable, full-width, centered privacy dialog whose text comes from
 * string resources. Two ranges of that text are colored and made clickable, and each opens
 * UserProtocolActivity with Constants.TYPE set to 1 or 2. The agree and later buttons write a
 * "privacy" flag to shared preferences, dismiss the dialog, then notify the listener. Every
 * constructor calls initView after super, so the layout, text and spans are set up before the
 * caller can use the dialog.
 */
package com.sysato.zhiguanbao.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.ui.activity.UserProtocolActivity
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.SharePreferenceUtil

class PrivacyPolicyDialog : RxDialog, View.OnClickListener {

    /**
     * Created in initView and used only by onClick to store the "privacy" flag.
     */
    private lateinit var spUtil: SharePreferenceUtil
    /**
     * Stays null until setOnLater is called; while it is null, both button taps do nothing and the
     * dialog stays open.
     */
    private var onLater: OnLaterListener? = null

    /**
     * Every constructor passes its arguments unchanged to RxDialog and then runs the same
     * initView.
     */
    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener) {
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

    /**
     * Inflates the layout, sizes the window, assembles the localized text, attaches both link
     * ranges and wires the two buttons.
     */
    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.privacy_policy_dialog, null)
        setContentView(view)
        val dialogWindow = window
        // The window is asserted non-null; its width is widened to MATCH_PARENT and written back
        // so the change takes effect.
        val attributes = dialogWindow!!.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        dialogWindow.setGravity(Gravity.CENTER)
        dialogWindow.attributes = attributes
        // Back and outside touches cannot close it, so only the two buttons end the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        spUtil = SharePreferenceUtil(context, Constants.SP_NAME)

        // The locale language code chooses both the text layout and the offset sets below.
        val language: String = context.resources.configuration.locale.language
        val policies : String = context.resources.getString(R.string.privacy_policies)
        val location : String = context.resources.getString(R.string.privacy_location)
        val bluetooth : String = context.resources.getString(R.string.privacy_ble)
        val personal : String = context.resources.getString(R.string.privacy_personal)

        // Chinese text carries the location and Bluetooth paragraphs; other languages show only
        // policies followed directly by personal, with no newline.
        var text : String = policies + "\n" + location +"\n" + bluetooth + "\n"
        if (language.contains("zh")){
            text += personal

        } else {
            text = policies + personal
        }
        val spannableString = SpannableString(text)
        // Fixed offsets of the two protocol links inside the localized text
        val colorSpan1 = ForegroundColorSpan(context.resources.getColor(R.color.emphasize_function))
        // In zh, personal starts at policies+location+bluetooth lengths plus 3 newlines, so +8 is 5
        // chars into personal; link one spans 11 chars there (37 otherwise). Editing the string
        // resources shifts these ranges, and an end past the text length makes setSpan throw.
        spannableString.setSpan(colorSpan1,
            policies.length +
            if (language == "zh") location.length + bluetooth.length + 8 else 11,
            policies.length +
            if (language == "zh") location.length + bluetooth.length + 19 else 48, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Covers exactly the range of colorSpan1, so the colored text is the tappable area; a tap
        // opens the protocol screen with TYPE 1.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(
                    Intent(context, UserProtocolActivity::class.java)
                        .putExtra(Constants.TYPE,1)
                )
            }

            // Removing the underline leaves the color as the only sign of the link.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, policies.length +
                if (language == "zh") location.length + bluetooth.length + 8 else 11,
            policies.length +
                    if (language == "zh") location.length + bluetooth.length + 19 else 48,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Second link offsets: with zh they are 20 to 29 past policies+location+bluetooth, so 9
        // characters; otherwise 51 to 80 past policies, so with a 100-character policies string
        // the link covers 151 to 180.
        val colorSpan2 = ForegroundColorSpan(context.resources.getColor(R.color.emphasize_function))
        spannableString.setSpan(colorSpan2,
            policies.length +
            if (language == "zh") location.length + bluetooth.length + 20 else 51,
            policies.length +
            if (language == "zh") location.length + bluetooth.length + 29 else 80,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Same range as colorSpan2; a tap opens the protocol screen with TYPE 2.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(
                    Intent(context, UserProtocolActivity::class.java)
                        .putExtra(Constants.TYPE,2)
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, policies.length +
                if (language == "zh") location.length + bluetooth.length + 20 else 51,
            policies.length +
                    if (language == "zh") location.length + bluetooth.length + 29 else 80,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        findViewById<TextView>(R.id.tv_privacy).text = spannableString
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        findViewById<TextView>(R.id.tv_privacy).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_later).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_agree).setOnClickListener(this)
    }

    /**
     * Agree and later differ only in the stored flag and the callback that runs afterward.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_agree -> if (onLater != null) {
            // Agree stores privacy=false, dismisses, then calls sure().
            spUtil.putBoolean("privacy",false)
                dismiss()
            onLater!!.sure()
        }
            R.id.tv_later -> if (onLater != null) {
                // Later stores privacy=true, dismisses, then calls onBack().
                spUtil.putBoolean("privacy",true)
                dismiss()
                onLater!!.onBack()
            }
        }
    }

    /**
     * Must be called before the user taps a button, otherwise the taps are ignored.
     */
    fun setOnLater(onLater: OnLaterListener) {
        this.onLater = onLater
    }

    /**
     * sure() runs after agreement and onBack() after postponement, in each case after the dialog
     * has been dismissed.
     */
    interface OnLaterListener {
        fun sure()
        fun onBack()

    }
}
