/*
 * Checks how the detail screen opens. With a live stub pump, the register values show, and
 * confirming the clock sync offer sets the pump's clock to within a minute of now. With no
 * connection, a screen restored from an intent carrying only a nick finds the stored pump by the
 * MAC saved in preferences and shows its stored name.
 */
package com.sysato.zhiguanbao

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.ui.activity.DeviceDeatilActivity
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.SharePreferenceUtil
import com.sysato.zhiguanbao.Device.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class OpenDeviceTest {
    @Test
    fun openingReadsTheRegistersAndSyncsTheClock() {
        val (pump, detail) = Device.open()
        assertEquals("1000", detail.findViewById<TextView>(R.id.container_volume_txt)!!.text.toString())
        assertEquals("600", detail.findViewById<TextView>(R.id.remain_volume_txt)!!.text.toString())
        val sync = ShadowDialog.getLatestDialog()
        assertTrue(sync.isShowing)
        sync.findViewById<TextView>(R.id.tv_sure).performClick()
        idle(2000)
        assertTrue(abs(pump.clock().timeInMillis - System.currentTimeMillis()) < 60_000)
    }

    @Test
    fun tabsOfADetailScreenRestoredWithNoConnectionShowTheStoredPump() {
        Device.store("Balcony", "")
        // There is no connected device, so only the saved MAC links the screen to the "Balcony"
        // row, while the intent's nick is "Pump".
        MyApplication.bleDevice = null
        SharePreferenceUtil(MyApplication.context, Constants.SP_NAME).putString(Constants.MAC, Device.MAC)
        val intent = Intent(MyApplication.context, DeviceDeatilActivity::class.java).putExtra(Constants.NICK, "Pump")
        val detail = Robolectric.buildActivity(DeviceDeatilActivity::class.java, intent).setup().get()
        detail.findViewById<View>(R.id.tab_manual)!!.performClick()
        assertEquals("Balcony", detail.findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
        detail.findViewById<View>(R.id.tab_set)!!.performClick()
        idle(100)
        assertEquals("Balcony", detail.findViewById<TextView>(R.id.device_nick_txt)!!.text.toString())
    }
}
