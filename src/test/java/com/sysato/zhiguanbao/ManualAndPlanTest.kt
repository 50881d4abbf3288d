/*
 * Exercises the manual and plan tabs of the detail screen against the stub pump. Each test opens
 * the pump with Device.open and stores the screen in detail for the helpers. Switching tab first
 * dismisses the latest dialog. Plans are edited in AddPlanActivity, whose result is handed back by
 * hand. Checks read the holding registers: hold[11] auto mode, hold[12] and hold[13] the cycle,
 * hold[25 + i] the volume and hold[37 + i] the start time (hour shl 8 or minute) of plan slot i,
 * and hold[49] the drip time.
 */
package com.sysato.zhiguanbao

import com.sysato.zhiguanbao.Device.toast
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.TextView
import com.sysato.zhiguanbao.Device.idle
import com.sysato.zhiguanbao.ui.activity.AddPlanActivity
import com.sysato.zhiguanbao.ui.activity.DeviceDeatilActivity
import com.sysato.zhiguanbao.view.RxDialogEditSureCancel
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.pump.Pump

@RunWith(RobolectricTestRunner::class)
class ManualAndPlanTest {
    /**
     * Each test sets this before calling tab or savePlan, because both read it.
     */
    private lateinit var detail: DeviceDeatilActivity

    private fun tab(id: Int): View {
        ShadowDialog.getLatestDialog().dismiss() // the clock sync offer
        detail.findViewById<View>(id)!!.performClick()
        idle(1500)
        // The tab just clicked is taken to be the last fragment the manager holds.
        return detail.supportFragmentManager.fragments.last().view!!
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id)!!.text.toString()
    /**
     * Returns the visible plan rows as "start volume", in the order the list lays them out.
     */
    private fun rows(v: View) = (v.findViewById<RecyclerView>(R.id.recyclerView)!!).let { r ->
        (0 until r.childCount).map { text(r.getChildAt(it), R.id.start_time_txt) + " " + text(r.getChildAt(it), R.id.dose_volume_txt) }
    }

    /** Opens the plan editor with [from], picks the time and the volume, saves, and hands the result back. */
    private fun savePlan(from: View, hour: Int, min: Int, ml: Int?) {
        from.performClick()
        val intent = shadowOf(detail).nextStartedActivity
        val add = Robolectric.buildActivity(AddPlanActivity::class.java, intent).setup().get()
        add.findViewById<View>(R.id.set_time_layout)!!.performClick()
        // The hour picker is child 0 and the minute picker child 1 of the picker row; child 2 of
        // the title row confirms.
        val picker = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        ((picker.getChildAt(1) as ViewGroup).getChildAt(0) as NumberPicker).value = hour
        ((picker.getChildAt(1) as ViewGroup).getChildAt(1) as NumberPicker).value = min
        (picker.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        // A null volume leaves the editor's default in place.
        if (ml != null) {
            add.findViewById<View>(R.id.set_volume_layout)!!.performClick()
            val d = ShadowDialog.getLatestDialog() as RxDialogEditSureCancel
            d.editText!!.setText(ml.toString())
            d.sureView!!.performClick()
        }
        add.findViewById<View>(R.id.save_txt)!!.performClick()
        // The editor's result goes to the detail screen by hand, and the idle gives the register
        // writes time to finish.
        shadowOf(detail).receiveResult(intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        idle(2000)
    }

    private fun writeCoil1On(p: Pump) {
        // This is a standard write-single-coil request: slave 1, function 5, address 2, value FF00
        // for on. ModbusTest frames each index one higher, so address 2 is coil index 1. The CRC
        // is appended low byte first.
        val f = byteArrayOf(1, 5, 0, 2, -1, 0)
        val c = Pump.crc(f, 6)
        p.answer(f + byteArrayOf(c.toByte(), (c shr 8).toByte()))
    }

    @Test
    fun manualTabReadsTheSwitchAndStartsAndStopsTheDrip() {
        // A calibration left a drip time behind; a manual drip runs until stopped.
        val (pump, d) = Device.open { writeCoil1On(it); it.hold()[49] = 20000 }
        detail = d
        // With coil 1 on, the tab opens showing "Stop drip" and the running ring. Stopping clears
        // coil 1. Starting sets it again and writes 0 to hold[49], so the leftover drip time no
        // longer applies.
        val v = tab(R.id.tab_manual)
        val button = v.findViewById<TextView>(R.id.start_titration)!!
        val ring = v.findViewById<ProgressBar>(R.id.circle_Img)!!
        assertEquals("Stop drip", button.text.toString())
        assertEquals(R.drawable.refrensh_progressbar, shadowOf(ring.background).createdFromResId)
        button.performClick()
        idle(1500)
        assertFalse(pump.coil(1))
        assertEquals("Start drip", button.text.toString())
        assertEquals(R.drawable.ring_bg_off, shadowOf(ring.background).createdFromResId)
        button.performClick()
        idle(1500)
        assertTrue(pump.coil(1))
        assertEquals(0, pump.hold()[49])
        assertEquals("Stop drip", button.text.toString())
        // With the stub silenced, a stop that gets no answer must still close the waiting dialog
        // within 3.5 s.
        pump.silent = true
        button.performClick()
        idle(3500)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun planTabSwitchesAutoOnAndAddsEditsAndDeletesAPlan() {
        val (pump, d) = Device.open()
        detail = d
        val v = tab(R.id.tab_plan)
        val add = v.findViewById<View>(R.id.float_add_btn)!!
        assertEquals(View.INVISIBLE, add.visibility)
        v.findViewById<View>(R.id.toggleBtn)!!.performClick()
        idle(1500)
        assertEquals(1, pump.hold()[11])
        assertEquals(View.VISIBLE, add.visibility)

        savePlan(add, 8, 30, 20)
        assertEquals(20, pump.hold()[25])
        assertEquals(8 shl 8 or 30, pump.hold()[37])
        assertEquals(listOf("08:30 20"), rows(v))

        val list = v.findViewById<RecyclerView>(R.id.recyclerView)!!
        savePlan(list.getChildAt(0).findViewById(R.id.layout), 9, 45, 35)
        assertEquals(35, pump.hold()[25])
        assertEquals(9 shl 8 or 45, pump.hold()[37])
        assertEquals(listOf("09:45 35"), rows(v))

        val row = list.getChildAt(0) as SwipeMenuLayout
        row.smoothOpenRightMenu(0)
        idle(500)
        // After the idle, computeScroll applies the menu's scroll so the right menu is open before
        // its first button is clicked.
        row.computeScroll()
        row.findViewById<ViewGroup>(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right).getChildAt(0).performClick()
        idle(2000)
        assertEquals(0, pump.hold()[25])
        assertEquals(0, pump.hold()[37])
        assertEquals(emptyList<String>(), rows(v))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.no_paln_txt)!!.visibility)
    }

    /**
     * Option i of the latest list dialog is child 2 * i of its content layout. The click goes to
     * the child's inner layout when it has one, or else to the child itself.
     */
    private fun pick(i: Int) = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.content_layout).getChildAt(2 * i)
        .let { it.findViewById<View>(R.id.layout) ?: it }.performClick()

    @Test
    fun plansAreReadSortedByTimeAndAddingTakesTheFirstFreeSlotUnlessTheTimeIsTakenOrAllTwelveAreUsed() {
        // Every slot except 2 gets volume i + 1 at (20 - i):05. Slot 11 is 09:05 with 12 ml, so
        // the list must be sorted by time, not by slot.
        val (pump, d) = Device.open { p ->
            p.hold()[11] = 1
            for (i in 0..11) if (i != 2) {
                p.hold()[25 + i] = i + 1
                p.hold()[37 + i] = (20 - i) shl 8 or 5
            }
        }
        detail = d
        val v = tab(R.id.tab_plan)
        val add = v.findViewById<View>(R.id.float_add_btn)!!
        assertEquals(listOf("09:05 12", "10:05 11", "11:05 10"), rows(v).take(3))
        assertEquals("Total 11 plans", text(v, R.id.plan_num_txt))

        // 10:05 already belongs to slot 10, so the save is refused and the free slot 2 (hold[27])
        // stays 0.
        savePlan(add, 10, 5, 30)
        assertEquals("A plan already starts at this time", toast())
        assertEquals(0, pump.hold()[27])
        assertEquals("Total 11 plans", text(v, R.id.plan_num_txt))

        // 06:00 goes to the first free slot, 2: volume 15 in hold[27] and 6 shl 8 = 1536 in
        // hold[39]. It is listed first.
        savePlan(add, 6, 0, 15)
        assertEquals(15, pump.hold()[27])
        assertEquals(6 shl 8, pump.hold()[39])
        assertEquals(listOf("06:00 15", "09:05 12"), rows(v).take(2))

        // All twelve slots are now used, so the add button refuses without starting the editor.
        add.performClick()
        assertEquals("At most 12 plans can be added", toast())
        assertNull(shadowOf(detail).nextStartedActivity)
    }

    @Test
    fun cycleIsSetByDaysOrByAWeekdayMaskReadAndWrittenWithBitZeroForMonday() {
        // hold[12] = 4 selects the weekday mask in hold[13]. 0b1000101 sets bits 0, 2 and 6: Mon,
        // Wed and Sun.
        val (pump, d) = Device.open { p ->
            p.hold()[11] = 1
            p.hold()[12] = 4
            p.hold()[13] = 0b1000101
        }
        detail = d
        val v = tab(R.id.tab_plan)
        assertEquals("Week Mon、Wed、Sun", text(v, R.id.cycle_txt))

        v.findViewById<View>(R.id.cycle_set_layout)!!.performClick()
        pick(1)
        val week = ShadowDialog.getLatestDialog()
        idle(100)
        val days = week.findViewById<RecyclerView>(R.id.recyclerView)
        // Tapping day rows 1 and 2 turns Tue on and Wed off, giving 0b1000011.
        for (i in intArrayOf(1, 2)) days.getChildAt(i).performClick()
        week.findViewById<View>(R.id.btn_ok).performClick()
        idle(2000)
        assertEquals(4, pump.hold()[12])
        assertEquals(0b1000011, pump.hold()[13])
        assertEquals("Week Mon、Tue、Sun", text(v, R.id.cycle_txt))

        v.findViewById<View>(R.id.cycle_set_layout)!!.performClick()
        // Option 0 switches to a day interval, and its third choice writes 3 to hold[12].
        pick(0)
        pick(2)
        idle(2000)
        assertEquals(3, pump.hold()[12])
        assertEquals("Every three days", text(v, R.id.cycle_txt))
    }
}
