/*
 * Android helpers for locale lookup, dp-to-px conversion, app-op checks, opening permission
 * settings and a weighted character count. The two op checks both reach AppOpsManager.checkOp by
 * reflection, passing op 24, the calling uid and the package name. checkOp accepts MODE_ALLOWED or
 * MODE_DEFAULT, while checkAlertWindowsPermission accepts only MODE_ALLOWED, and both return false
 * on any exception. openSetting works on its own and reports back through request code 11 or 12 to
 * the calling Activity's onActivityResult.
 */
package com.sysato.zhiguanbao.utils

import android.annotation.TargetApi
import android.app.Activity
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.provider.Settings
import android.util.Log

import com.sysato.zhiguanbao.app.MyApplication

object AppUtil {
    /**
     * 获取当前语言
     */
    val currentLanguage: String
        get() {
            // Uses the application context's configuration, and language is the lowercase ISO
            // code, for example "zh" or "en".
            val resources = MyApplication.getContext().resources
            val config = resources.configuration
            val locale = config.locale
            return locale.language
        }

    /**
     * 判断是否有第三方权限
     * Android4.4以上检测悬浮窗权限
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun isFloatWindowOpAllowed(context: Context): Boolean {
        // On API 19 and above this delegates to checkOp with op 24; on older releases it tests bit
        // 27 of the application flags and is true only when that bit is set.
        return if (Build.VERSION.SDK_INT >= 19) {
            checkOp(context, 24)
        } else {
            context.applicationInfo.flags and (1 shl 27) == 1 shl 27
        }
    }

    /**
     * dp转px
     */
    fun dp2px(context: Context, dpValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28 px rather than 27.
        return (dpValue.toFloat() * scale + 0.5f).toInt()
    }

    /**
     * 通过反射调用 AppOpsManager.checkOp 检查权限，允许或默认时返回 true
     */
    @TargetApi(19)
    fun checkOp(context: Context, op: Int): Boolean {
        if (Build.VERSION.SDK_INT >= 19) {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            try {
                Class.forName(manager.javaClass.name)
                val clazz = manager.javaClass
                // getDeclaredMethod looks only at methods declared on the runtime class itself; if
                // it finds none, NoSuchMethodException is thrown and the catch below turns it into
                // false.
                val method = clazz.getDeclaredMethod(
                    "checkOp",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java
                )
                // Binder.getCallingUid returns this process's own uid when no incoming IPC call is
                // being handled.
                val property =
                    method.invoke(manager, op, Binder.getCallingUid(), context.packageName) as Int
                Log.e("rock", " property: $property")
                // Here MODE_DEFAULT counts as granted, unlike in checkAlertWindowsPermission.
                return if (AppOpsManager.MODE_ALLOWED == property || AppOpsManager.MODE_DEFAULT == property) {
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.i("rock", "ERROR:$e")
            }
        } else {
            Log.e("rock", "Below API 19 cannot invoke!")
        }
        // Reached after any exception or below API 19.
        return false
    }

    /**
     * 打开权限设置
     */
    fun openSetting(context: Activity) {
        try {
            // The named activity is tried first with request code 11; if it is absent,
            // ActivityNotFoundException opens the standard app-details screen with code 12
            // instead, so the caller can tell which screen returned.
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            intent.setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
            )
            intent.putExtra("extra_pkgname", context.packageName)
            context.startActivityForResult(intent, 11)
            Log.e("rock", "启动小米悬浮窗设置界面")
        } catch (e: ActivityNotFoundException) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package scheme plus this package name selects this app's own details page.
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivityForResult(intent, 12)
            Log.e("rock", "启动悬浮窗界面")
        }
    }

    /**
     * 判断是否开启悬浮窗
     */
    fun checkAlertWindowsPermission(context: Context): Boolean {
        try {
            // A null service gives false straight away.
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) ?: return false
            val managerClass: Class<*> = manager.javaClass
            val parameterTypes: Array<Class<*>?> = arrayOfNulls(3)
            parameterTypes[0] = Integer.TYPE
            parameterTypes[1] = Integer.TYPE
            parameterTypes[2] = String::class.java
            // getMethod also finds inherited public methods and throws when none matches, so
            // failure ends in the catch and yields false.
            val method = managerClass.getMethod("checkOp", *parameterTypes)
            return if (method == null) false else {
                val args: Array<Any?> = arrayOfNulls(3)
                args[0] = 24
                args[1] = Binder.getCallingUid()
                args[2] = context.packageName
                val mode = method.invoke(manager, *args) as Int
                // Only MODE_ALLOWED counts; MODE_DEFAULT, MODE_IGNORED and any other mode give
                // false.
                mode == AppOpsManager.MODE_ALLOWED
            }
        } catch (e: Exception) {
        }
        return false
    }

    //获取字符数
    fun getWordCount(s: String): Int {
        // Code points 0 to 255 count as one and all others as two, so "ab中" gives 1 + 1 + 2 = 4.
        var length = 0
        for (i in 0 until s.length) {
            val ascii = s.codePointAt(i)
            if (ascii in 0..255) {
                length++
            } else {
                length += 2
            }
        }
        return length
    }

}
