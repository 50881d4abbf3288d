/*
 * Binds FlowerPot items into grid or list cells for BaseQuickAdapter. An item whose id is -10 is
 * drawn as the "add" tile with its content hidden, and every other item shows its name, arrow
 * count and a total volume. That volume is the shared per-arrow volume from setAllVolume times the
 * item's djNum, so setAllVolume must be called, and the list refreshed, before the totals are
 * right.
 */
package com.sysato.zhiguanbao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.database.FlowerPot
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList

class FlowPotAdapter(layoutResId:Int, data:ArrayList<FlowerPot>?) : BaseQuickAdapter<FlowerPot, BaseViewHolder>(layoutResId, data) {

    var volume = 0f
    var decimalFormat = DecimalFormat("0.0")
    fun setAllVolume(allVolume: Float) {
        volume = allVolume;
    }
    init {
        val decimalFormatSymbols = DecimalFormatSymbols()
        // The separator is forced to '.' so that the formatted text can be parsed back by toFloat
        // even in locales whose default decimal separator is a comma.
        decimalFormatSymbols.decimalSeparator = '.' //这里设置自己定义好的分隔符
        decimalFormat.decimalFormatSymbols = decimalFormatSymbols
    }
    override fun convert(helper: BaseViewHolder, item: FlowerPot) {
        if (item.id!!.toInt() == -10) {
            helper.setVisible(R.id.content_layout,false)
            helper.setBackgroundRes(R.id.layout, R.drawable.add_flower_pot_bg)
        } else {
            helper.setVisible(R.id.content_layout,true)
            helper.setBackgroundRes(R.id.layout, R.drawable.flower_boder_solid)
            helper.setText(R.id.flower_pot_name,"" + item.name) //花器名称
            if (item.djNum!=0){
                var addVolume=volume* item.djNum

                // For example, a per-arrow volume of 0.5 and djNum 3 give 1.5, formatted as "1.5"
                // and shown as "1.5ml".
                helper.setText(R.id.single_add_volume_txt, decimalFormat.format(addVolume).toFloat().toString() + "ml") //滴加箭头总量
            }else{
                helper.setText(R.id.single_add_volume_txt,  "0.0ml")
            }
            helper.setText(R.id.single_arrow_num_txt,"" + item.djNum)
        }

        // The click is registered for both the add tile and normal items, so the caller tells them
        // apart by the item's id.
        helper.addOnClickListener(R.id.layout)
    }
}
