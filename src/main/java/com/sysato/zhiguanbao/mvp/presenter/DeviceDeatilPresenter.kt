/*
 * Holds the device-detail screen's link to a device over Modbus on BLE, through one shared
 * ModbusCommand whose command queue and cached register and coil values every method here reads or
 * rewrites. init must run first, because it assigns modbusCommand and then queues reads of the
 * whole holding-register area. Each command list is turned into bytes by ReadWriteUilt and sent
 * with bleIndicateCallback. Each reply goes to ReadWriteUilt.saveData, whose result code decides
 * whether to refresh the view, send the next bytes or report an error. synchTime packs the phone
 * clock into registers 14 to 16 and queues writes plus a coil read.
 */
package com.sysato.zhiguanbao.mvp.presenter

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.clj.fastble.callback.BleIndicateCallback
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BasePresenter
import com.sysato.zhiguanbao.mvp.contract.DeviceDeatilContract
import com.sysato.zhiguanbao.sockets.ModbusCommand
import com.sysato.zhiguanbao.sockets.SendCmdUnit
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.ReadWriteUilt
import com.sysato.zhiguanbao.utils.SharePreferenceUtil
import com.sysato.zhiguanbao.utils.ToastUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DeviceDeatilPresenter : BasePresenter<DeviceDeatilContract.View>(),DeviceDeatilContract.Presenter {


    lateinit var sqLiteDatabase : SQLiteDatabase
    /**
     * Filled by init from preferences, with an empty string when no MAC is stored.
     */
    var lMac = ""
    internal var spUtil: SharePreferenceUtil? = null
    override fun init() {
        // This must come before seachCMD, which uses the lateinit modbusCommand.
        modbusCommand = ModbusCommand.getInstance()
        spUtil = SharePreferenceUtil(MyApplication.context, Constants.SP_NAME)
        lMac = spUtil!!.getString(Constants.MAC,"")!!
        seachCMD()
    }

    lateinit var modbusCommand: ModbusCommand

    /**
     * Only the first write happens here; later writes come from the callback each time saveData
     * returns 2.
     */
    private fun seachCMD(){
        modbusCommand.clearCommand()
        // Holding registers are read in chunks of MODBUS_CLIENT_BUFFER_SIZE. With sizes of 50 and
        // 7, this gives seven reads of 7 from 0 to 42, plus a remainder read at 49 of 1.
        val u32LoopNum = ModbusCommand.MODBUS_CLIENT_HOLD_SIZE / ModbusCommand.MODBUS_CLIENT_BUFFER_SIZE
        val u32RemainNum = ModbusCommand.MODBUS_CLIENT_HOLD_SIZE %ModbusCommand.MODBUS_CLIENT_BUFFER_SIZE

        var cmd:String
        var i=0
        while (i< u32LoopNum){
            // Each command is a string of space-separated numbers whose second value is the Modbus
            // function code, here 3 with a start register and a count.
            cmd = String.format("%d %d %d %d",1,3,i* ModbusCommand.MODBUS_CLIENT_BUFFER_SIZE,ModbusCommand.MODBUS_CLIENT_BUFFER_SIZE)
            modbusCommand.addCommand(cmd)
            i++
        }
        if (u32RemainNum > 0) {
            cmd = String.format("%d %d %d %d", 1, 3, i* ModbusCommand.MODBUS_CLIENT_BUFFER_SIZE, u32RemainNum)
            modbusCommand.addCommand(cmd)
        }
        val bytes = ReadWriteUilt.getbytes(modbusCommand)
        if(bytes!=null) {
            SendCmdUnit.write(bytes, bleIndicateCallback)
        }
    }

    /**
     * Uses the default locale and time zone with a 24-hour clock, so the fields split below are
     * local time.
     */
    internal var simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    override fun synchTime() {
        modbusCommand.clearCommand()
        val date = Date()
        val str = simpleDateFormat.format(date)
        val dateTime = str.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val str_date = dateTime[0]
        val str_time = dateTime[1]

        val dateFields = str_date.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val timeFields = str_time.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Storing the year minus 2000 keeps it within the high byte for years up to 2255.
        val year = Integer.parseInt(dateFields[0]) - 2000
        val month = Integer.parseInt(dateFields[1])
        val day = Integer.parseInt(dateFields[2])
        val hour = Integer.parseInt(timeFields[0])
        val minute = Integer.parseInt(timeFields[1])
        val second = Integer.parseInt(timeFields[2])
        // Each register holds two fields as high byte and low byte, so a year of 24 and a month of
        // 3 give 24*256+3 = 6147.
        modbusCommand.valueHold!![14]= year shl 8 or month
        modbusCommand.valueHold!![15]= day shl 8 or hour
        modbusCommand.valueHold!![16]= minute shl 8 or second

        // Coil 2 is set to 1 in the cache before the single-coil write at address 2 is queued.
        modbusCommand.valueCoil!![2]=1
        // Function 16 writes 3 registers starting at 14, which are the ones packed above.
        var cmd = String.format("%d %d %d %d", 1, 16, 14, 3)
        modbusCommand.addCommand(cmd)
        cmd = String.format("%d %d %d %d", 1, 1, 1, 1)
        modbusCommand.addCommand(cmd)
        cmd = String.format("%d %d %d",1,5,2)
        modbusCommand.addCommand(cmd)


        Log.i("kestrel", "year:$year-month:$month-day:-hour:$hour-minute:$minute-second:$second")

        val valueHold = modbusCommand.valueHold!!
        // This uses the register 12 value cached from earlier reads, before this write is sent.
        if (valueHold[12]==2 || valueHold[12]==3){
            mRootView?.timeSyncSuccess()
        }
        val bytes = ReadWriteUilt.getbytes(modbusCommand)
        SendCmdUnit.write(bytes!!, bleIndicateCallback)
    }

    /**
     * Returns true when the device clock differs from the phone by more than 600000 ms in either
     * direction, so exactly 10 minutes returns false. Registers 14 to 19 are read as one field
     * each, and 1 is subtracted from the month because Calendar months start at 0.
     */
    private fun verCuttentTime ():Boolean{
        //当前时间戳
        val mTime = System.currentTimeMillis()
        val valueHold = modbusCommand.valueHold!!
        val year = valueHold[14]
        val month = valueHold[15]
        val day = valueHold[16]
        val hour = valueHold[17]
        val minute = valueHold[18]
        val second = valueHold[19]

        val cal = Calendar.getInstance()
        cal.set(year,month-1,day,hour,minute,second)
        val deviceTime = cal.timeInMillis
        if(mTime-deviceTime>1000*60*10 || (deviceTime-mTime> 1000*60*10))
            return true
        else
            return false
    }

    /**
     * Holds the last result code returned by saveData.
     */
    internal var type=0

    /**
     * 接收设备数据
     */
    var bleIndicateCallback: BleIndicateCallback = object : BleIndicateCallback() {

        override fun onIndicateSuccess() {

        }

        override fun onIndicateFailure(exception: BleException?) {

        }

        override fun onCharacteristicChanged(data: ByteArray) {
            val hex = HexUtil.encodeHex(data)
            Log.i("kestrel", "开始保存数据" + String(hex))
            type = ReadWriteUilt.saveData(data,modbusCommand)

            if (type==1){
                mRootView?.dissmissDialog()
                // In a Modbus response the second byte is the function code and the third is the
                // byte count, so this matches a function 3 reply that carries 2 bytes.
                if (data.size > 2 && data[1].toInt()==3 && data[2].toInt()==2){
                    mRootView?.refreshManualView()
                    if(verCuttentTime()){
                        mRootView?.needSynchDialog()
                    }
                }
            }else if (type==2){
                Log.i("kestrel", "保存一组数据" + modbusCommand.cmdList!!.size)
                val bytes1 = ReadWriteUilt.getbytes(modbusCommand)
                // Nothing is sent once getbytes yields null or an empty array.
                if (bytes1!=null && bytes1.size>0)
                    SendCmdUnit.write(ReadWriteUilt.getbytes(modbusCommand)!!, this)
            }else if(type==3){
                mRootView?.dissmissDialog()
                ToastUtil.show(MyApplication.context.getString(R.string.communication_error))
            }
        }
    }
}
