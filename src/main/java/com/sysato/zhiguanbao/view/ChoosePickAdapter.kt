/*
 * Shows a list of names, each row pairing a TextView with an ImageView whose background is the
 * check or check_false image chosen from the same index of checks. The adapter only reads the two
 * arrays; whoever owns them changes entries and then calls notifyDataSetChanged so rows rebind.
 * Row taps are passed to OnItemClickListener with the row position.
 */
package com.sysato.zhiguanbao.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sysato.zhiguanbao.R

/**
 * 带勾选状态的名称列表adapter
 */
class ChoosePickAdapter(context: Context, private val names: Array<String>, private val checks: BooleanArray) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context
    private var mOnItemClickListener: OnItemClickListener? = null

    init {
        this.context = context
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.view_choose_picker_check, viewGroup, false)
        return ViewHoder(view)
    }

    /**
     * Rows are rebound on every notifyDataSetChanged, so the image always reflects the current
     * array value, e.g. checks = [true, false] gives row 0 the check image and row 1 check_false.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        val holder = viewHolder as ViewHoder


        //设置名称
        holder.textView.setText(names[position])

        if (checks[position]) {
            holder.imageView.setBackgroundResource(R.mipmap.check)
        } else {
            holder.imageView.setBackgroundResource(R.mipmap.check_false)
        }

        // The click handler is attached only if a listener was set before binding; setting one
        // later affects only rows bound after that.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(View.OnClickListener { v -> mOnItemClickListener!!.onItemClick(v, position) })
        }
    }

    override fun getItemCount(): Int {
        // The row count comes from checks, so names must have at least as many entries or binding
        // will index past its end.
        return checks.size
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so they change whenever rows are inserted or removed.
        return position.toLong()
    }


    inner class ViewHoder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView
        var imageView: ImageView

        init {
            textView = itemView.findViewById(R.id.textview)
            imageView = itemView.findViewById(R.id.imageview)
        }
    }


}
