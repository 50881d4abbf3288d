/*
 * Connects to a BLE device by MAC address through FastBle and reports the outcome to the attached
 * view. connectDevice sets a scan rule for that MAC and passes the shared bleGattCallback to
 * connect. On success the callback stores the device in MyApplication.bleDevice and moves the view
 * on. On failure or disconnect it shows a toast and closes the view's dialog, skipping the view
 * calls when no view is attached.
 */
package com.sysato.zhiguanbao.mvp.presenter

import android.bluetooth.BluetoothGatt

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BasePresenter
import com.sysato.zhiguanbao.mvp.contract.MainContract
import com.sysato.zhiguanbao.utils.ToastUtil
import com.orhanobut.logger.Logger

class MainPresenter : BasePresenter<MainContract.View>(), MainContract.Presenter {

    // 连接设备
    override fun connectDevice(mac: String) {
        // Filters on this MAC alone, and the rule is installed on the BleManager singleton before
        // connect is called.
        val scanRuleConfig: BleScanRuleConfig = BleScanRuleConfig.Builder()
            .setDeviceMac(mac)
            .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
        BleManager.getInstance().connect(mac, bleGattCallback)
    }

    /**
     * One object serves every connectDevice call and receives all stages of each connection
     * attempt.
     */
    internal var bleGattCallback: BleGattCallback = object : BleGattCallback() {
        override fun onStartConnect() {
            Logger.i("onStartConnect")
        }

        override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
            Logger.i("ERROR:" + exception.code + "-" + exception.description)
            // Codes 101 and 103 show the can-not-find-device message, and any other code shows the
            // generic connect-failed message. Both paths then disconnect every device and close
            // the dialog.
            if (exception.code == 103 || exception.code == 101) {
                BleManager.getInstance().disconnectAllDevice()
                ToastUtil.show(MyApplication.context.getString(R.string.can_not_find_device))
            } else {
                ToastUtil.show(MyApplication.context.getString(R.string.connect_failed))
            }
            BleManager.getInstance().disconnectAllDevice()
            mRootView?.dissmissDialog()
        }

        override fun onConnectSuccess(
            bleDevice: BleDevice,
            gatt: BluetoothGatt,
            status: Int
        ) {
            Logger.i("onConnectSuccess")
            // The device is stored on MyApplication before nextPage, so it is already in place
            // when the view moves on.
            MyApplication.bleDevice = bleDevice
            mRootView?.nextPage()
        }

        override fun onDisConnected(
            isActiveDisConnected: Boolean,
            device: BleDevice,
            gatt: BluetoothGatt,
            status: Int
        ) {
            Logger.i("onDisConnected")
            // This runs for any disconnect, active or not, with the same toast and dialog close.
            ToastUtil.show(MyApplication.context.getString(R.string.disconnect))
            mRootView?.dissmissDialog()
        }
    }
}
