/*
 * Robolectric tests for the launch path, from the welcome screen through the zh-only consent
 * dialog, the permission request and the timed guide to the device list. They also cover the
 * list's grouping, its empty state, pull to refresh, the back hint, and the help pages in both
 * locales. The helpers build activities with setup(), move the main looper's clock by a given
 * number of milliseconds, and read started screens from the shadow's queue in order. Device rows
 * are written straight into the greenDAO session.
 */
package com.sysato.zhiguanbao

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.database.DeviceInfoModel
import com.sysato.zhiguanbao.ui.activity.GuideActivity
import com.sysato.zhiguanbao.ui.activity.MainActivity
import com.sysato.zhiguanbao.ui.activity.TutorialListActivity
import com.sysato.zhiguanbao.ui.activity.UserProtocolActivity
import com.sysato.zhiguanbao.ui.activity.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartAndListTest {
    /**
     * idleFor moves the paused main looper's clock forward and runs every task that falls due in
     * that time, so the screens' delays can be tested to the millisecond.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun <T : Activity> open(c: Class<T>, i: Intent? = null): T =
        Robolectric.buildActivity(c, i ?: Intent(RuntimeEnvironment.getApplication(), c)).setup().get()

    /**
     * getNextStartedActivity removes the intent it returns. Each start is therefore reported once,
     * and later calls give null until another screen starts.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id)!!.text.toString()

    /**
     * Inserts one row per argument, in order. Argument i gets the name P<i>, the serial DP0000<i>,
     * a MAC ending in 0<i>, and the argument itself as its group, null included. For example,
     * store("Tank", null) makes P0 in Tank and P1 with no group.
     */
    private fun store(vararg groups: String?) = groups.forEachIndexed { i, g ->
        MyApplication.daoSession.deviceInfoModelDao.insert(DeviceInfoModel(null, "P$i", g, "DP0000$i", "C4:7F:51:00:00:0$i", 1, ""))
    }

    /** Group headers and device names as the list shows them (children only under expanded groups). */
    private fun listed(a: MainActivity): List<String> {
        val lv = a.findViewById<ExpandableListView>(R.id.expand_listview)!!
        val ad = lv.expandableListAdapter
        // Each header view is built fresh, with isExpanded set to true and no view to reuse, so
        // its text comes from the adapter alone.
        return (0 until ad.groupCount).flatMap { g ->
            listOf(text(ad.getGroupView(g, true, null, lv), R.id.group_name)) +
                if (!lv.isGroupExpanded(g)) emptyList()
                else (0 until ad.getChildrenCount(g)).map { text(ad.getChildView(g, it, false, null, lv), R.id.device_name_txt) }
        }
    }

    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id)!!.isShown

    /** Walks the guide's pages on their timer and returns the screen it then starts. */
    private fun throughGuide(i: Intent): String? {
        val guide = open(GuideActivity::class.java, i)
        val pager = guide.findViewById<ViewPager>(R.id.viewpager)!!
        assertEquals(3, pager.adapter!!.count)
        val pages = mutableListOf(pager.currentItem)
        // Timing of the pages: page 0 at the start, page 1 after 2000 ms and page 2 after 1200 ms
        // more. Nothing has started at 3200 ms, and the next screen starts only after another 1200
        // ms, at 4400 ms.
        repeat(2) { idle(if (it == 0) 2000 else 1200); pages += pager.currentItem }
        assertNull(next(guide))
        idle(1200)
        assertEquals(listOf(0, 1, 2), pages)
        return next(guide)
    }

    @Test
    fun firstLaunchShowsGuideThenListLaterLaunchesGoToList() {
        val first = open(WelcomeActivity::class.java)
        // With the default locale no consent dialog appears, and the welcome screen goes on to the
        // guide.
        assertNull(ShadowDialog.getLatestDialog())
        val guide = shadowOf(first).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, guide.component!!.className)
        assertTrue(first.isFinishing)
        assertEquals(MainActivity::class.java.name, throughGuide(guide))
        // Once the guide has run, a new welcome screen starts the list directly.
        assertEquals(MainActivity::class.java.name, next(open(WelcomeActivity::class.java)))
    }

    @Test
    @Config(qualifiers = "zh")
    fun zhLaunchAsksConsentDeclineEndsAppAcceptAsksPermissions() {
        val declined = open(WelcomeActivity::class.java)
        var dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(text(dialog.window!!.decorView, R.id.tv_privacy).contains("《滴灌泵隐私政策》"))
        dialog.findViewById<View>(R.id.tv_later).performClick()
        assertTrue(declined.isFinishing)
        // Declining finishes the screen and kills the app's process, which the shadow records.
        // 2000 ms later, still no screen has been started.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        idle(2000)
        assertNull(next(declined))

        val welcome = open(WelcomeActivity::class.java)
        dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertFalse(dialog.isShowing)
        idle(1499)
        // The permission request comes exactly 1500 ms after agreeing: it is absent at 1499 ms and
        // present one millisecond later.
        assertNull(shadowOf(welcome).lastRequestedPermission)
        idle(1)
        val perms = shadowOf(welcome).lastRequestedPermission.requestedPermissions
        assertEquals(listOf(Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION), perms.toList())
        // Robolectric only records permission requests, so the grant for all three permissions is
        // delivered by hand here. The guide then follows.
        welcome.onRequestPermissionsResult(0, perms, IntArray(3) { PackageManager.PERMISSION_GRANTED })
        assertEquals(GuideActivity::class.java.name, next(welcome))

        // consent is remembered: the next launch goes straight to the list
        val again = open(WelcomeActivity::class.java)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(MainActivity::class.java.name, next(again))
    }

    @Test
    fun leavingTheGuideBeforeItsTimerOpensNoList() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup()
        // The guide gets a back press and is destroyed well before its 4400 ms timer. 5000 ms
        // later, nothing has been started.
        guide.get().onBackPressed()
        guide.pause().stop().destroy()
        idle(5000)
        assertNull(next(guide.get()))
    }

    @Test
    fun longPressOnADeviceDoesNotOpenIt() {
        Device.pump()
        Device.store("Balcony", "")
        val main = open(MainActivity::class.java)
        val row = main.findViewById<View>(R.id.expand_listview)!!.findViewById<View>(R.id.layout)!!
        val t = SystemClock.uptimeMillis()
        // Holding for 1000 ms between down and up at the same point makes this a long press.
        // Neither the press nor the following 2000 ms opens the device screen.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        idle(1000)
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5f, 5f, 0))
        idle(2000)
        assertNull(next(main))
    }

    @Test
    fun deviceListEmptyStateThenPullReloadsAndBackShowsExitHint() {
        val main = open(MainActivity::class.java)
        assertTrue(shown(main, R.id.no_device_layout))
        assertTrue(shown(main, R.id.add_device_hint))
        assertEquals(emptyList<String>(), listed(main))

        // This row is added after the list has loaded, so the assertions after the pull check that
        // a refresh reads the store again.
        store("")
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
        val t = SystemClock.uptimeMillis()
        // A drag from y 10 through 60 to 300 before release, with every event stamped at time t,
        // goes far enough to start SmartRefreshLayout's refresh.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f,
                MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f))
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
        assertTrue(shown(main, R.id.have_device_layout))
        assertFalse(shown(main, R.id.no_device_layout))
        // A row with an empty group goes under Default group, and the header shows the count after
        // two spaces.
        assertEquals("Default group  (1)", listed(main)[0])
        assertTrue(refresh.isRefreshing)
        // The list has already reloaded while the refresh indicator is still running. The
        // indicator stops within 1500 ms.
        idle(1500)
        assertFalse(refresh.isRefreshing)

        // A first back press only shows the exit hint and leaves the screen open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
    }

    @Test
    fun devicesGroupedByNameWithUngroupedFirst() {
        store("Tank", null, "Yard", "", "Tank")
        val main = open(MainActivity::class.java)
        assertFalse(shown(main, R.id.add_device_hint))
        assertFalse(shown(main, R.id.no_device_layout))
        // Both null and empty groups land in Default group, which comes first. Every group is
        // expanded, and here its members appear in insertion order.
        assertEquals(listOf("Default group  (2)", "P1", "P3", "Tank  (2)", "P0", "P4", "Yard  (1)", "P2"), listed(main))
    }

    @Test
    fun helpOpensAgreementAndPrivacyPagesInTheLocaleLanguage() {
        fun pages(): List<String> {
            val main = open(MainActivity::class.java)
            main.findViewById<View>(R.id.iv_help)!!.performClick()
            val help = open(TutorialListActivity::class.java, shadowOf(main).nextStartedActivity)
            // Each help row opens a UserProtocolActivity. Its toolbar title is collected, along
            // with the file name at the end of the WebView's last URL, so the test does not depend
            // on the URL's base.
            return listOf(R.id.rl_user_protocol, R.id.rl_privacy_policy).flatMap {
                help.findViewById<View>(it)!!.performClick()
                val page = open(UserProtocolActivity::class.java, shadowOf(help).nextStartedActivity)
                listOf(text(page.window.decorView, R.id.toolbar_title),
                    shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.substringAfterLast('/'))
            }
        }
        assertEquals(listOf("User Agreement", "Dripping_Pump_User_Use_Agreement.html",
            "Privacy Policy", "DrippingPumpPrivacyPolicy.html"), pages())
        // setQualifiers changes resources for activities created afterwards. pages() builds fresh
        // activities, so the second run sees the Chinese titles and files.
        RuntimeEnvironment.setQualifiers("zh")
        assertEquals(listOf("用户使用协议", "Dripping_Pump_User_Use_Agreement_Chinese.html",
            "隐私政策", "DrippingPumpPrivacyPolicyChinese.html"), pages())
    }
}
