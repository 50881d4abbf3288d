/*
 * Sends the light-up command for the settings screen over BLE and handles the device's replies.
 * litDevice sets the first valueCoil entry of the shared ModbusCommand to 1, queues the command "1
 * 5 0", serializes it and sends it. Each reply goes to ReadWriteUilt.saveData, and the returned
 * code picks the next step: 1 closes the dialog, 2 sends the next serialized command, and 3 or 4
 * close the dialog and show a communication error. attachView must run before litDevice because it
 * sets modbusCommand.
 */
package com.sysato.zhiguanbao.mvp.presenter

import android.util.Log
import com.clj.fastble.callback.BleIndicateCallback
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BasePresenter
import com.sysato.zhiguanbao.mvp.contract.SetContract
import com.sysato.zhiguanbao.sockets.ModbusCommand
import com.sysato.zhiguanbao.sockets.SendCmdUnit
import com.sysato.zhiguanbao.utils.ReadWriteUilt
import com.sysato.zhiguanbao.utils.ToastUtil

class SetPresenter : BasePresenter<SetContract.View>(), SetContract.Presenter {
    lateinit var modbusCommand: ModbusCommand
    /**
     * Holds the result code of the most recent saveData call and stays 0 until the first reply
     * arrives.
     */
    var type = 0
    override fun attachView(mRootView: SetContract.View) {
        super.attachView(mRootView)
        modbusCommand = ModbusCommand.getInstance()
    }

    override fun litDevice() {
        modbusCommand.valueCoil!![0] = 1
        val cmd = String.format("%d %d %d", 1, 5, 0)
        modbusCommand.addCommand(cmd)
        val buffer = ReadWriteUilt.getbytes(modbusCommand)
        // The reply arrives in bleIndicateCallback, which carries the exchange on from here.
        SendCmdUnit.write(buffer!!, bleIndicateCallback)
    }

    var bleIndicateCallback: BleIndicateCallback = object : BleIndicateCallback() {
        public override fun onIndicateSuccess() {
        }

        override fun onIndicateFailure(exception: BleException?) {}
        override fun onCharacteristicChanged(data: ByteArray) {
            var hex = HexUtil.encodeHex(data)
            Log.i("rocky", "开始保存数据_Set_Fragment" + String(hex!!))
            type = ReadWriteUilt.saveData(data, modbusCommand)
            // The size check keeps data[3] in range; a reply with byte 1 equal to 0x05 and byte 3
            // equal to 0x01 refreshes the lit text, whatever type turns out to be.
            if (data.size > 3) {
                if (data[1].toInt() == 0x05 && data[3].toInt() == 0x01) {
                    mRootView?.refreshLitTxt()
                }
            }
            if (type == 1) {
                mRootView?.dissmissDialog()
            } else if (type == 2) {
                // More queued commands remain: send the next one
                Log.i("rocky", "保存一组数据_Set_Fragment" + modbusCommand.cmdList!!.size)
                val buff = ReadWriteUilt.getbytes(modbusCommand)
                if (buff != null && buff.size > 0) {
                    val buffer = ReadWriteUilt.getbytes(modbusCommand)
                    // Passing this keeps later replies on the same callback, so sending goes on
                    // until saveData returns something other than 2.
                    SendCmdUnit.write(buffer!!, this)
                }
            } else if (type == 3) {
                mRootView?.dissmissDialog()
                ToastUtil.show(MyApplication.getContext().getString(R.string.communication_error))
            } else if (type == 4) {
                mRootView?.dissmissDialog()
                ToastUtil.show(MyApplication.getContext().getString(R.string.communication_error))
            }
        }
    }
}
