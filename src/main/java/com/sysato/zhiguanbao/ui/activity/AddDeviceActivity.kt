/*
 * Scans for Bluetooth LE devices that advertise one service UUID and shows the scan's progress.
 * AddDevicePresenter runs the scan and reports back through the View methods here: hint text,
 * ripple visibility, counts, an empty result and success. isDestory is shared between the exit
 * paths, which set it, and the deferred or late UI callbacks, which check it before touching
 * views. The scan rule must be registered with BleManager before startScan is called.
 */
package com.sysato.zhiguanbao.ui.activity

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewTreeObserver
import com.clj.fastble.BleManager
import com.clj.fastble.scan.BleScanRuleConfig
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BaseActivity
import com.sysato.zhiguanbao.mvp.contract.AddDeviceContract
import com.sysato.zhiguanbao.mvp.presenter.AddDevicePresenter
import com.sysato.zhiguanbao.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_add_device.*
import java.util.UUID

//扫描设备，这些设备在此处可供连接
class AddDeviceActivity : BaseActivity(), AddDeviceContract.View ,View.OnClickListener{
    val mPresenter: AddDevicePresenter by lazy {
        AddDevicePresenter()
    }
    /**
     * Assigned in initView and again in intiData, so it is set before anything reads it.
     */
    lateinit var uuids: Array<UUID>
    internal var PERMISSIONS_GROUP: Array<String>? = null // 请求危险权限组
    /**
     * Set by addSuccess, onDestroy and back press; checked by the pre-draw listeners and
     * setSearchNull.
     */
    internal var isDestory: Boolean = false

    /**
     * Order matters: the scan rule is set and the view attached before startScan, so presenter
     * callbacks have a view to reach. When Bluetooth is off, only enabling is requested and no
     * scan starts; the user must tap img_scan afterwards.
     */
    override fun initView() {
        setTranslucentStatus(true)
        StatusBarLightMode(this)
        initMainToolBar(getString(R.string.bluetooth_add))
        mPresenter.init()
        uuids= arrayOf(UUID.fromString("0002-0000-1000-8000-00805f9b34fb"))
        var scanRuleConfig: BleScanRuleConfig = BleScanRuleConfig.Builder()
                .setServiceUuids(uuids)     //设置服务的uuid
                .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
        mPresenter.attachView(this)
        add_hint_txt.text=""
        // Re-registers the same single-UUID scan rule, hides the ripple and wires the click
        // listener.
        intiData()
        val bleManager = BleManager.getInstance()!!
        if (bleManager.isBlueEnable) {
            mPresenter.startScan() //开启搜索
        } else {
            BleManager.getInstance().enableBluetooth()
            add_hint_txt.text=""
        }
    }

    private fun intiData() {
        spreadView.setVisibility(View.INVISIBLE)
        uuids= arrayOf(UUID.fromString("0002-0000-1000-8000-00805f9b34fb"))
        var scanRuleConfig: BleScanRuleConfig = BleScanRuleConfig.Builder()
                .setServiceUuids(uuids)     //设置服务的uuid
                .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)
        img_scan.setOnClickListener(this)
    }

    /**
     * isDestory is set before finish so pending pre-draw listeners skip spreadView.
     */
    override fun addSuccess() {
        setResult(Activity.RESULT_OK)
        isDestory=true
        finish()
    }

    override fun setrippleState(visible: Int) {
        // The visibility is applied once, at the next draw, rather than right away. Returning true
        // lets that draw go ahead.
        img_scan.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                img_scan.viewTreeObserver.removeOnPreDrawListener(this)
                // The draw can happen after the activity began closing, so the flag check skips
                // the update then.
                if (!isDestory) {
                    spreadView.setVisibility(visible)
                }

                return true
            }
        })
    }

    override fun setHintText(content: String,color:Int) {
        // Posted to the UI thread, so the presenter may call this from a scan callback thread.
        runOnUiThread(Runnable {
            add_hint_txt.setTextColor(color)
            add_hint_txt.text=content
        })
    }


    override fun setScanOn(searchNum: Int, addedNum: Int) {

        add_hint_txt.setTextColor(Color.parseColor("#333333"))
        // With searchNum 3 and addedNum 1 this reads has_been_scanned + "(3)" + device + ",1" +
        // have_added.
        add_hint_txt.text=getString(R.string.has_been_scanned)+"("+searchNum+")"+getString(R.string.device)+","+addedNum+getString(R.string.have_added)
    }

    override fun onDestroy() {
        // Set before teardown so callbacks arriving during destruction leave the views alone.
        isDestory=true
        super.onDestroy()
        BleManager.getInstance().disconnectAllDevice()
    }

    override fun setSearchNull() {
        // A late empty-scan callback after leaving would otherwise show a toast over another
        // screen.
        if (isDestory) return
        ToastUtil.show(MyApplication.context.getString(R.string.not_have_other_device))
        add_hint_txt.setTextColor(Color.parseColor("#888888"))
        add_hint_txt.text=getString(R.string.not_searh_other_device)
        img_scan.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                img_scan.viewTreeObserver.removeOnPreDrawListener(this)
                if (!isDestory && spreadView != null) {
                    spreadView.setVisibility(View.INVISIBLE)
                }
                return true
            }
        })
    }

    override fun getLayout(): Int = R.layout.activity_add_device
    /**
     * Repeats the initView check: it clears the hint and rescans if Bluetooth is on, otherwise it
     * only requests enabling.
     */
    override fun onClick(v: View?) {
        val bleManager = BleManager.getInstance()!!
        if (bleManager.isBlueEnable) {
            add_hint_txt.text=""
            mPresenter.startScan()
        } else {
            BleManager.getInstance().enableBluetooth()
        }
    }

    override fun showProgressDialog(mils: Int) {
        showProgressDialog()
        // The same dialog is handed to dismissDelayDialog with mils.
        dismissDelayDialog(mils)
    }

    override fun dissmissDialog() {
        dismissProgressDialog()
    }

    override fun onBackPressedSupport() {
        // Marked before super so callbacks during the exit skip UI updates.
        isDestory=true
        super.onBackPressedSupport()
    }
}
