/*
 * Turns plan-screen actions into Modbus commands sent over BLE and reports the device's replies
 * back to the view. Each setter writes values into the shared ModbusCommand holding-register and
 * coil arrays and queues command strings of slave, function code and address. It then turns the
 * queue into bytes with ReadWriteUilt.getbytes and writes them through SendCmdUnit with the single
 * bleIndicateCallback. That callback stores each reply with ReadWriteUilt.saveData, shows a toast
 * chosen by the reply's function code and address, and uses the returned type to refresh the view,
 * send the next queued group or report an error. attachView must run before any setter, because it
 * fills modbusCommand.
 */
package com.sysato.zhiguanbao.mvp.presenter

import android.util.Log
import com.clj.fastble.callback.BleIndicateCallback
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BasePresenter
import com.sysato.zhiguanbao.mvp.contract.PlanContract
import com.sysato.zhiguanbao.sockets.ModbusCommand
import com.sysato.zhiguanbao.sockets.SendCmdUnit
import com.sysato.zhiguanbao.utils.ReadWriteUilt
import com.sysato.zhiguanbao.utils.ToastUtil

class PlanPresenter : BasePresenter<PlanContract.View>(), PlanContract.Presenter {

    /**
     * lateinit: any setter called before attachView throws UninitializedPropertyAccessException.
     */
    lateinit var modbusCommand: ModbusCommand
    /**
     * Last value returned by saveData: 1 means refresh the view, 2 means send the next group, and
     * 3 or 4 means a communication error.
     */
    var type: Int = 0
    /**
     * Chooses the toast for a plan-volume reply: 0 delete, 1 modify, 2 add. It must be set before
     * sending, because the callback reads it only when the reply arrives.
     */
    var oPlanState: Int = 0



    override fun attachView(mRootView: PlanContract.View) {
        super.attachView(mRootView)
        modbusCommand = ModbusCommand.getInstance()
    }

    override fun setSwitch(isOn: Boolean) {
        // Empties the queue so that only this call's two commands go out.
        modbusCommand.clearCommand()
        if (isOn) {
            modbusCommand.valueHold!![11] = 1
        } else {
            modbusCommand.valueHold!![11] = 0
        }
        // Each setter sets coil 2 to 1 and queues function 5 on address 2 as its last command.
        modbusCommand.valueCoil!![2] = 1
        // "slave function register": write single register 11, then read coil 2
        var operation =
            String.format("%d %d %d", 1, 6, 11)
        modbusCommand.addCommand(operation)
        operation = String.format("%d %d %d", 1, 5, 2)
        modbusCommand.addCommand(operation)
        val sendCmd = ReadWriteUilt.getbytes(modbusCommand)
        SendCmdUnit.write(sendCmd!!, bleIndicateCallback)

    }

    override fun setCycle(cycle: Int, weeks: Int) {

        modbusCommand.clearCommand()
        //周期
        modbusCommand.valueHold!![12] = cycle
        modbusCommand.valueCoil!![2] = 1
        var operation =
            String.format("%d %d %d", 1, 6, 12)
        // For cycle 4, register 13 also takes weeks, and one function-16 write of two registers
        // starting at 12 replaces the single write. Its reply matches the 0x10/0x0D branch; any
        // other cycle matches the 0x06/0x0D branch.
        if (cycle == 4) {
            modbusCommand.valueHold!![13] = weeks
            // write registers 12 and 13 together
            operation =
                String.format(
                    "%d %d %d %d",
                    1,
                    16,
                    12,
                    2
                )
        }
        modbusCommand.addCommand(operation)
        operation = String.format("%d %d %d", 1, 5, 2)
        modbusCommand.addCommand(operation)
        val sendCmd = ReadWriteUilt.getbytes(modbusCommand)
        SendCmdUnit.write(sendCmd!!, bleIndicateCallback)

    }

    override fun modifyPlan(pos: Int, startT: Int, volume: Int, oPlanState: Int) {
        this.oPlanState = oPlanState
        // Slot pos uses register pos+37 for the start hour and pos+25 for the volume; for example,
        // pos 3 writes registers 40 and 28.
        modbusCommand.valueHold!![pos + 37] = startT//时
        modbusCommand.valueHold!![pos + 25] = volume//ml
        modbusCommand.valueCoil!![2] = 1
        var operation = String.format(
            "%d %d %d", 1,
            6, pos + 37
        )
        modbusCommand.addCommand(operation)
        operation = String.format(
            "%d %d %d",
            1,
            6, pos + 25
        )
        modbusCommand.addCommand(operation)
        operation = String.format(
            "%d %d %d", 1,
            5, 2
        )
        modbusCommand.addCommand(operation)
        val sendCmd = ReadWriteUilt.getbytes(modbusCommand)
        SendCmdUnit.write(sendCmd!!, bleIndicateCallback)

    }

    override fun deletePlan(pos: Int) {
        // Forces the delete toast for this reply.
        oPlanState = 0
        // Writing 0 to both the hour and volume registers is what empties the slot.
        modbusCommand.valueHold!![pos + 37] = 0//时
        modbusCommand.valueHold!![pos + 25] = 0//ml
        modbusCommand.valueCoil!![2] = 1
        var operation = String.format(
            "%d %d %d", 1,
            6, pos + 37
        )
        modbusCommand.addCommand(operation)
        operation = String.format(
            "%d %d %d",
            1,
            6, pos + 25
        )
        modbusCommand.addCommand(operation)
        operation = String.format(
            "%d %d %d", 1,
            5, 2
        )
        modbusCommand.addCommand(operation)
        val sendCmd = ReadWriteUilt.getbytes(modbusCommand)
        SendCmdUnit.write(sendCmd!!, bleIndicateCallback)

    }

    /**
     * Passed with every write; in the type 2 branch it passes itself again, so each reply triggers
     * the next group until saveData stops returning 2.
     */
    var bleIndicateCallback: BleIndicateCallback = object : BleIndicateCallback() {
        override fun onCharacteristicChanged(data: ByteArray) {
            Log.i(
                "rocky",
                "开始保存数据_Plan_Fragment" + String(HexUtil.encodeHex(data))
            )

            type = ReadWriteUilt.saveData(data, modbusCommand)
            // data[1] is the reply's function code and data[3] the low byte of its address on the
            // wire, the register plus 1: 0x0C is register 11, 0x0D is 12, and 0x1A..0x25 are the
            // plan volumes 25..36.
            if (data.size > 3 && data[1] == 0x06.toByte() && data[3] == 0x0C.toByte()) {
                // 0x0C is the reply to the register 11 switch write from setSwitch.
                ToastUtil.show(MyApplication.getContext().getString(R.string.set_success))
            } else if (data.size > 3 && data[1] == 0x06.toByte() && data[3] == 0x0D.toByte()) {
                ToastUtil.show(MyApplication.getContext().getString(R.string.set_success))
            } else if (data.size > 3 && data[1] == 0x10.toByte() && data[3] == 0x0D.toByte()) {
                ToastUtil.show(MyApplication.getContext().getString(R.string.set_success))
            } else if (data.size > 3 && data[1] == 0x06.toByte() && data[3] in 0x1A..0x25) {
                if (oPlanState == 0) {
                    ToastUtil.show(MyApplication.getContext().getString(R.string.delete_success))
                } else if (oPlanState == 1) {
                    ToastUtil.show(MyApplication.getContext().getString(R.string.modify_success))
                } else if (oPlanState == 2) {
                    ToastUtil.show(MyApplication.getContext().getString(R.string.add_success))
                }

            }
            if (type == 1) {//刷新保存数据
                mRootView?.dissmissDialog()

                mRootView?.refreshView()

            } else if (type == 2) {// more commands queued: send the next group
                Log.i("rocky", "保存一组数据_Plan_Fragment" + modbusCommand.cmdList!!.size)
                val sendCmd = ReadWriteUilt.getbytes(modbusCommand)
                // Sends only when the queue still produced bytes.
                if (sendCmd != null && sendCmd.size > 0) {
                    val sendCmd1 = ReadWriteUilt.getbytes(modbusCommand)
                    SendCmdUnit.write(sendCmd1!!, this)
                }
            } else if (type == 3) {//错误指令
                // Types 3 and 4 are handled the same way.
                mRootView?.dissmissDialog()
                ToastUtil.show(MyApplication.getContext().getString(R.string.communication_error))
            } else if (type == 4) {//错误指令
                mRootView?.dissmissDialog()
                ToastUtil.show(MyApplication.getContext().getString(R.string.communication_error))
            }
        }

        // Both bodies are empty, so a failed indication setup neither closes the dialog nor shows
        // a toast.
        override fun onIndicateSuccess() {

        }

        override fun onIndicateFailure(exception: BleException?) {

        }
    }
}
