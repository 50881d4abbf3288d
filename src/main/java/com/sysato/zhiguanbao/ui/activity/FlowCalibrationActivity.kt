/*
 * Runs a liquid flow calibration screen: the user empties the line, runs a timed drip lasting 1 to
 * 60 seconds (10 by default), then types the volume that came out, and the flow value
 * time*1000/volume is sent through FlowCalPresenter. Each click calls the presenter and shows a
 * 3-second progress dialog. The callbacks refreshEmpty and refreshDose then switch button labels
 * and enable states on the UI thread. The button labels hold the state: code compares them with
 * string resources to tell idle from running. MyCountDownTimer shows the remaining drip seconds
 * and unlocks the controls when it ends, and isDestory stops it from touching views after
 * onDestroy.
 */
package com.sysato.zhiguanbao.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.base.BaseActivity
import com.sysato.zhiguanbao.mvp.contract.FlowCalContract
import com.sysato.zhiguanbao.mvp.presenter.FlowCalPresenter
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_flow_calibration.*

class FlowCalibrationActivity : BaseActivity(), FlowCalContract.View, View.OnClickListener {

    override fun initView() {
        setTranslucentStatus(true)
        StatusBarLightMode(this)
        initMainToolBar(this.getString(R.string.flow_calibration))
        mPrenter.attachView(this)
        begin_emptying.setOnClickListener(this)
        drip_irrigation.setOnClickListener(this)
        start_drip_irrigation.setOnClickListener(this)
        calibration_completed.setOnClickListener(this)
        // setOnClickListener makes a view clickable, so this must come after it to keep completion
        // locked until an empty or drip cycle ends.
        calibration_completed.setClickable(false)
        edittext.setEnabled(false)
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //只能输入一位小数点
        edittext.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Runs again after its own delete, so pasted text such as "1.234" is trimmed one
                // character per pass down to "1.2".
                judgedecimal(s)
            }
        })
        // Picker entries "1".."60"; the selected index plus one becomes the time in seconds.
        for (i in 1..60) {
            numList.add(i.toString())
        }
        var step2Text: String
        // Zero-padding keeps the time at two characters, e.g. 5 becomes "05", so the fixed-width
        // span below always starts on the number.
        step2Text = if (time < 10) {
            this.getString(R.string.calibrantion_step2_up) + "0" + time + this.getString(R.string.calibrantion_step2_down)
        } else {
            this.getString(R.string.calibrantion_step2_up) + time + this.getString(R.string.calibrantion_step2_down)
        }
        val step1 = getString(R.string.calibrantion_step2_up)
        val spannableString = SpannableString(step2Text) //要想变色必用SpannableString进行操作
        val foregroundColorSpan = ForegroundColorSpan(resources.getColor(R.color.colorAccent))
        // Colours the three characters right after the prefix: the two time digits and the first
        // character of the suffix.
        spannableString.setSpan(
            foregroundColorSpan, step1.length, (step1.length + 3),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        start_drip_irrigation.text = spannableString

    }

    // Keeps at most one digit after the first dot: for "1.23", posDot is 1 and 4-1-1=2>1, so the
    // character at index 3 is removed, leaving "1.2".
    private fun judgedecimal(s: Editable) {
        val text: String = s.toString()
        if (text.contains(".")) {
            val posDot: Int = text.indexOf(".")
            if (text.length - 1 - posDot > 1) {
                s.delete(posDot + 2, posDot + 3)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_flow_calibration
    }

    override fun finishCali() {
        val intent = Intent()
        // Same formula as setFlow; e.g. time 10 and volume 4.0 give 10000/4 = 2500. toFloat throws
        // if the field does not hold a number.
        intent.putExtra(Constants.FLOW_VALUE, (time * 1000 / edittext.text.toString().toFloat()).toInt())
        this.setResult(RESULT_OK, intent)
        this.finish()
    }

    // Drip duration in seconds, set from the picker; it drives the countdown length and the flow
    // formula.
    var time = 10

    override fun refreshDose() {
        runOnUiThread(Runnable {
            // An idle label means the drip has just started: lock the other controls and count
            // down. Any other label means it stopped, so unlock and cancel the timer.
            if (drip_irrigation.getText() == getString(R.string.drip_irrigation)) {
                drip_irrigation.text = getString(R.string.on_drip_irrigation) + " " + " (" + time + ("s)") // 更新UI
                begin_emptying.setClickable(false)
                begin_emptying.setBackgroundResource(R.drawable.btn_bg_cali_grey)
                calibration_completed.setClickable(false)
                edittext.setEnabled(false)
                calibration_completed.setBackgroundResource(R.drawable.btn_bg_cali_grey)
                // Cancelling first stops two timers from writing to the same label.
                mCountDownTimer?.cancel()
                mCountDownTimer = MyCountDownTimer(time * 1000L, 1000)
                mCountDownTimer?.start()

            } else {
                drip_irrigation.text = getString(R.string.drip_irrigation)
                begin_emptying.setClickable(true)
                begin_emptying.setBackgroundResource(R.drawable.btn_bg_cali_light)
                calibration_completed.setClickable(true)
                edittext.setEnabled(true)
                calibration_completed.setBackgroundResource(R.drawable.btn_bg_cali_light)
                mCountDownTimer?.cancel()
            }
        })
    }

    override fun refreshEmpty() {
        runOnUiThread(Runnable {
            // Same label-based toggle as refreshDose, but emptying has no timer and runs until it
            // is stopped.
            if (begin_emptying.getText() == getString(R.string.begin_emptying)) {
                begin_emptying.text = getString(R.string.stop_emptying)
                drip_irrigation.setClickable(false)
                drip_irrigation.setBackgroundResource(R.drawable.btn_bg_cali_grey)
                calibration_completed.setClickable(false)
                edittext.setEnabled(false)
                calibration_completed.setBackgroundResource(R.drawable.btn_bg_cali_grey)
            } else {
                begin_emptying.text = getString(R.string.begin_emptying)
                drip_irrigation.setClickable(true)
                drip_irrigation.setBackgroundResource(R.drawable.btn_bg_cali_light)
                calibration_completed.setClickable(true)
                edittext.setEnabled(true)
                calibration_completed.setBackgroundResource(R.drawable.btn_bg_cali_light)
            }
        })
    }

    // Created on first use; initView attaches this view before any click can reach it.
    val mPrenter by lazy { FlowCalPresenter() }
    var mCountDownTimer: MyCountDownTimer? = null

    // Shows the dialog and hands mils to dismissDelayDialog so that it closes by itself.
    override fun showProgressDialog(mils: Int) {
        showProgressDialog()
        dismissDelayDialog(mils)

    }

    override fun dissmissDialog() {
        dismissProgressDialog()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.begin_emptying -> {
                // Sends 1 to start when the label shows the idle text, otherwise 0 to stop.
                if (begin_emptying.getText() == getString(R.string.begin_emptying)) {
                    mPrenter.startEmpty(1)
                } else {
                    mPrenter.startEmpty(0)
                }
                showProgressDialog(3000)
            }
            R.id.drip_irrigation -> {
                if (drip_irrigation.getText() == getString(R.string.drip_irrigation)) {
                    // The duration goes to the presenter in milliseconds.
                    mPrenter.startDrip(1, time * 1000)
                } else {
                    mPrenter.startDrip(0, time * 1000)
                }
                showProgressDialog(3000)

            }

            R.id.calibration_completed -> {
                val edit = edittext.text.toString()
                // Checks run in order: empty, then not positive, then too large. Non-numeric input
                // such as "." throws inside toFloat, and the empty catch swallows it without a
                // message.
                try {
                    if (TextUtils.isEmpty(edit)) {
                        ToastUtil.show(getString(R.string.cali_volume_is_null))
                        return
                    }
                    if (edit.toFloat() <= 0) {
                        ToastUtil.show(getString(R.string.cali_volume_is_zero))
                        return
                    }

                    // The flow must fit in 16 bits: time 60 with volume 0.5 gives 120000 > 65535
                    // and is rejected.
                    if ((time * 1000 / (edit.toFloat())) > 0xFFFF) {
                        ToastUtil.show(getString(R.string.liquid_volume_is_too_low))
                        return
                    }
                    mPrenter.setFlow((time * 1000 / (edit.toFloat())).toInt())
                    showProgressDialog(3000)
                } catch (e: Exception) {

                }


            }
            R.id.start_drip_irrigation -> {
                // The duration picker opens only while both emptying and drip show their idle
                // labels.
                if (begin_emptying.getText() != getString(R.string.begin_emptying) || drip_irrigation.getText() != getString(
                        R.string.drip_irrigation
                    )
                ) {
                    return
                }
                // The listener maps index options1 to seconds (index 0 becomes 1 s) and rebuilds
                // the coloured step text in the same way as initView.
                val pvOptions =
                    OptionsPickerBuilder(this,
                        OnOptionsSelectListener { options1, option2, options3, v ->
                            time = options1 + 1
                            var step2Text: String
                            step2Text = if (time < 10) {
                                this.getString(R.string.calibrantion_step2_up) + "0" + time + this.getString(R.string.calibrantion_step2_down)
                            } else {
                                this.getString(R.string.calibrantion_step2_up) + time + this.getString(R.string.calibrantion_step2_down)
                            }
                            val step1 = getString(R.string.calibrantion_step2_up)
                            val spannableString = SpannableString(step2Text) //要想变色必用SpannableString进行操作
                            val foregroundColorSpan = ForegroundColorSpan(resources.getColor(R.color.colorAccent))
                            spannableString.setSpan(
                                foregroundColorSpan, step1.length, (step1.length + 3),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            start_drip_irrigation.text = spannableString                        }).setCancelText(
                        getString(
                            R.string.cancel
                        )
                    )//取消按钮文字
                        .setSubmitText(getString(R.string.sure))//确认按钮文字
                        .setContentTextSize(20) //滚轮文字大小
                        .setSubCalSize(16) //确定和取消文字大小
                        .setTitleText("") //标题文字
                        .setTitleSize(15)//标题文字大小
                        .setCyclic(false, false, false) //循环与否
                        .setLabels("s", "", "") //设置选中项的label
                        .setOutSideCancelable(true) //点击屏幕，点在控件外部范围时，是否取消显示
                        .setSubmitColor(resources.getColor(R.color.colorAccent))
                        .setCancelColor(resources.getColor(R.color.colorAccent))
                        .setTitleBgColor(Color.WHITE)
                        .setTextColorCenter(Color.parseColor("#333333"))
                        .build<String?>()
                // Only the first wheel is filled, so options2 and options3 are unused.
                pvOptions.setPicker(numList)
                pvOptions.show()
            }
        }
    }

    var numList: ArrayList<String> = ArrayList()

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer and setting the flag keeps any queued tick or finish from updating
        // views of a destroyed activity.
        mCountDownTimer?.cancel()
        isDestory = true
    }

    var isDestory = false

    // Counts down on the main thread and updates the drip label once per interval.
    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            if (!isDestory) {
                // Restores the same idle state as the stop branch of refreshDose, but never calls
                // the presenter.
                drip_irrigation.text = getString(R.string.drip_irrigation)
                begin_emptying.setClickable(true)
                begin_emptying.setBackgroundResource(R.drawable.btn_bg_cali_light)
                calibration_completed.setClickable(true)
                calibration_completed.setBackgroundResource(R.drawable.btn_bg_cali_light)
                edittext.setEnabled(true)
            }

        }

        override fun onTick(millisUntilFinished: Long) {
            if (!isDestory) {
                // Integer division rounds down, e.g. 9400 ms shows as 9.
                val seconds = millisUntilFinished / 1000
                drip_irrigation.text = getString(R.string.on_drip_irrigation) + " (" + seconds + ("s)") // 更新UI
            }

        }


    }
}
