/*
 * Bottom dialog for choosing several items: a RecyclerView lists the given strings with their
 * check states, tapping a row flips its state, and two buttons report the outcome. Only the
 * Activity constructor inflates the layout and runs initView; the other constructors leave every
 * view field null. The caller, this dialog and ChoosePickAdapter all share one BooleanArray
 * object, so toggles write straight into the caller's array, and sure receives that same array.
 */
package com.sysato.zhiguanbao.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.sysato.zhiguanbao.R

/**
 * 多选列表dialog
 */
class ChoosePickCheckDialog: RxDialog{
    private var recyclerView: RecyclerView? = null
    private var checks: BooleanArray? = null
    private var contents: Array<String>? = null
    private var dialog_view: View? = null
    private var cancelTxt: TextView? = null
    private var sureTxt: TextView? = null



    constructor(context: Context) : super(context) {}
    constructor(context: Activity, contents: Array<String>, checks: BooleanArray) : super(context) {
        this.contents = contents
        this.checks = checks
        dialog_view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_check_picker, null)
        initView(context)
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {}

    constructor(context: Context, alpha: Float, gravity: Int) : super(context, alpha, gravity) {}

    @SuppressLint("ResourceAsColor")
    private fun initView(activity: Activity) {
        setCanceledOnTouchOutside(true)
        // The adapter gets the same array references, so edits in onItemClick are what it draws on
        // the next bind.
        val adapter = ChoosePickAdapter(activity, contents!!, checks!!)
        recyclerView = dialog_view!!.findViewById(R.id.recyclerView)
        cancelTxt = dialog_view!!.findViewById(R.id.btn_cancel)
        sureTxt = dialog_view!!.findViewById(R.id.btn_ok)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        recyclerView!!.setAdapter(adapter)

        // 条目点击事件
        adapter.setOnItemClickListener(object : ChoosePickAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Flips the tapped entry, e.g. checks[2] false becomes true, then the whole list
                // rebinds so the row's image updates.
                if (checks!![position]) {
                    checks!![position] = false
                } else {
                    checks!![position] = true
                }
                adapter.notifyDataSetChanged()
            }
        })

        // 按钮点击事件
        cancelTxt!!.setOnClickListener(MyclickListener)
        sureTxt!!.setOnClickListener(MyclickListener)

        val w: Window? = this.getWindow()
        w!!.getDecorView().setPadding(0, 0, 0, 0)
        val lp = w.getAttributes()
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The child views were already looked up from dialog_view, so setting it as content
        // afterwards keeps those references valid.
        setContentView(dialog_view!!)
        val layoutParams = getLayoutParams()
        layoutParams!!.gravity = Gravity.BOTTOM

    }

    private var mListener: OnClickListener? = null
    /**
     * Any view other than btn_cancel counts as confirm. setClick must be called before either
     * button is tapped, because both branches dereference mListener with !!.
     */
    var MyclickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (v.getId() == R.id.btn_cancel) {
                mListener!!.cancel()
            } else {
                mListener!!.sure(checks!!)
            }
        }
    }

    interface OnClickListener {
        fun cancel()
        fun sure(cks: BooleanArray)
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setClick(l: OnClickListener) {
        this.mListener = l
    }
}
