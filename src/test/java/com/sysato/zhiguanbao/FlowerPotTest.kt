/*
 * Drives the flower pot tab of the detail screen through its UI. Pots are stored in the DAO under
 * the pump's serial key, and the pump is opened with 100 + 50 = 150 ml planned a day. Changes go
 * through the edit screen, whose result is handed back to the detail screen by hand. Each pot's
 * volume is its arrows times the daily total divided by all arrows. Container edits are written to
 * hold[9] and hold[10]. Tests check the tab's texts, the stored rows and the pump registers.
 */
package com.sysato.zhiguanbao

import com.sysato.zhiguanbao.Device.toast
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.sysato.zhiguanbao.Device.idle
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.database.FlowerPot
import com.sysato.zhiguanbao.ui.activity.DeviceDeatilActivity
import com.sysato.zhiguanbao.ui.activity.EditFlowerPotActivity
import com.sysato.zhiguanbao.view.RxDialogEditSureCancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.pump.Pump

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone-sized screen: on the default one the pot grid gets no height
class FlowerPotTest {
    /**
     * This refusal shows in a dialog whenever a change would push the summed arrows of all pots
     * past 12.
     */
    private val limit = "All pots together can have at most 12 drip arrows"
    /**
     * The DAO is read through a getter, so each call takes it from the application's session at
     * that moment.
     */
    private val dao get() = MyApplication.daoSession.flowerPotDao

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id)!!.text.toString()
    private fun text(a: Activity, id: Int) = text(a.window.decorView, id)
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString()
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id)!!.performClick()
    /**
     * Each stored pot becomes "serial name arrows", in the DAO's load order, so the whole table
     * can be compared in one assertion.
     */
    private fun pots() = dao.loadAll().map { "${it.snKey} ${it.name} ${it.djNum}" }

    /** Stores pots for the pump's serial key, then opens the pump with 100 + 50 ml a day planned and auto on. */
    private fun open(vararg pots: Pair<String, Int>): Pair<Pump, DeviceDeatilActivity> {
        // The id is null and the serial key is "DP12345", the sn that Device.store gives the
        // stored pump, so these pots belong to it.
        pots.forEach { dao.insert(FlowerPot(null, "DP12345", it.first, it.second, 0f)) }
        return Device.open { it.hold()[11] = 1; it.hold()[25] = 100; it.hold()[26] = 50 }
    }

    /**
     * findViewHolderForAdapterPosition returns null for a tile that is not laid out, and the !!
     * turns that into a test failure.
     */
    private fun tile(d: Activity, i: Int) = d.findViewById<RecyclerView>(R.id.mRecyclerView)!!.findViewHolderForAdapterPosition(i)!!.itemView

    /** Taps pot tile [i] (the last one adds) and returns the edit screen the tab starts for its result. */
    private fun edit(d: Activity, i: Int): Pair<Intent, EditFlowerPotActivity> {
        tile(d, i).findViewById<View>(R.id.layout).performClick()
        val intent = shadowOf(d).nextStartedActivity
        return intent to Robolectric.buildActivity(EditFlowerPotActivity::class.java, intent).setup().get()
    }

    private fun back(d: Activity, e: Pair<Intent, EditFlowerPotActivity>) {
        // The edit screen must have finished itself. Its result code and intent are passed to the
        // detail screen by hand because the two activities were built separately, and the short
        // idle lets the tab refresh.
        assertTrue(e.second.isFinishing)
        shadowOf(d).receiveResult(e.first, shadowOf(e.second).resultCode, shadowOf(e.second).resultIntent)
        idle(100)
    }

    private fun remark(e: Activity, name: String) {
        click(e, R.id.remark_layout)
        // The remark tap opens an edit-text dialog; its confirm button saves the typed name.
        val dialog = ShadowDialog.getLatestDialog() as RxDialogEditSureCancel
        dialog.editText!!.setText(name)
        dialog.sureView!!.performClick()
    }

    /** Picks [n] arrows on the picker and submits. */
    private fun arrows(e: Activity, n: Int) {
        click(e, R.id.dj_set_layout)
        // The dialog's root holds a title row at child 0, whose third child submits, and the
        // picker row at child 1. The picker is zero-based, so n arrows is value n - 1.
        val root = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        ((root.getChildAt(1) as ViewGroup).getChildAt(0) as NumberPicker).value = n - 1
        (root.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
    }

    private fun setContainer(d: Activity): RxDialogEditSureCancel {
        click(d, R.id.liquid_framelayout)
        return ShadowDialog.getLatestDialog() as RxDialogEditSureCancel
    }

    /**
     * The DP99999 pot must be ignored. With Rose 2 and Lily 1 there are 3 arrows, 150 / 3 = 50.0
     * ml each, Rose gets 2 × 50 = 100 ml, and the remaining days are 600 / 150 = 4.
     */
    @Test
    fun tabShowsRegistersAndThisPumpsPotsAndSetsTheContainerVolume() {
        dao.insert(FlowerPot(null, "DP99999", "Other", 4, 0f))
        val (pump, d) = open("Rose" to 2, "Lily" to 1)
        val ids = intArrayOf(R.id.container_volume_txt, R.id.remain_volume_txt, R.id.day_all_drip_value_txt, R.id.remain_time_txt,
            R.id.my_flowerport_num_txt, R.id.total_arrow_num_txt, R.id.sinlge_arrow_volume_txt)
        assertEquals(listOf("1000", "600", "150", "4", "My flower pots (2)", "3", "50.0ml"), ids.map { text(d, it) })
        assertEquals(listOf("Rose 100.0ml 2", "Lily 50.0ml 1"), (0..1).map { i ->
            listOf(R.id.flower_pot_name, R.id.single_add_volume_txt, R.id.single_arrow_num_txt).joinToString(" ") { text(tile(d, i), it) } })
        val dialog = setContainer(d)
        dialog.editText!!.setText("800")
        dialog.sureView!!.performClick()
        // Writing 800 puts it in both the container and the remaining volume registers, and the
        // remaining days become 800 / 150 = 5 after rounding down.
        idle(2000)
        assertEquals(listOf(800, 800), listOf(pump.hold()[9], pump.hold()[10]))
        assertEquals(listOf("800", "800", "5"), ids.take(4).minus(R.id.day_all_drip_value_txt).map { text(d, it) })
        assertEquals("Saved", toast())
    }

    /**
     * Tile 2 is the add tile after the two pots. After Tulip 4 is added, Rose is set to 5 and Lily
     * is deleted, 9 arrows share 150 ml: 16.7 ml each, and Tulip gets 4 × 16.7 = 66.8.
     */
    @Test
    fun addEditAndDeleteAPot() {
        val (_, d) = open("Rose" to 2, "Lily" to 1)
        val add = edit(d, 2)
        remark(add.second, "Tulip")
        arrows(add.second, 4)
        click(add.second, R.id.save_txt)
        back(d, add)
        val rose = edit(d, 0)
        arrows(rose.second, 5)
        click(rose.second, R.id.save_txt)
        back(d, rose)
        val lily = edit(d, 1)
        click(lily.second, R.id.delete_flowerpot_btn)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        back(d, lily)
        assertEquals(listOf("DP12345 Rose 5", "DP12345 Tulip 4"), pots())
        assertEquals(listOf("My flower pots (2)", "9", "16.7ml"),
            listOf(R.id.my_flowerport_num_txt, R.id.total_arrow_num_txt, R.id.sinlge_arrow_volume_txt).map { text(d, it) })
        assertEquals("Tulip 66.8ml", text(tile(d, 1), R.id.flower_pot_name) + " " + text(tile(d, 1), R.id.single_add_volume_txt))
        // Tulip was saved while 3 arrows shared 150 ml (4 × 50 = 200). Rose was saved while 7 did
        // (5 × 150 / 7 ≈ 107). Neither stored value is updated by later edits.
        assertEquals(listOf(107f, 200f), dao.loadAll().map { it.djVolume }) // the pot's total at the single volume of the time
    }

    /**
     * Each bad entry gets its own toast, the dialog stays open and hold[9] keeps 1000. 65535, the
     * largest 16-bit register value, is accepted.
     */
    @Test
    fun containerVolumeMustBeFrom1To65535() {
        val (pump, d) = open()
        val dialog = setContainer(d)
        for ((value, refusal) in listOf("" to "Please enter a value", "0" to "The value cannot be 0",
                "65536" to "The value cannot be greater than 65535")) {
            dialog.editText!!.setText(value)
            dialog.sureView!!.performClick()
            assertEquals(refusal, toast())
        }
        idle(2000)
        assertTrue(dialog.isShowing)
        assertEquals(1000, pump.hold()[9])
        dialog.editText!!.setText("65535")
        dialog.sureView!!.performClick()
        idle(2000)
        assertEquals(65535, pump.hold()[9])
    }

    /**
     * Rose 7 + Lily 4 = 11 arrows. Raising Rose to 9 (13 in all) is refused and her count stays 7,
     * while 8 (12 in all) is accepted. A new pot saved without picking arrows is then refused, the
     * add screen stays open and the table is unchanged.
     */
    @Test
    fun allPotsTogetherHoldAtMost12Arrows() {
        val (_, d) = open("Rose" to 7, "Lily" to 4)
        val rose = edit(d, 0)
        arrows(rose.second, 9)
        assertEquals(limit, dialogText())
        assertEquals("7", text(rose.second, R.id.dj_num_txt))
        arrows(rose.second, 8)
        assertEquals("8", text(rose.second, R.id.dj_num_txt))
        click(rose.second, R.id.save_txt)
        back(d, rose)
        val add = edit(d, 2).second
        remark(add, "Tulip")
        click(add, R.id.save_txt)
        assertEquals(limit, dialogText())
        assertFalse(add.isFinishing)
        assertEquals(listOf("DP12345 Rose 8", "DP12345 Lily 4"), pots())
    }
}
