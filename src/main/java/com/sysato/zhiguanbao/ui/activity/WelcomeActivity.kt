/*
 * Acts as the launch screen and decides where the app goes next. For Chinese-language systems,
 * while the "privacy" preference reads true (the default), it first shows the privacy dialog;
 * declining ends the process, and accepting waits 1.5 seconds, then checks or requests Bluetooth
 * and location permissions. Every path that leaves this screen goes through toNextActivity, which
 * reads and updates the start status in shared preferences.
 */
package com.sysato.zhiguanbao.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Process
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.base.BaseActivity
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.SharePreferenceUtil
import com.sysato.zhiguanbao.view.PrivacyPolicyDialog
import pub.devrel.easypermissions.EasyPermissions

class WelcomeActivity : BaseActivity(),EasyPermissions.PermissionCallbacks{
    override fun getLayout(): Int = R.layout.activity_welcome

    var mActivity: Activity? = null
    internal var spUtil: SharePreferenceUtil? = null
    override fun initView() {
        mActivity = this
        spUtil = SharePreferenceUtil(this, Constants.SP_NAME)
        var locale = resources.configuration.locale
        val language: String = locale.getLanguage()
        // The default of true means a first run with no stored value still shows the dialog.
        val toMain = spUtil!!.getBoolean("privacy", true)

        // The language check uses contains, so any language code holding "zh" qualifies; otherwise
        // the dialog and the permission request are skipped entirely.
        if (toMain&&language.contains("zh")) {
            val dialog = PrivacyPolicyDialog(mActivity!!)
            dialog.show()
            dialog.setOnLater(object : PrivacyPolicyDialog.OnLaterListener {
                override fun onBack() {
                    // Finishing alone would leave the process running, so the process is also
                    // killed to exit the app completely.
                    finish()
                    Process.killProcess(Process.myPid())
                }

                override fun sure() {
                    Handler().postDelayed(Runnable {
                        val perms = arrayOf(
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        if (EasyPermissions.hasPermissions(this@WelcomeActivity, *perms)) {
                            toNextActivity()
                        } else {
                            // Request code 0 is passed back to the permission callbacks below.
                            EasyPermissions.requestPermissions(
                                this@WelcomeActivity, getString(R.string.open_permission),
                                R.string.sure, R.string.cancel, 0, *perms
                            )
                        }
                    }, 1500)
                }
            })
        } else {
            toNextActivity()
        }

    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        toNextActivity()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        toNextActivity()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }

    /**
     * A start status of 0 marks the first launch: it is set to 1 before opening the guide, so
     * later launches go straight to the main screen. The welcome screen is finished in both cases,
     * so Back does not return to it.
     */
    fun toNextActivity() {
        val intent = Intent()
        if (spUtil!!.startStatus == 0) {
            spUtil!!.startStatus = 1
            intent.setClass(this, GuideActivity::class.java)
        } else {//直接进入主页面
            intent.setClass(this, MainActivity::class.java)
        }
        startActivity(intent)
        finish()
    }
}
