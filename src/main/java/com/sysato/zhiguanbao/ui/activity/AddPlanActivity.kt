/*
 * Screen for adding or editing one plan entry, made of a time of day and a volume in ml. initView
 * reads the edit flag and, when editing, fills the start time, volume and position from the
 * launching intent. A time picker and an edit dialog change the shared fields starttime and volume
 * and refresh their labels. Save sends all four fields back to the caller as an OK result and
 * closes the screen.
 */
package com.sysato.zhiguanbao.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.base.BaseActivity
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.ToastUtil
import com.sysato.zhiguanbao.view.RxDialogEditSureCancel
import kotlinx.android.synthetic.main.activity_add_plan.*
import java.text.SimpleDateFormat
import java.util.Calendar

class AddPlanActivity : BaseActivity() {
    /**
     * Defaults used when adding: the time label and volume stay at these values unless the user
     * changes them.
     */
    var starttime = "00:00"
    var volume = 10
    var isEdit = false
    /**
     * Only read from the intent when editing; it is sent back in the result as it was received.
     */
    var position = 0
    /**
     * 24-hour "HH:mm" pattern, so 9:05 pm is formatted as "21:05".
     */
    internal var simpleDateFormat = SimpleDateFormat("HH:mm")

    override fun initView() {
        isEdit = intent.getBooleanExtra(Constants.IS_EDIT, false)
        setTranslucentStatus(true)
        StatusBarLightMode(this)
        save_txt.visibility = View.VISIBLE
        save_txt.text = getString(R.string.Save)


        if (isEdit) {
            initMainToolBar(getString(R.string.edit_plan))
            starttime = intent.getStringExtra(Constants.START_TIME)
            // Falls back to 0 if the caller sent no volume.
            volume = intent.getIntExtra(Constants.VOLUME, 0)
            position = intent.getIntExtra(Constants.POSITION, 0)
            time_txt.text = starttime
            volume_txt.text = volume.toString() + "ml"
        } else {
            initMainToolBar(getString(R.string.add_plan))
        }
        set_time_layout.setOnClickListener {
            val startCal = Calendar.getInstance()
            val pvTimes = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                val time = simpleDateFormat.format(date)
                // The formatted time is split on ":" and joined again, so "07:30" gives hour "07",
                // minute "30" and starttime "07:30".
                val hour = time.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0]
                val min = time.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[1]
                    starttime = hour + ":" + min

                time_txt.text = starttime
            }).setType(booleanArrayOf(false, false, false, true, true, false))
                .setCancelText(getString(R.string.cancel))//取消按钮文字
                .setSubmitText(getString(R.string.sure))//确认按钮文字
                .setContentTextSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("")//标题文字
                .setSubCalSize(17)//确定和取消文字大小
                .setOutSideCancelable(false)
                .isCyclic(true)//是否循环滚动
                .setSubmitColor(resources.getColor(R.color.colorAccent))//确定按钮文字颜色
                .setCancelColor(resources.getColor(R.color.colorAccent))//取消按钮文字颜色
                .setTextColorCenter(Color.parseColor("#333333"))//设置选中项的颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setLabel("", "", "", "", "", "") //设置空字符串以隐藏单位提示   hide label
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build()
            // Only in edit mode is the picker preset: "08:15" sets today's calendar to 08:15:00.
            // In add mode it opens at the current time, even after a time was chosen.
            if (isEdit && starttime != null && starttime.contains(":")) {
                startCal.set(
                    startCal[Calendar.YEAR],
                    startCal[Calendar.MONTH],
                    startCal[Calendar.DAY_OF_MONTH],
                    starttime.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toInt(),
                    starttime.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toInt(),
                    0
                )
                pvTimes.setDate(startCal)
            }
            pvTimes.show()
        }
        set_volume_layout.setOnClickListener {
            val dialog = RxDialogEditSureCancel(this,2)
            dialog.setTitle(getString(R.string.set_dosing_liquid_))

            // Puts the current volume in the field with the cursor after its last digit.
            dialog.editText!!.setText(volume.toString())
            dialog.editText!!.setSelection(volume.toString().length)
            dialog.cancelView!!.setOnClickListener { dialog.dismiss() }
            dialog.sureView!!.setOnClickListener {
                val volStr = dialog.editText!!.text.toString()
                // An empty entry shows a message and leaves the dialog open.
                if (TextUtils.isEmpty(volStr)) {
                    ToastUtil.show(getString(R.string.value_is_null))
                    return@setOnClickListener
                }
                // A zero value is also refused, so the dialog stays open and volume keeps its old
                // value.
                if (Integer.parseInt(volStr) == 0) {
                    ToastUtil.show(getString(R.string.value_is_zero_))
                    return@setOnClickListener
                }
                // Reached only after both checks pass; "050" is parsed as 50 and shown as "50ml".
                volume = Integer.parseInt(volStr)
                volume_txt.text = volume.toString() + "ml"
                dialog.dismiss()
            }
            dialog.show()


        }

        //保存
        save_txt.setOnClickListener {
            val intent = Intent()
            intent.putExtra(Constants.TIME, starttime)
            intent.putExtra(Constants.VOLUME, volume)
            intent.putExtra(Constants.POSITION, position)
            intent.putExtra(Constants.IS_EDIT, isEdit)
            // The result is set before finish() so the caller receives it when this screen closes.
            setResult(Activity.RESULT_OK, intent)

            finish()
        }
    }

    override fun getLayout() = R.layout.activity_add_plan
}
