package com.sysato.zhiguanbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sysato.zhiguanbao.R

/**
 * Group names to move a device to; a row tap reaches the item-child listener.
 */
class GroupAdapter(layoutResId: Int, data: ArrayList<String>?): BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.group_name_txt, item)

        helper.addOnClickListener(R.id.layout)
    }

}
