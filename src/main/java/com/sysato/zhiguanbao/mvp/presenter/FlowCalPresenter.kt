/*
 * Drives a flow-calibration screen over BLE by staging values in the shared ModbusCommand
 * singleton, queuing command strings and writing the encoded bytes through SendCmdUnit, with
 * bleIndicateCallback handling replies. attachView must run first, because it assigns the lateinit
 * modbusCommand that setFlow, startDrip and startEmpty all use. Each reply goes to
 * ReadWriteUilt.saveData. Its integer result decides whether the dialog closes, the next queued
 * batch is sent from inside the callback, or a communication error is shown. Separate checks on
 * write-single-register echoes choose which view refresh runs.
 */
package com.sysato.zhiguanbao.mvp.presenter

import android.util.Log

import com.clj.fastble.callback.BleIndicateCallback
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BasePresenter
import com.sysato.zhiguanbao.mvp.contract.FlowCalContract
import com.sysato.zhiguanbao.sockets.ModbusCommand
import com.sysato.zhiguanbao.sockets.SendCmdUnit
import com.sysato.zhiguanbao.utils.ReadWriteUilt
import com.sysato.zhiguanbao.utils.ToastUtil

class FlowCalPresenter : BasePresenter<FlowCalContract.View>(), FlowCalContract.Presenter {
    lateinit var modbusCommand: ModbusCommand
    /**
     * Holds the most recent saveData result. It is overwritten on every notification and read only
     * later in that same callback.
     */
    var type:Int=0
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
            Log.i("rocky","开始保存数据_Flow_Fragment"+ hex)
            type= ReadWriteUilt.saveData(data, modbusCommand)
            // Function code 0x06 is the Modbus write-single-register echo, and byte 3 is the
            // address low byte, so 0x32 picks register 50. Bytes 4 and 5 carry the written value:
            // 0 and 0 refresh the view as empty, and any other value refreshes it as dose.
            if (data.size>3&& data[1].toInt()==0x06&& data[3].toInt()==0x32){
                if (data[4].toInt()==0&&data[5].toInt()==0){
                    if (null != mRootView) {
                        mRootView!!.refreshEmpty()
                    }
                }else{
                    if (null != mRootView) {
                        mRootView!!.refreshDose()
                    }
                }
            }else if (data.size>3&& data[1].toInt()==0x06&& data[3].toInt()==0x9){
                ToastUtil.show(MyApplication.getContext().getString(R.string.calibrationc_complete))
                if (null != mRootView) {
                    mRootView!!.finishCali()
                }
            }
            if (type==1){
                if (null != mRootView) {
                    mRootView!!.dissmissDialog()
                }
            }else if (type==2){
                Log.i("rocky","保存一组数据_Flow_Fragment"+  modbusCommand.cmdList!!.size)
                var bytes=ReadWriteUilt.getbytes(modbusCommand)
                if (bytes!=null&&bytes.size>0){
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
    override fun attachView(mRootView: FlowCalContract.View) {
        super.attachView(mRootView)
        modbusCommand=ModbusCommand.getInstance()
    }
    override fun setFlow(flow: Int) {
        // Register 8 takes the flow value and coil 2 is set to 1. Each queued string has the form
        // "1 function index": 6 writes one register and 5 writes one coil, so both commands go out
        // in a single write.
        modbusCommand.valueHold!![8]=flow
        modbusCommand.addCommand(String.format("%d %d %d", 1, 6, 8))
        modbusCommand.valueCoil!![2]=1
        modbusCommand.addCommand(String.format("%d %d %d", 1, 5, 2))
        SendCmdUnit.write(ReadWriteUilt.getbytes(modbusCommand)!!,bleIndicateCallback)
    }
    override fun startDrip(state:Int, time:Int) {
        modbusCommand.valueCoil!![1]=state
        modbusCommand.valueHold!![49]=time
        modbusCommand.addCommand(String.format("%d %d %d", 1, 6, 49))
        modbusCommand.addCommand(String.format("%d %d %d", 1, 5, 1))
        SendCmdUnit.write(ReadWriteUilt.getbytes(modbusCommand)!!,bleIndicateCallback)
    }
    override fun startEmpty(state: Int) {
        modbusCommand.valueCoil!![1]=state
        // startEmpty sends the same two commands as startDrip with time fixed at 0, so register 49
        // is written as 0 before coil 1 takes the new state.
        modbusCommand.valueHold!![49]=0
        modbusCommand.addCommand(String.format("%d %d %d", 1, 6, 49))
        modbusCommand.addCommand(String.format("%d %d %d", 1, 5, 1))
        SendCmdUnit.write(ReadWriteUilt.getbytes(modbusCommand)!!,bleIndicateCallback)
    }
}
