/*
 * Sets a container volume on the device over BLE. It stages the value in the shared ModbusCommand
 * singleton and sends it through SendCmdUnit, with bleIndicateCallback handling replies.
 * attachView must run before setContainerVolume, because it assigns the lateinit modbusCommand.
 * Each reply goes through ReadWriteUilt.saveData: result 1 closes the dialog, 2 sends the next
 * queued batch, and 3 or 4 close it and show a communication error toast.
 */
package com.sysato.zhiguanbao.mvp.presenter

import android.util.Log

import com.clj.fastble.callback.BleIndicateCallback
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BasePresenter
import com.sysato.zhiguanbao.mvp.contract.FlowerPotContract
import com.sysato.zhiguanbao.sockets.ModbusCommand
import com.sysato.zhiguanbao.sockets.SendCmdUnit
import com.sysato.zhiguanbao.utils.ReadWriteUilt
import com.sysato.zhiguanbao.utils.ToastUtil

class FlowerPotPresenter : BasePresenter<FlowerPotContract.View>(), FlowerPotContract.Presenter {
    lateinit var modbusCommand: ModbusCommand
    var type:Int=0
    var cType=0
    var bleIndicateCallback: BleIndicateCallback = object : BleIndicateCallback() {
        override fun onIndicateSuccess() {
            // 打开通知操作成功
        }

        override fun onIndicateFailure(exception: BleException?) {
            // 打开通知操作失败
        }

        override fun onCharacteristicChanged(data: ByteArray) {
            // 打开通知后，设备发过来的数据将在这里出现

            var hex = String(HexUtil.encodeHex(data))
            Log.i("rocky","开始保存数据_Flower_Fragment"+ hex)
            type= ReadWriteUilt.saveData(data, modbusCommand)
            if (type==1){
                if (null != mRootView) {
                    mRootView!!.dissmissDialog()
                }
                // Under result 1, only a write-single-coil echo (function 0x05) whose address low
                // byte is 3 refreshes the view and shows the success toast. Any other reply only
                // closes the dialog.
                if (data.size>3&& data[1].toInt()==0x05&& data[3].toInt()==0x03){
                    if (null != mRootView) {
                        mRootView!!.refreshView()
                    }
                    ToastUtil.show(MyApplication.getContext().getString(R.string.set_success))
                }
            }else if (type==2){
                Log.i("rocky","保存一组数据_Flower_Fragment"+  modbusCommand.cmdList!!.size)
                var bytes=ReadWriteUilt.getbytes(modbusCommand)
                if (bytes!=null&&bytes.size>0){
                    // Passing this callback keeps it handling replies to each follow-up batch.
                    SendCmdUnit.write(ReadWriteUilt.getbytes(modbusCommand)!!,this)
                }
            }else if (type==3){
                if (null != mRootView) {
                    mRootView!!.dissmissDialog()
                }
                ToastUtil.show(MyApplication.getContext().getString(R.string.communication_error))
            }else if (type==4){
                if (null != mRootView) {
                    mRootView!!.dissmissDialog()
                }
                ToastUtil.show(MyApplication.getContext().getString(R.string.communication_error))
            }
        }
    }
    override fun attachView(mRootView: FlowerPotContract.View) {
        super.attachView(mRootView)
        modbusCommand= ModbusCommand.getInstance()
    }
    override fun setContainerVolume(volume:Int,cmdType:Int) {
        cType=cmdType
        // Clearing first leaves only the two commands below in the queue, so entries staged
        // earlier in the shared singleton are not sent with them.
        modbusCommand.clearCommand()
        modbusCommand.valueHold!![9]=volume
        modbusCommand.valueHold!![10]=volume
        modbusCommand.valueCoil!![2]=1
        // Function 16 writes several registers, and "1 16 9 2" starts at index 9 and covers 2
        // registers. Holds 9 and 10 therefore both carry the volume; for example, volume 500 goes
        // out twice. The next command sets coil 2 to 1.
        modbusCommand.addCommand(String.format("%d %d %d %d", 1, 16, 9, 2))
        modbusCommand.addCommand(String.format("%d %d %d", 1, 5, 2))
        SendCmdUnit.write(ReadWriteUilt.getbytes(modbusCommand)!!, bleIndicateCallback)
    }
}
