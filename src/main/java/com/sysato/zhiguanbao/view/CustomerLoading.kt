/*
 * Shows a loading dialog with the given theme, inflating custom_loading when the dialog is
 * created.
 */
package com.sysato.zhiguanbao.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button

import com.sysato.zhiguanbao.R

class CustomerLoading(internal var mContext: Context, themeResId: Int) : Dialog(mContext, themeResId) {

    internal var btnCncel: Button? = null
    private var mListener: OnClickListener? = null
    private var mid: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set in onCreate rather than in the constructor, so its views exist only
        // once the dialog is first created.
        setContentView(R.layout.custom_loading)
    }

    fun setClick(l: OnClickListener) {
        this.mListener = l
    }

    interface OnClickListener {
        fun cancel()
    }

}
