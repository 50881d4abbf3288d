/*
 * Sends a byte buffer to the connected BLE device through FastBle. write first subscribes the
 * caller's indicate callback to the characteristic, waits 200 ms on the calling thread, then
 * writes the buffer to that same characteristic. All writes share one bleWriteCallback, which only
 * logs success as hex and shows a communication-error toast on failure. Replies reach the caller
 * only through its indicate callback.
 */
package com.sysato.zhiguanbao.sockets

import android.util.Log
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleIndicateCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.ToastUtil

class SendCmdUnit {
    companion object {
        val bleWriteCallback: BleWriteCallback = object : BleWriteCallback() {
            public override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                val hex = HexUtil.encodeHex(justWrite)
                Log.i("rocky", "写成功" + String(hex!!))
            }

            public override fun onWriteFailure(exception: BleException?) {
                ToastUtil.show(MyApplication.getContext().getString(R.string.communication_error))
            }
        }

        fun write(buffer: ByteArray, bleIndicateCallback: BleIndicateCallback) {
            // With no connected device nothing is sent, so the caller's callback is never invoked.
            if (MyApplication.bleDevice == null) {
                return
            }
            BleManager.getInstance().indicate(MyApplication.bleDevice, Constants.SERVICE_UUID, Constants.UUID, bleIndicateCallback)
            // Give the indication subscription time to settle before writing
            Thread.sleep(200)
            BleManager.getInstance().write(
                    MyApplication.bleDevice,
                    Constants.SERVICE_UUID,
                    Constants.UUID,
                buffer,
                    bleWriteCallback
                )
        }
    }
}
