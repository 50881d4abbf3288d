package com.sysato.zhiguanbao

import android.widget.TextView
import com.sysato.zhiguanbao.Device.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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
}
