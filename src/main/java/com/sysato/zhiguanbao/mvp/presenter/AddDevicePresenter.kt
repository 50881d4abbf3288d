/*
 * Drives the add-device screen: it scans for Bluetooth LE devices, connects to the strongest one
 * not yet stored, asks it for its identity with a Modbus read, and saves it to the local greenDAO
 * table. Scan results flow from bleScanCallback into scanResults, and listSort orders them by
 * RSSI. The last entry gets a GATT connection, then an indicate subscription. The read command is
 * written 300 ms later, and a 10 s timer reports failure if no reply was parsed. The flags
 * scan_flag, isDestory and isscuccess are shared by these callbacks and gate rescanning and every
 * view update.
 */
package com.sysato.zhiguanbao.mvp.presenter

import android.bluetooth.BluetoothGatt
import android.content.ContentValues
import android.graphics.Color
import android.os.Handler
import android.util.Log
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleIndicateCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BasePresenter
import com.sysato.zhiguanbao.database.DeviceInfoModel
import com.sysato.zhiguanbao.mvp.contract.AddDeviceContract
import com.sysato.zhiguanbao.sockets.ModbusCommand
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.ToastUtil
import com.orhanobut.logger.Logger
import com.rocky.downloader.greendao.DeviceInfoModelDao
import java.util.Collections
import java.util.Comparator
import java.util.UUID

class AddDevicePresenter : BasePresenter<AddDeviceContract.View>() , AddDeviceContract.Presenter{

    /**
     * Gate for startScan. It starts true and goes false only after a device is added. Every
     * failure path (connect, indicate, write, disconnect, timeout) sets it back to true so the
     * user can scan again.
     */
    internal var scan_flag = true


    /**
     * After onScanFinished it holds the RSSI of the last sorted entry, which is the device chosen
     * for connection.
     */
    internal var maxRssi: Int = 0

    /**
     * Candidates from the current scan whose MAC is not in the database; cleared at the start of
     * each scan.
     */
    internal var scanResults: ArrayList<BleDevice> = ArrayList<BleDevice>()
    /**
     * Counts every device reported during a scan, including ones already stored, which are also
     * counted in addedNum.
     */
    internal var searchNum = 0
    internal var addedNum = 0
    /**
     * Set by detachView and on a successful add. Callbacks check it before touching mRootView, and
     * once it is true the scan and connect callbacks stop doing work.
     */
    var isDestory: Boolean = false
    /**
     * Set when a valid reply is parsed; the 10 s timeout reads it to tell success from silence.
     */
    internal var isscuccess = false

    /**
     * Does nothing while a successful add has left scan_flag false; otherwise it resets the
     * per-scan state before scanning.
     */
    override fun startScan() {
        if (!scan_flag) {
            return
        }
        scanResults.clear()
        searchNum = 0
        addedNum = 0
        mRootView?.setrippleState(0)
        BleManager.getInstance().scan(bleScanCallback)
    }

    /**
     * Results arrive one by one in onScanning, and the scan ends in onScanFinished, which makes
     * the single connection attempt.
     */
    var bleScanCallback: BleScanCallback = object : BleScanCallback() {
        override fun onScanStarted(success: Boolean) {

        }


        // searchNum includes every scan callback. Devices whose MAC is already in the database
        // only raise addedNum and never become connection candidates.
        override fun onScanning(result: BleDevice?) {
            Log.i("rocky", "ScanResult--:${result!!.device.address}")
            if (isDestory) {
                return
            }
            // One database query per reported device, matching on MAC address.
            searchNum++
            val builder = MyApplication.daoSession.deviceInfoModelDao.queryBuilder().where(DeviceInfoModelDao.Properties.Mac.eq(result.device.address))
            if ( builder.list().size > 0) {
                addedNum++
            } else {
                scanResults.add(result)
            }
            if (!isDestory) {
                mRootView?.setScanOn(searchNum, addedNum)
            }
        }

        override fun onScanFinished(scanResultList: List<BleDevice>) {
            Log.i("rock", "onScanFinished--:")
            // An empty candidate list shows the no-result state only while Bluetooth is on. With
            // Bluetooth off the method falls through and, having no candidates, does nothing more.
            if (scanResults.size == 0 && !isDestory && BleManager.getInstance().isBlueEnable) {
                mRootView?.setSearchNull()
                return
            }
            // Sorts ascending by RSSI, so the last element has the strongest signal. For example,
            // RSSIs -80, -55, -70 become -80, -70, -55, and the -55 device is connected.
            listSort(scanResults)
            for (i in scanResults.indices) {
                maxRssi = scanResults[i].rssi
                Logger.i("maxRssi:" + "name:" + scanResults[i].device.name + scanResults[i].device.address + maxRssi)
            }
            if (scanResults.size > 0 && !isDestory) {
                // Only one device per scan is tried. If that attempt fails, nothing falls back to
                // the next candidate, and the user must scan again.
                BleManager.getInstance().connect(scanResults[scanResults.size - 1], object : BleGattCallback() {


                    override fun onStartConnect() {

                    }

                    // Re-enables scanning so the user can retry.
                    override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
                        Log.i("rock", "onConnectFail--:")
                        scan_flag = true
                        if (!isDestory) {
                            mRootView?.setHintText(MyApplication.context.getString(R.string.on_connect), Color.parseColor("#333333"))
                        }
                    }

                    // Runs the whole add sequence. It returns early if the screen is gone and does
                    // nothing further when the expected service is absent on the device.
                    override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt?, status: Int) {
                        if (isDestory) {
                            return
                        }
                        mRootView?.setrippleState(4)
                        Log.i("rock", "onServicesDiscovered--:" + gatt!!.device.address + "-" + gatt.device.name)
                        val SERVICES_UUID = UUID.fromString(Constants.SERVICE_UUID)
                        val CHARACTERISTIC_UUID = UUID.fromString(Constants.UUID)

                        if (gatt.getService(SERVICES_UUID) != null) {
                            val characteristic =
                                gatt.getService(SERVICES_UUID).getCharacteristic(CHARACTERISTIC_UUID)
                            if (characteristic.uuid != null) {
                                Log.i("rock", characteristic.uuid.toString())

                                // Modbus read request: slave 1, function 3, register 0x3005, 3 registers, CRC16 in the last two bytes
                                ModbusCommand.getInstance()
                                val cmd3 = byteArrayOf(0x01, 0x03, 0x30,
                                    0x05, 0x00, 0x03, 0xff.toByte(), 0xff.toByte())
                                // Computes the CRC over all bytes but the last two. The next lines
                                // fill those two bytes, low byte first, from the values the call
                                // leaves in ModbusCommand.
                                ModbusCommand.Funct_CRC16(cmd3, cmd3.size - 2)
                                cmd3[cmd3.size - 2] = ModbusCommand.CRC16L.toByte()
                                cmd3[cmd3.size - 1] = ModbusCommand.CRC16H.toByte()

                                if (!isDestory) {
                                    mRootView?.setHintText(MyApplication.context.getString(R.string.in_add_device), Color.parseColor("#333333"))
                                }

                                // The subscription is requested before the delayed write below, so
                                // the reply indication has a handler when the device answers.
                                BleManager.getInstance().indicate(bleDevice, Constants.SERVICE_UUID, Constants.UUID, object : BleIndicateCallback() {

                                    override fun onIndicateSuccess() {

                                    }

                                    override fun onIndicateFailure(exception: BleException) {
                                        scan_flag = true
                                    }

                                    override fun onCharacteristicChanged(data: ByteArray) {
                                        if (isDestory) {
                                            return
                                        }
                                        // Replies of 8 bytes or fewer are ignored, leaving
                                        // isscuccess false so the timeout reports failure; index 8
                                        // is the highest byte read.
                                        if (data.size > 8) {
                                            for (byeData in data) {
                                                Log.i("rocky", "READ:" + byeData.toInt())
                                            }

                                            // Bytes 3..6 hold the serial number, bytes 7..8 the model code
                                            val high: Int = (data[3].toInt() and 0xff) * 256 + (data[4].toInt() and 0xff)
                                            val low: Int = (data[5].toInt() and 0xff) * 256 + (data[6].toInt() and 0xff)

                                            Log.i("ROCK", "high:" + high + "low:" + low)
                                            // The two halves are joined as hex text and reparsed,
                                            // the low word padded to 4 digits. For example, high 1
                                            // and low 0x86A0 give "1"+"86a0", which is 100000.
                                            var sn = (high.toString(16) + low.toString(16).padStart(4, '0')).toLong(16).toString()
                                            Log.i("rocky", "序列号：" + Integer.toHexString(data[3] + data[4]) + Integer.toHexString(data[5] + data[6]) + "----" + sn)

                                            // Each model byte becomes one character, and the when
                                            // below drops zero bytes. So bytes 'A' and 0 give "A",
                                            // and two zero bytes give an empty model.
                                            var deviceType = data[7].toChar().toString() + data[8].toChar()
                                            when {
                                                data[7].toInt() == 0 && data[8].toInt()== 0 -> deviceType = ""
                                                data[7].toInt() != 0 && data[8].toInt()== 0 -> deviceType = data[7].toChar().toString()
                                                data[7].toInt() == 0 && data[8].toInt()!= 0 -> deviceType = data[8].toChar().toString()
                                            }
                                            Log.i("rocky", "型号：" + deviceType)
                                            // Forces the serial to exactly five digits: 123456
                                            // keeps its last five as "23456", and 42 is padded to
                                            // "00042".
                                            when {
                                                sn.length > 5 -> sn = sn.substring(sn.length - 5, sn.length)
                                                sn.length < 5 -> for (i in 0 until 5 - sn.length) {
                                                    sn = "0$sn"
                                                }
                                            }
                                            // With model "A" and serial "00042" the key is
                                            // "A00042". This key, not the MAC, decides whether a
                                            // row already exists.
                                            val snKey = deviceType + sn
                                            Log.i("rocky", "snKey：" + snKey)

                                            val queryBuilder = MyApplication.daoSession.deviceInfoModelDao.queryBuilder().where(DeviceInfoModelDao.Properties.Sn.eq(snKey))
                                            val values = ContentValues()
                                            values.put(Constants.NAME, gatt.device.name)
                                            values.put(Constants.SNKEY, snKey)
                                            values.put(Constants.MAC, gatt.device.address)
                                            values.put(Constants.GROUPS, "")
                                            // A device already stored under this key is not
                                            // inserted again, but the add is still reported as a
                                            // success.
                                            if (queryBuilder.list().size <= 0) {
                                                val model = DeviceInfoModel()
                                                // The stored name is the app name string, not the
                                                // device's advertised name.
                                                model.setName(MyApplication.context.getString(R.string.app_name))
                                                model.setGroup("")
                                                model.setSn(snKey)
                                                model.setMac(gatt.device.address)
                                                model.setVer(0)
                                                model.setRssi("")
                                                MyApplication.daoSession.deviceInfoModelDao.insert(model)
                                            }
                                            // Set even when no row was inserted, so the timeout
                                            // below stays quiet.
                                            isscuccess = true
                                            if (!isDestory) {

                                                ToastUtil.show(MyApplication.context.getString(R.string.add_success))
                                                // Blocks further scans and marks the presenter
                                                // finished before telling the view.
                                                scan_flag = false
                                                isDestory = true
                                                mRootView?.addSuccess()
                                            }
                                        }

                                    }

                                })
                                // Handler() binds to the Looper of the thread running this
                                // callback. The 300 ms delay lets the indicate request go out
                                // before the read command.
                                Handler().postDelayed({
                                    BleManager.getInstance().write(bleDevice, Constants.SERVICE_UUID, Constants.UUID, cmd3, object : BleWriteCallback() {
                                        override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                                            Log.i("rock", "写成功" + String(HexUtil.encodeHex(justWrite)))

                                        }

                                        // A failed write re-enables scanning and shows the failure
                                        // text, but the indicate subscription stays open until the
                                        // timeout stops it.
                                        override fun onWriteFailure(exception: BleException) {
                                            scan_flag = true
                                            if (!isDestory) {
                                                mRootView?.setHintText(MyApplication.context.getString(R.string.add_failed), Color.parseColor("#333333"))

                                            }
                                        }

                                    })
                                }, 300)

                                Handler().postDelayed({

                                    // Runs 10 s after connecting. It reports failure only when no
                                    // reply was parsed and scan_flag is still true, then stops the
                                    // indicate subscription; this code does not disconnect.
                                    if (!isscuccess && scan_flag) {
                                        Log.i("rcoky", "HERE")
                                        if (!isDestory) {

                                            ToastUtil.show(MyApplication.context.getString(R.string.add_failed))
                                            mRootView?.setHintText(MyApplication.context.getString(R.string.add_failed), Color.parseColor("#333333"))

                                            scan_flag = true
                                            BleManager.getInstance().stopIndicate(bleDevice, Constants.SERVICE_UUID, Constants.UUID)

                                        }
                                    }
                                }, 10000)
                            }
                        }


                    }

                    // Any disconnect, whether requested or not, re-enables scanning.
                    override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice, gatt: BluetoothGatt, status: Int) {
                        Log.i("rock", "onDisConnected--:")
                        scan_flag = true
                        if (!isDestory) {
                            mRootView?.setHintText(MyApplication.context.getString(R.string.disconnect), Color.parseColor("#333333"))
                        }
                    }


                })
            }
        }

    }

    /**
     * Sorts the passed list in place; the caller's scanResults ArrayList is reordered even though
     * the parameter is typed as List.
     */
    internal fun listSort(scanResults: List<BleDevice>) {
        Collections.sort(scanResults, object : Comparator<BleDevice> {
            override fun compare(bean1: BleDevice, bean2: BleDevice): Int {
                var rssi1: Int = 0
                var rssi2: Int = 0
                try {
                    rssi1 = bean1.rssi
                    rssi2 = bean2.rssi
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Plain subtraction gives ascending order. RSSI values are small dBm numbers, so
                // the difference cannot overflow.
                return rssi1 - rssi2
            }
        })
    }

    /**
     * The flag is set before the view is released, so BLE callbacks that arrive later see it and
     * skip view calls.
     */
    override fun detachView() {
        isDestory = true
        super.detachView()
    }

    override fun init() {
    }
}
