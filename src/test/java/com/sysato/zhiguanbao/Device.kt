package com.sysato.zhiguanbao

import android.os.Looper
import android.widget.TextView
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.database.DeviceInfoModel
import com.sysato.zhiguanbao.ui.activity.DeviceDeatilActivity
import com.sysato.zhiguanbao.ui.activity.MainActivity
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.pump.Pump
import java.time.Duration

/** Test fixture: one pump stand-in, stored in the device list and opened as the user does it. */
object Device {
    const val MAC = "C4:7F:51:00:30:39"

    fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.message)?.text?.toString()

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun pump(): Pump {
        Pump.ALL.clear()
        return Pump(MAC, "DripPump", 12345, "DP").switchOn()
    }

    fun store(name: String, group: String?, mac: String = MAC, sn: String = "DP12345") =
        MyApplication.daoSession.deviceInfoModelDao.insert(DeviceInfoModel().also {
            it.name = name; it.group = group; it.mac = mac; it.sn = sn; it.ver = 0; it.rssi = ""
        })

    /** Taps the stored pump in the device list and returns the detail screen once the registers are read. */
    fun open(setup: (Pump) -> Unit = {}): Pair<Pump, DeviceDeatilActivity> {
        val pump = pump().also(setup)
        store("Balcony", "")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.toNext(0, 0)
        idle(1000)
        val intent = shadowOf(main).nextStartedActivity
        assertNotNull("detail screen not started", intent)
        val detail = Robolectric.buildActivity(DeviceDeatilActivity::class.java, intent).setup().get()
        idle(1000)
        return pump to detail
    }
}
