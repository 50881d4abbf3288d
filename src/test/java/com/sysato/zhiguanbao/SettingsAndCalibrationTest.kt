/*
 * Robolectric tests for the device detail screen's settings tab and for the flow calibration
 * screen. Each test acts through the UI and then checks the pump stub's coils and holding
 * registers, the stored greenDAO rows and the toasts. Both device tests start from settings(),
 * which must run before anything else because the later steps need the settings tab's views.
 */
package com.sysato.zhiguanbao

import com.sysato.zhiguanbao.Device.toast
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.sysato.zhiguanbao.Device.idle
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.ui.activity.DeviceDeatilActivity
import com.sysato.zhiguanbao.ui.activity.FlowCalibrationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsAndCalibrationTest {
    private fun Activity.txt(id: Int) = findViewById<TextView>(id)!!.text.toString()
    /**
     * Each click is followed by idle(500), so the assertions see the state after that wait and not
     * only what the click changed at once.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick().also { idle(500) }
    /** The stored rows as read from the database, not greenDAO's cache. */
    private fun stored() = MyApplication.daoSession.deviceInfoModelDao.apply { detachAll() }.loadAll()
    /**
     * Returns the receiver and every descendant that is an instance of c, depth first. The picker
     * dialog's NumberPicker and Buttons carry no ids, so the calibration test finds them by class
     * through this.
     */
    private fun <T : View> View.all(c: Class<T>): List<T> = if (c.isInstance(this)) listOf(c.cast(this))
        else if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(c) } else emptyList()

    /** Opens the pump, leaves the sync offer unanswered and switches to the settings tab. */
    private fun settings(): Pair<stubs.pump.Pump, DeviceDeatilActivity> {
        val (pump, detail) = Device.open()
        ShadowDialog.getLatestDialog().dismiss()
        detail.click(R.id.tab_set)
        return pump to detail
    }

    @Test
    fun settingsTabShowsRenamesLightsAndRemovesTheDevice() {
        val (pump, detail) = settings()
        assertEquals(detail.getString(R.string.Set), detail.txt(R.id.toolbar_title))
        assertEquals("Balcony", detail.txt(R.id.device_nick_txt))
        assertEquals("SN: DP12345", detail.txt(R.id.sn_txt))
        assertEquals("15.0ml/min", detail.txt(R.id.flow_txt))

        detail.click(R.id.set_nick_layout)
        val rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.editText).setText("Kitchen")
        rename.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("Kitchen", detail.txt(R.id.nick_txt))
        assertEquals("Kitchen", stored().single().name)
        // The new name must also reach the other tab's toolbar. The test then goes back to
        // settings so that the light and remove steps can find their views.
        detail.click(R.id.tab_flowpot)
        assertEquals("Kitchen", detail.txt(R.id.toolbar_title))
        detail.click(R.id.tab_set)

        detail.click(R.id.lit_device_layout)
        assertTrue(pump.coil(0))
        assertEquals(detail.getString(R.string.device_is_ficker), detail.txt(R.id.lit_txt1))
        // The light countdown starts at 6s. After idle(6000) the label has its normal text again
        // and the countdown text is empty.
        assertEquals("6s", detail.txt(R.id.lit_txt2))
        idle(6000)
        assertEquals(detail.getString(R.string.lit_device), detail.txt(R.id.lit_txt1))
        assertEquals("", detail.txt(R.id.lit_txt2))

        detail.click(R.id.remove_device_txt)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertTrue(stored().isEmpty())
        assertTrue(detail.isFinishing)
        assertEquals(detail.getString(R.string.remove_success), toast())
    }

    @Test
    fun calibrationDripsForThePickedTimeAndWritesTheFlow() {
        val (pump, detail) = settings()
        detail.click(R.id.flow_cali_layout)
        // The started intent is read back and used to build the calibration activity, so that
        // screen receives whatever extras the detail screen put into it.
        val started = shadowOf(detail).nextStartedActivity
        assertEquals(FlowCalibrationActivity::class.java.name, started.component!!.className)
        val cal = Robolectric.buildActivity(FlowCalibrationActivity::class.java, started).setup().get()

        cal.click(R.id.begin_emptying)
        assertTrue(pump.coil(1))
        // Emptying runs with holding register 49 at 0, while the timed drip below sets it to
        // 20000.
        assertEquals(0, pump.hold()[49])
        assertEquals(cal.getString(R.string.stop_emptying), cal.txt(R.id.begin_emptying))
        cal.click(R.id.begin_emptying)
        assertFalse(pump.coil(1))
        assertEquals(cal.getString(R.string.begin_emptying), cal.txt(R.id.begin_emptying))

        cal.click(R.id.start_drip_irrigation)
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // Wheel index 19 is what leads to 20000 in register 49. The drip then ends only after
        // idle(20000).
        picker.all(NumberPicker::class.java).single().value = 19
        // The picker's buttons have no ids, so the submit button is found as the one whose text is
        // the sure string. single fails if no button or more than one matches.
        picker.all(Button::class.java).single { it.text == cal.getString(R.string.sure) }.performClick()
        cal.click(R.id.drip_irrigation)
        assertTrue(pump.coil(1))
        assertEquals(20000, pump.hold()[49])
        assertTrue(cal.txt(R.id.drip_irrigation).startsWith(cal.getString(R.string.on_drip_irrigation)))
        idle(20000)
        assertFalse(pump.coil(1))
        assertEquals(cal.getString(R.string.drip_irrigation), cal.txt(R.id.drip_irrigation))

        cal.findViewById<EditText>(R.id.edittext)!!.setText("4")
        cal.click(R.id.calibration_completed)
        assertEquals(5000, pump.hold()[8])
        assertTrue(pump.coil(2))
        assertTrue(cal.isFinishing)
        // Robolectric does not hand a finished activity's result back by itself, so it is
        // delivered here. The expected 12.0ml/min matches 4 ml over the 20000 ms drip, since 4 ×
        // 60000 / 20000 = 12.
        shadowOf(detail).receiveResult(started, shadowOf(cal).resultCode, shadowOf(cal).resultIntent)
        assertEquals("12.0ml/min", detail.txt(R.id.flow_txt))
    }

    @Test
    fun calibrationRefusesAnEmptyZeroOrTooLowVolume() {
        // The activity is built with no pump and no extras, so these checks must reject the input
        // before any device write. The input is used as the assertion message, so a failure names
        // the volume that caused it.
        val cal = Robolectric.buildActivity(FlowCalibrationActivity::class.java).setup().get()
        for ((volume, hint) in listOf("" to R.string.cali_volume_is_null, "0" to R.string.cali_volume_is_zero,
                "0.1" to R.string.liquid_volume_is_too_low)) {
            cal.findViewById<EditText>(R.id.edittext)!!.setText(volume)
            cal.click(R.id.calibration_completed)
            assertEquals(volume, cal.getString(hint), toast())
            assertFalse(cal.isFinishing)
        }
    }
}
