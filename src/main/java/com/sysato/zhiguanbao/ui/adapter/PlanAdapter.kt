/*
 * Binds each PlanBean to a list row: its start time and volume are shown as text, and the row's
 * layout view is registered for child clicks.
 */
package com.sysato.zhiguanbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.mvp.bean.PlanBean

class PlanAdapter(layoutResId: Int, data: ArrayList<PlanBean>?): BaseQuickAdapter<PlanBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: PlanBean) {
        helper.setText(R.id.start_time_txt, item.startT)
        helper.setText(R.id.dose_volume_txt, item.volume.toString())

        // Taps on this view go to whatever item-child click listener the adapter's owner sets, not
        // to a plain item click listener.
        helper.addOnClickListener(R.id.layout)
    }

}
