/*
 * Drives the device list, add-device and change-group screens through Robolectric as a user would,
 * with BLE pumps simulated by Pump. The tests then check the resulting toasts, hint texts and
 * database rows. Helpers find views by their shown text, climb to the view that handles clicks,
 * and open the latest dialog or the started activity in turn. settle advances the main looper's
 * clock, so delayed work such as scans and timeouts runs. Each test stores its starting devices
 * directly through the DAO before it opens the main screen.
 */
package com.sysato.zhiguanbao

import com.sysato.zhiguanbao.Device.toast
import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.database.DeviceInfoModel
import com.sysato.zhiguanbao.ui.activity.AddDeviceActivity
import com.sysato.zhiguanbao.ui.activity.MainActivity
import com.sysato.zhiguanbao.ui.activity.RemoveGroupActivity
import com.sysato.zhiguanbao.view.RxDialogEditSureCancel
import com.sysato.zhiguanbao.view.RxDialogSureCancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.pump.Pump
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddAndEditDeviceTest {
    /**
     * A getter rather than a stored value, so each use reads the session that MyApplication
     * created for the current test's application.
     */
    private val dao get() = MyApplication.daoSession.deviceInfoModelDao
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val mac1 = "AA:00:00:00:00:01"
    private val mac2 = "AA:00:00:00:00:02"

    /**
     * Clears Pump.ALL before every test, so pumps switched on in one test are not found in the
     * next.
     */
    @Before
    fun reset() = Pump.ALL.clear()

    private fun settle(ms: Long = 100) = looper.idleFor(Duration.ofMillis(ms))

    /**
     * Stores a device with a null id so that the DAO assigns the key, with ver 0 and an empty
     * rssi.
     */
    private fun device(name: String, sn: String, mac: String, group: String) =
        dao.insert(DeviceInfoModel(null, name, group, sn, mac, 0, ""))


    /** Texts of the shown text views under [v], in screen order. */
    private fun texts(v: View): List<String> = when {
        // Hidden views and everything under them are skipped, so the lists compare only what is on
        // screen.
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Taps the text as the user would: the nearest view that listens for clicks. */
    private fun click(root: View, text: String) {
        // Starts from the first view, depth first, whose text matches exactly, then climbs through
        // parents until one has a click listener. This is how a tap on a row's label reaches the
        // row itself.
        var v = find(root, text)!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        settle()
    }

    private fun dialogView() = ShadowDialog.getLatestDialog().window!!.decorView

    private fun openMain() = Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() }

    private fun list(main: MainActivity) = texts(main.findViewById(R.id.have_device_layout)!!)

    /**
     * Pausing and resuming replays a return to the main screen; the list checks after this call
     * expect the list to show the changed rows by then.
     */
    private fun backTo(main: ActivityController<MainActivity>) = main.pause().resume().also { settle() }

    private fun openAddDevice(main: MainActivity): ActivityController<AddDeviceActivity> {
        // Granting the location and Bluetooth admin permissions first lets the add button start
        // AddDeviceActivity instead of asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN)
        main.findViewById<View>(R.id.add_device)!!.performClick()
        // Robolectric records a started activity but does not launch it, so the intent is taken
        // from main and built here.
        return Robolectric.buildActivity(AddDeviceActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    private fun hint(add: AddDeviceActivity) = add.findViewById<TextView>(R.id.add_hint_txt)!!.text.toString()

    /** The list item's "..." and then one entry of its menu. */
    private fun menu(main: MainActivity, name: String, entry: String) {
        var row = find(main.findViewById(R.id.expand_listview)!!, name)!!
        // Climbs from the name label to its row, whose id is R.id.layout, so the menu button of
        // that row is clicked and not another one.
        while (row.id != R.id.layout) row = row.parent as View
        row.findViewById<View>(R.id.expand_img)!!.performClick()
        click(dialogView(), entry)
    }

    private fun rename(main: MainActivity, name: String, txt: String): String? {
        menu(main, name, "Rename")
        val d = ShadowDialog.getLatestDialog() as RxDialogEditSureCancel
        d.editText!!.setText(txt)
        d.sureView!!.performClick()
        settle()
        // Returns the latest toast text, which the tests compare with the expected message.
        return toast()
    }

    private fun groups(main: MainActivity, name: String): RemoveGroupActivity {
        menu(main, name, "Change group")
        return Robolectric.buildActivity(RemoveGroupActivity::class.java, shadowOf(main).nextStartedActivity)
                .setup().get().also { settle() }
    }

    private fun newGroup(g: RemoveGroupActivity, name: String): String? {
        click(g.window.decorView, "+ New group")
        val d = ShadowDialog.getLatestDialog() as RxDialogEditSureCancel
        d.editText!!.setText(name)
        d.sureView!!.performClick()
        return toast()
    }

    /**
     * Each row is [name, sn, mac, group], in loadAll order.
     */
    private fun rows() = dao.loadAll().map { listOf(it.name, it.sn, it.mac, it.group) }

    @Test
    fun addsStrongestNewPump() {
        // Three pumps are on and the first is already stored. Of the two new ones, the third is
        // stronger (-40 against -80), so it is the one expected to be added, as DP12345.
        Pump(mac1, "P1", 11111, "DP").apply { rssi = -30 }.switchOn()
        device("Known", "DP11111", mac1, "")
        Pump(mac2, "P2", 22222, "DP").apply { rssi = -80 }.switchOn()
        Pump("AA:00:00:00:00:03", "P3", 12345, "DP").apply { rssi = -40 }.switchOn()
        val main = openMain()
        val add = openAddDevice(main.get()).get()
        // After 5 s the scan reports 3 found and 1 already stored. Another 6 s brings the add to
        // completion, with the screen closing on RESULT_OK.
        settle(5000)
        assertEquals("Scanned (3) device(s),1 already added", hint(add))
        settle(6000)
        assertTrue(add.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        assertEquals("Added", toast())
        assertEquals(listOf(listOf("Known", "DP11111", mac1, ""), listOf("Drip Pump", "DP12345", "AA:00:00:00:00:03", "")), rows())
        backTo(main)
        // Devices with an empty group are listed under Default group with their count, 2 here.
        assertEquals(listOf("Default group  (2)", "Known", "DP11111", "Drip Pump", "DP12345"), list(main.get()))
    }

    @Test
    fun noOtherDeviceWhenPumpAlreadyStored() {
        Pump(mac1, "P1", 12345, "DP").switchOn()
        device("Known", "DP12345", mac1, "")
        val add = openAddDevice(openMain().get()).get()
        // 11 s covers the same 5 s scan and 6 s wait as in the test above, this time ending with
        // nothing new to add.
        settle(11000)
        assertEquals("No new device found", hint(add))
        assertEquals("No other device found", toast())
        assertFalse(add.isFinishing)
        assertEquals(1, dao.loadAll().size)
    }

    @Test
    fun addFailsWhenThePumpNeverAnswers() {
        Pump(mac1, "P1", 11111, "DP").switchOn().silent = true
        val add = openAddDevice(openMain().get()).get()
        // silent keeps the pump from answering. By 22 s the add has failed, the screen stays open
        // and nothing is stored.
        settle(22000)
        assertEquals("Adding failed", hint(add))
        assertEquals("Adding failed", toast())
        assertFalse(add.isFinishing)
        assertEquals(0, dao.loadAll().size)
    }

    @Test
    fun addAsksForEveryPermissionItChecks() {
        val main = openMain().get()
        main.findViewById<View>(R.id.add_device)!!.performClick()
        // The first click, made without permissions, should only request them. Clearing the
        // started activities makes sure any activity it started cannot satisfy the check below.
        shadowOf(main).clearNextStartedActivities()
        // Grants exactly the permissions that were requested, so the second click starts
        // AddDeviceActivity only if that set covers everything the click checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*shadowOf(main).lastRequestedPermission.requestedPermissions)
        main.findViewById<View>(R.id.add_device)!!.performClick()
        assertEquals(AddDeviceActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }

    @Test
    fun renameMoveAndRemoveDevice() {
        device("Pump", "DP12345", mac1, "")
        device("Other", "DP22222", mac2, "Garden")
        val main = openMain()
        // The rename succeeds, and the later steps find the row under its new name, Tank one.
        assertEquals("Saved", rename(main.get(), "Pump", "Tank one"))
        val g = groups(main.get(), "Tank one")
        click(g.window.decorView, "Garden")
        assertTrue(g.isFinishing)
        assertEquals("Moved", toast())
        backTo(main)
        // Moving Tank one into Garden gives that group 2 devices and leaves no device in the
        // default group to list.
        assertEquals(listOf("Garden  (2)", "Tank one", "DP12345", "Other", "DP22222"), list(main.get()))
        menu(main.get(), "Tank one", "Remove device")
        val d = ShadowDialog.getLatestDialog() as RxDialogSureCancel
        // Confirming the remove dialog deletes only that device's row.
        d.sureView.performClick()
        assertEquals("Removed", toast())
        assertEquals(listOf(listOf("Other", "DP22222", mac2, "Garden")), rows())
    }

    @Test
    fun groupChoices() {
        device("Pump", "DP12345", mac1, "")
        device("Other", "DP22222", mac2, "Garden")
        device("Third", "DP33333", "AA:00:00:00:00:03", "Garden")
        val main = openMain()
        var g = groups(main.get(), "Pump")
        // After the title and the new-group entry, the choices list Default group and each
        // distinct group in use.
        assertEquals(listOf("Move to group", "+ New group", "Default group", "Garden"), texts(g.window.decorView))
        click(g.window.decorView, "Default group")
        assertEquals("The device is already in this group", toast())
        // Empty and 1-character names are refused and the screen stays open; Roof, with 4
        // characters, creates the group and moves the device.
        assertEquals("The name cannot be empty", newGroup(g, ""))
        assertEquals("The name needs at least 2 characters", newGroup(g, "R"))
        assertFalse(g.isFinishing)
        assertEquals("Moved", newGroup(g, "Roof"))
        assertTrue(g.isFinishing)
        backTo(main)
        g = groups(main.get(), "Other")
        click(g.window.decorView, "Garden")
        assertEquals("The device is already in this group", toast())
        assertFalse(g.isFinishing)
        click(g.window.decorView, "Default group")
        assertTrue(g.isFinishing)
        // In insert order: Pump moved to Roof, Other moved to the default group (stored as an
        // empty string), and Third still in Garden.
        assertEquals(listOf("Roof", "", "Garden"), dao.loadAll().map { it.group })
    }

    @Test
    fun remarkLengthRule() {
        device("Pump", "DP12345", mac1, "")
        val main = openMain().get()
        var name = "Pump"
        // These cases show how length is counted. 20 a's pass and 21 fail, and 10 中 pass while 10
        // 中 plus one a fail, so each 中 counts as 2 toward the limit of 20. A single 中 already
        // meets the minimum of 2.
        for ((txt, msg) in listOf("" to "The name cannot be empty", "a" to "The name needs at least 2 characters",
                "ab" to "Saved", "a".repeat(20) to "Saved", "a".repeat(21) to "The name can have at most 20 characters",
                "中" to "Saved", "中".repeat(10) + "a" to "The name can have at most 20 characters", "中".repeat(10) to "Saved")) {
            // txt is the assertion message, naming the case that failed.
            assertEquals(txt, msg, rename(main, name, txt))
            if (msg == "Saved") name = txt
            // A refused rename must leave the last saved name in the database.
            assertEquals(txt, name, dao.loadAll()[0].name)
        }
    }
}
