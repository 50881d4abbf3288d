/*
 * Settings screen for one device. It loads the stored device record whose MAC matches the
 * connected or selected device, shows its name, serial and a flow rate computed from holding
 * register 8, and handles taps for renaming, flow calibration, making the device blink and
 * removing it. The view callback refreshLitTxt starts a six-second countdown that drives the blink
 * labels. The text of those labels decides whether another blink request is sent. The isDestory
 * flag stops timer callbacks from touching views once the fragment is destroyed.
 */
package com.sysato.zhiguanbao.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View

import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BaseFragment
import com.sysato.zhiguanbao.database.DeviceInfoModel
import com.sysato.zhiguanbao.mvp.contract.SetContract
import com.sysato.zhiguanbao.mvp.presenter.SetPresenter
import com.sysato.zhiguanbao.sockets.ModbusCommand
import com.sysato.zhiguanbao.ui.activity.DeviceDeatilActivity
import com.sysato.zhiguanbao.ui.activity.FlowCalibrationActivity
import com.sysato.zhiguanbao.utils.AppUtil
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.ToastUtil
import com.sysato.zhiguanbao.view.RxDialogEditSureCancel
import com.sysato.zhiguanbao.view.RxDialogSureCancel
import com.rocky.downloader.greendao.DeviceInfoModelDao

import kotlinx.android.synthetic.main.view_set_fragment.*

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class SetFragment : BaseFragment(), SetContract.View, View.OnClickListener{
    /**
     * Created on first access and attached to this view in initView.
     */
    val mPresenter: SetPresenter by lazy { SetPresenter() }

    lateinit var modbusCommand: ModbusCommand

    /**
     * Stays null when no stored record matches the MAC. Renaming then only changes the labels, and
     * removal does nothing.
     */
    var deviceInfoModel: DeviceInfoModel? = null

    override fun layoutId(): Int {
        return R.layout.view_set_fragment
    }

    override fun lazyLoad() {
    }

    /**
     * Only one timer is kept: refreshLitTxt cancels the old one before replacing it, so two
     * countdowns never write the labels at once.
     */
    var mCountDownTimer: MyCountDownTimer? = null

    override fun refreshLitTxt() {
        mCountDownTimer?.cancel()
        mCountDownTimer = MyCountDownTimer(6000,1000)
        lit_txt1.text = getString(R.string.device_is_ficker)
        lit_txt1.setTextColor(resources.getColor(R.color.title_line))
        lit_txt2.text = "6s"
        mCountDownTimer!!.start()
    }

    /**
     * Each tick shows the whole seconds left. For example, 4900 ms left gives 4 and shows "4s".
     * onFinish restores the lit_device text, which lets the blink row accept taps again.
     */
    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // The guard avoids writing to the views of a destroyed fragment.
            if (!isDestory) {
                lit_txt1.text = getString(R.string.lit_device)
                lit_txt1.setTextColor(resources.getColor(R.color.colorAccent))
                lit_txt2.text = ""
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            if (!isDestory) {
                val sec: Long = millisUntilFinished / 1000
                lit_txt1.text = getString(R.string.device_is_ficker)
                lit_txt1.setTextColor(resources.getColor(R.color.title_line))
                lit_txt2.text = "" + sec + "s"
            }
        }
    }

    /**
     * Holds hold[8] as read in initView. onActivityResult declares its own local flow, so this
     * field keeps the value read at start.
     */
    var flow = 0
    var isDestory = false

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Forcing '.' keeps the formatted text parseable by toFloat whatever the device locale is.
        val decimalFormatSymbols = DecimalFormatSymbols()
        //分隔符设置为“.”
        decimalFormatSymbols.decimalSeparator = '.'
        decimalFormat.decimalFormatSymbols = decimalFormatSymbols

        mPresenter.attachView(this)
        modbusCommand = ModbusCommand.getInstance()
        // Matches on the BLE device's MAC, or on the host activity's MAC when no BLE device is
        // set. Only the first match is used.
        val qb = MyApplication.getDaoSession().deviceInfoModelDao.queryBuilder()
        qb.where(DeviceInfoModelDao.Properties.Mac.eq(MyApplication.bleDevice?.mac ?: (activity as DeviceDeatilActivity).MAC))
        if (qb.list().size > 0){
            deviceInfoModel = qb.list()[0]
        }
        deviceInfoModel?.let{
            device_nick_txt.text = deviceInfoModel!!.name
            sn_txt.text = getString(R.string.sn_) + deviceInfoModel!!.sn
            nick_txt.text = deviceInfoModel!!.name
        }

        // Throws if valueHold is null. The rate is 60000 / flow, rounded to one decimal: flow 1000
        // shows "60.0ml/min", and flow 7 gives 8571.43, shown as "8571.4ml/min". Flow 0 shows 60
        // instead of dividing by zero.
        val hold = modbusCommand.valueHold!!
        flow = hold[8]
        val rate = if (flow == 0) 60f else decimalFormat.format((60000f / flow).toDouble()).toFloat()
        flow_txt.text = "${rate}ml/min"

        set_nick_layout.setOnClickListener(this)
        flow_cali_layout.setOnClickListener(this)
        lit_device_layout.setOnClickListener(this)
        remove_device_txt.setOnClickListener(this)
    }

    override fun showProgressDialog(mils: Int) {
        showProgressDialog()
        dismissDelayDialog(mils)
    }

    override fun dissmissDialog() {
        dismissProgressDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is set before cancelling, so any callback still queued skips its view updates.
        isDestory = true
        if (mCountDownTimer != null)  mCountDownTimer!!.cancel()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.set_nick_layout ->{
                // A name is rejected if it is empty or if its AppUtil.getWordCount result is below
                // 2 or above 20. An accepted name updates both labels and, when a record exists,
                // is saved to the database.
                val dialog = RxDialogEditSureCancel(activity!!,1)
                dialog.setTitle(getString(R.string.set_remark))
                dialog.editText!!.setText("" + nick_txt.text.toString())
                dialog.editText!!.setSelection(nick_txt.text.toString().length)
                dialog.cancelView!!.setOnClickListener { dialog.dismiss() }
                dialog.sureView!!.setOnClickListener {
                    val name = dialog.editText!!.text.toString()
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.show(getString(R.string.name_is_null))
                        return@setOnClickListener
                    }
                    if (AppUtil.getWordCount(name) < 2) {
                        ToastUtil.show(getString(R.string.txt_length_large_then_1))
                        return@setOnClickListener
                    }
                    if (AppUtil.getWordCount(name) > 20) {
                        ToastUtil.show(getString(R.string.txt_length_large_then_20))
                        return@setOnClickListener
                    }
                    nick_txt.text = name
                    device_nick_txt.text = name
                    if (deviceInfoModel != null) {
                        deviceInfoModel!!.name = name
                        MyApplication.getDaoSession().deviceInfoModelDao.update(deviceInfoModel)
                    }
                    dialog.dismiss()
                }
                dialog.show()
            }

            R.id.flow_cali_layout ->{
                // The result comes back through onActivityResult under the request code
                // TO_FLOW_ACT.
                startActivityForResult(Intent(activity, FlowCalibrationActivity::class.java), Constants.TO_FLOW_ACT)
            }

            R.id.lit_device_layout ->{
                // While the countdown runs, the label shows the flicker text instead, so taps send
                // no repeat blink command. The progress dialog is shown with a 3000 ms delay.
                if (lit_txt1.text == getString(R.string.lit_device)){
                    mPresenter.litDevice()
                    showProgressDialog(3000)
                }
            }

            R.id.remove_device_txt->{
                // On confirmation the record is deleted and the host activity is finished.
                if (deviceInfoModel != null){
                    val dialog = RxDialogSureCancel(activity!!)
                    dialog.setTitle( getString(R.string.is_remove_deivce)+"?" )
                    dialog.setContent(getString(R.string.remove_)+"\""+ nick_txt.text +
                            "\"" + getString(R.string.remove_behind))
                    dialog.sureView!!.text = getString(R.string.remove_)
                    dialog.sureView!!.setTextColor(resources.getColor(R.color.red))
                    dialog.sureView!!.setOnClickListener{
                        MyApplication.getDaoSession().deviceInfoModelDao.delete(deviceInfoModel)
                        activity!!.finish()
                        ToastUtil.show(getString(R.string.remove_success))
                        dialog.dismiss()
                    }
                    dialog.cancelView!!.setOnClickListener { dialog.dismiss() }
                    dialog.show()
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing FLOW_VALUE defaults to 0, which shows 60ml/min. Otherwise the same formula as
        // in initView is applied.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.TO_FLOW_ACT && data != null){
            val flow = data.getIntExtra(Constants.FLOW_VALUE,0)
            val rate = if (flow == 0) 60f else decimalFormat.format(60000f / flow).toFloat()
            flow_txt.text = "${rate}ml/min"
        }
    }

    /**
     * Declared here but initialized at construction, so its symbols are already set up in initView
     * before either rate is formatted.
     */
    var decimalFormat = DecimalFormat("0.0")
}
