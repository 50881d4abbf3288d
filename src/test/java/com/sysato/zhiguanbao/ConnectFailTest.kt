/*
 * Checks what happens when a stored pump cannot be found: the switched-on stub pump has a
 * different MAC from the stored entry, so tapping the entry reaches no device.
 */
package com.sysato.zhiguanbao

import com.sysato.zhiguanbao.Device.toast
import com.sysato.zhiguanbao.Device.idle
import com.sysato.zhiguanbao.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConnectFailTest {

    @Test
    fun openingAPumpThatIsNotThereToastsNotFoundAfterTheTimeOut() {
        Device.pump()
        Device.store("Shed", "", mac = "C4:7F:51:00:00:01")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.toNext(0, 0)
        // The not-found toast must not show by 9 s but must show by 10.5 s, and the detail screen
        // must never start.
        idle(9000)
        assertNotEquals("Device not found", toast())
        idle(1500)
        assertEquals("Device not found", toast())
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
