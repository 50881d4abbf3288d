/*
 * Drives manual switch control of a Modbus device over BLE. It builds command lists in
 * ModbusCommand, sends them with SendCmdUnit and handles the replies in bleIndicateCallback.
 * attachView must run before setManual or searchSwitchState, because it fills the lateinit
 * modbusCommand. Each reply goes to ReadWriteUilt.saveData, whose result code chooses the next
 * step, and some replies also update the switch shown in the view.
 */
package com.sysato.zhiguanbao.mvp.presenter

import android.util.Log

import com.clj.fastble.callback.BleIndicateCallback
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BasePresenter
import com.sysato.zhiguanbao.mvp.contract.ManualContract
import com.sysato.zhiguanbao.sockets.ModbusCommand
import com.sysato.zhiguanbao.sockets.SendCmdUnit
import com.sysato.zhiguanbao.utils.ReadWriteUilt
import com.sysato.zhiguanbao.utils.ToastUtil

class ManualPresenter : BasePresenter<ManualContract.View>(), ManualContract.Presenter {

    /**
     * Holds the latest result code that saveData returned in onCharacteristicChanged.
     */
    var type = 0  // 0：数据解析类型
    lateinit var modbusCommand: ModbusCommand

    var bleIndicateCallback: BleIndicateCallback = object : BleIndicateCallback() {
        override fun onIndicateSuccess() {

        }

        override fun onIndicateFailure(exception: BleException?) {
        }

        override fun onCharacteristicChanged(data: ByteArray) {
            Log.i("rocky", "开始保存数据_Manual_Fragment" + String(HexUtil.encodeHex(data)))
            type = ReadWriteUilt.saveData(data, modbusCommand)
            // A reply whose second and third bytes are both 0x01 takes the switch state from byte
            // 3. One with 0x05 at byte 1 and 0x02 at byte 3 takes it from byte 4. Other replies
            // leave the switch untouched.
            if (data.size > 3 && data[1] == 0x01.toByte() && data[2] == 0x01.toByte()) {
                mRootView?.setSwitchState(data[3].toInt())
            } else if (data.size > 3 && data[1] == 0x05.toByte() && data[3] == 0x02.toByte()) {
                mRootView?.setSwitchState(data[4].toInt())
            }

            // Code 1 closes the dialog. Code 2 sends whatever bytes getbytes now yields and passes
            // this same callback, so the exchange continues reply by reply. Codes 3 and 4 close
            // the dialog and show a communication error, and other codes do nothing.
            if (type == 1) {
                mRootView?.dissmissDialog()
            } else if (type == 2) {
                Log.i("rocky","保存一组数据_Plan_Fragment" + modbusCommand.cmdList!!.size)
                val bytes = ReadWriteUilt.getbytes(modbusCommand)
                if (bytes != null && bytes.isNotEmpty()) {
                    SendCmdUnit.write(ReadWriteUilt.getbytes(modbusCommand)!!, this)
                }
            } else if (type == 3) {
                mRootView?.dissmissDialog()
                ToastUtil.show(MyApplication.context.getString(R.string.communication_error))
            }else if (type == 4){
                mRootView?.dissmissDialog()
                ToastUtil.show(MyApplication.context.getString(R.string.communication_error))
            }
        }
    }

    override fun attachView(mRootView: ManualContract.View) {
        super.attachView(mRootView)
        // The command object is fetched from ModbusCommand.getInstance() on every attach.
        modbusCommand = ModbusCommand.getInstance()
    }

    override fun setManual(volume: Int, state: Int) {
        // The queue is cleared first, so only the commands built here are sent.
        modbusCommand.clearCommand()
        modbusCommand.valueCoil!![1] = state
        // When state == 1, volume goes into holding slot 49 and the 0x06 command is queued ahead of
        // the 0x05 write.
        if (state == 1) {
            modbusCommand.valueHold!![49] = volume
            // Formats to "1 6 49", matching the valueHold[49] slot filled just above.
            val cmd = String.format(
                "%d %d %d", 1, 0x06, 49
            )
            modbusCommand.addCommand(cmd)
        }
        // Formats to "1 5 1", pairing with the valueCoil[1] value set at the top of this method.
        var cmd = String.format(
            "%d %d %d", 1, 0x05, 1
        )
        modbusCommand.addCommand(cmd)
        // Replies arrive in bleIndicateCallback, which keeps sending queued commands while
        // saveData returns 2.
        SendCmdUnit.write(ReadWriteUilt.getbytes(modbusCommand)!!, bleIndicateCallback)
    }

    override fun searchSwitchState() {
        modbusCommand.clearCommand()
        // Formats to "1 1 1 1". Its reply is matched in onCharacteristicChanged by the 0x01 bytes
        // and sets the switch state.
        var cmd = String.format(
            "%d %d %d %d", 1, 0x01, 1, 1
        )
        modbusCommand.addCommand(cmd)
        val bytes = ReadWriteUilt.getbytes(modbusCommand)
        // Nothing is sent when getbytes returns null, which leaves the view unchanged.
        if (bytes != null){
            SendCmdUnit.write(bytes, bleIndicateCallback)
        }
    }
}
