/*
 * Shows the Bluetooth LE devices saved in the local database as an expandable list grouped by
 * their group value, and lets the user add, rename, regroup, delete or open a device. Each
 * onResume disconnects all devices, shows a one-second progress dialog and rebuilds the screen:
 * initData and then initContent, each reloading through getDeviceList. getDeviceList refills
 * groupList in place, and that same list backs the ExpandAdapter. Tapping a device stores its MAC
 * and SN, saves its name in selectNick and asks MainPresenter to connect; the presenter's nextPage
 * call then opens the detail screen once. Pressing Back twice within two seconds ends the process.
 */
package com.sysato.zhiguanbao.ui.activity

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BaseActivity
import com.sysato.zhiguanbao.database.DeviceInfoModel
import com.sysato.zhiguanbao.mvp.contract.MainContract
import com.sysato.zhiguanbao.mvp.presenter.MainPresenter
import com.sysato.zhiguanbao.ui.adapter.ExpandAdapter
import com.sysato.zhiguanbao.utils.AppUtil
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.SharePreferenceUtil
import com.sysato.zhiguanbao.utils.ToastUtil
import com.sysato.zhiguanbao.view.ChoosePickerImgDialog
import com.sysato.zhiguanbao.view.RxDialogEditSureCancel
import com.sysato.zhiguanbao.view.RxDialogSureCancel
import com.orhanobut.logger.Logger
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener

import kotlinx.android.synthetic.main.activity_main.*

import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity(), MainContract.View, ExpandAdapter.ClickResult,
    EasyPermissions.PermissionCallbacks {
    /**
     * Created on first use; initView attaches this activity as its view, and toNext later calls
     * connectDevice on it.
     */
    val mPresenter: MainPresenter by lazy { MainPresenter() }
    /**
     * True during the two seconds after the first Back press; opHandler clears it again.
     */
    internal var exitFlag: Boolean = false

    /**
     * Replaced by a new adapter on every initContent call, so onResume and a successful rename
     * each build a fresh one.
     */
    lateinit var groupAdapter: ExpandAdapter

    /**
     * Stops nextPage from launching a second detail screen before onResume sets this back to
     * false.
     */
    internal var isToNext = false

    /**
     * Set in initView; toNext writes the chosen device's MAC and SN through it.
     */
    lateinit var spUtil: SharePreferenceUtil

    /**
     * Flat list of stored devices; getDeviceList replaces it with the result of loadAll rather
     * than refilling it.
     */
    internal var deviceinfoList = mutableListOf<DeviceInfoModel>()
    /**
     * Outer list is one entry per group and inner lists hold devices sharing one group value; the
     * adapter reads this exact instance, so getDeviceList and deleteDevice change it in place.
     */
    internal var groupList = ArrayList<ArrayList<DeviceInfoModel>>()
    /**
     * Name of the device picked in toNext, passed to the detail screen by nextPage.
     */
    var selectNick = ""
    /**
     * Each callback only logs the event, with the device MAC when a device is given.
     */
    internal var bleGattCallback: BleGattCallback = object : BleGattCallback() {
        override fun onStartConnect() {
            Logger.i("onStartConnect")
        }

        override fun onDisConnected(
            isActiveDisConnected: Boolean,
            device: BleDevice?,
            gatt: BluetoothGatt?,
            status: Int
        ) {
            device?.let { Logger.i("onDisConnected_" + device?.mac) };
        }

        override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
            bleDevice?.let { Logger.i("onConnectSuccess_" + bleDevice?.mac) };
        }

        override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
            bleDevice?.let { Logger.i("onConnectFail_" + bleDevice?.mac) };
        }
    }

    /**
     * Message 0 is sent by exit 2000 ms after the first Back press and closes the double-press
     * window.
     */
    private val opHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                exitFlag = false
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_main
    }

    /**
     * Needs to run before toNext or initContent, since those use spUtil and the presenter link set
     * up here.
     */
    override fun initView() {
        setTranslucentStatus(true)
        StatusBarLightMode(this)
        initMainToolBar(getString(R.string.device_list))

        spUtil = SharePreferenceUtil(this, Constants.SP_NAME)
        mPresenter.attachView(this)

        iv_help.visibility = View.VISIBLE

        iv_help.setOnClickListener {
            startActivity(Intent(this, TutorialListActivity::class.java))
        }
    }

    internal fun initContent() {
        cancel_txt.visibility = View.GONE
        add_device.visibility = View.VISIBLE

        // Receives groupList itself, so later in-place changes to groupList show after
        // notifyDataSetChanged.
        groupAdapter = ExpandAdapter(this, groupList, this)
        expand_listview.setAdapter(groupAdapter)
        expand_listview.setOnGroupClickListener { parent, v, groupPosition, id -> //点击group，不会收起
            true
        }
        expand_listview.setOnItemClickListener { parent, view, position, id -> }
        groupAdapter.notifyDataSetChanged()
        // Expands every group right away; group clicks are consumed above, so groups stay open.
        for (i in 0 until groupAdapter.getGroupCount()) {
            expand_listview.expandGroup(i)
        }

        // Of all these callbacks, only onHeaderReleased does any work; it reloads the list as soon
        // as the user lets go of the pulled header.
        refreshLayout.setOnMultiPurposeListener(object : OnMultiPurposeListener {
            override fun onHeaderPulling(
                header: RefreshHeader,
                percent: Float,
                offset: Int,
                bottomHeight: Int,
                extendHeight: Int
            ) {

            }

            override fun onFooterFinish(footer: RefreshFooter, success: Boolean) {

            }

            override fun onFooterPulling(
                footer: RefreshFooter,
                percent: Float,
                offset: Int,
                bottomHeight: Int,
                extendHeight: Int
            ) {

            }

            override fun onHeaderFinish(header: RefreshHeader, success: Boolean) {


            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {

            }

            override fun onStateChanged(
                refreshLayout: RefreshLayout,
                oldState: RefreshState,
                newState: RefreshState
            ) {
            }

            override fun onFooterReleasing(
                footer: RefreshFooter,
                percent: Float,
                offset: Int,
                footerHeight: Int,
                extendHeight: Int
            ) {

            }

            override fun onHeaderReleased(
                header: RefreshHeader,
                headerHeight: Int,
                extendHeight: Int
            ) {
                // getDeviceList clears groupList again and replaces deviceinfoList, so these two
                // clears only empty the lists before reloading.
                deviceinfoList.clear()
                groupList.clear()
                getDeviceList()

                // Picks which of the two layouts is visible from the count just loaded; the
                // adapter is only notified when there is at least one device.
                if (deviceinfoList.size > 0) {
                    have_device_layout.visibility = View.VISIBLE
                    no_device_layout.visibility = View.GONE
                    groupAdapter.notifyDataSetChanged()
                } else {
                    have_device_layout.visibility = View.GONE
                    no_device_layout.visibility = View.VISIBLE
                }

                // The reload runs synchronously, so the refresh header is closed after a fixed
                // 1500 ms, and only if it is still refreshing.
                refreshLayout.postDelayed(Runnable {
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh()
                    }
                }, 1500)
            }

            override fun onHeaderReleasing(
                header: RefreshHeader,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                extendHeight: Int
            ) {

            }

            override fun onFooterStartAnimator(
                footer: RefreshFooter,
                headerHeight: Int,
                extendHeight: Int
            ) {

            }

            override fun onHeaderStartAnimator(
                header: RefreshHeader,
                headerHeight: Int,
                extendHeight: Int
            ) {

            }

            override fun onFooterReleased(
                footer: RefreshFooter,
                footerHeight: Int,
                extendHeight: Int
            ) {

            }
        })
        // Opens AddDeviceActivity only when both location permissions and BLUETOOTH_ADMIN are
        // granted; otherwise it asks for them with request code 0 and does not open the screen.
        add_device.setOnClickListener {
            val intent = Intent(mContext, AddDeviceActivity::class.java)
            var p = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_ADMIN
            )
            if (EasyPermissions.hasPermissions(this, *p)) {
                startActivityForResult(intent, Constants.TO_ADD_ACTIVITY)
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(
                    this, getString(R.string.open_loocal_permission),
                    R.string.sure, R.string.cancel,
                    0, *p
                )
            }
        }

        // Drops any open BLE connection whenever the list is rebuilt, including after a rename.
        BleManager.getInstance().disconnectAllDevice()

        deviceinfoList.clear()

        // This is the second load per onResume, after the one in initData, and it sets the visible
        // layout from the fresh count.
        getDeviceList()

        if (deviceinfoList.size > 0) {
            have_device_layout.visibility = View.VISIBLE
            no_device_layout.visibility = View.GONE
            groupAdapter.notifyDataSetChanged()
        } else {
            have_device_layout.visibility = View.GONE
            no_device_layout.visibility = View.VISIBLE

        }

    }

    /**
     * Runs on first start and after every return from another screen, so an added, regrouped or
     * renamed device appears without onActivityResult doing anything.
     */
    override fun onResume() {
        super.onResume()
        isToNext = false
        // A device without BLE only gets a toast; the list is still built.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.i("bleManager.isSupportBle():不支持！")
            ToastUtil.show(getString(R.string.not_support_ble))
        }
        BleManager.getInstance().disconnectAllDevice()
        // The dialog shows for up to 1000 ms while the list loads.
        showProgressDialog(1000)
        initData()
        initContent()
    }

    /**
     * Called from the presenter side through MainContract.View; the isToNext check means a second
     * call before onResume is ignored.
     */
    override fun nextPage() {
        val intent = Intent(mContext, DeviceDeatilActivity::class.java)
        if (!isToNext) {
            intent.putExtra(Constants.NICK, selectNick)
            startActivityForResult(intent, Constants.TO_DEVICE_DETAIL)
            isToNext = true
        }
    }

    /**
     * Shows the add-device hint only when the database holds no devices.
     */
    internal fun initData() {
        getDeviceList()
        if (deviceinfoList.size > 0) {
            add_device_hint.visibility = View.GONE
        } else {
            add_device_hint.visibility = View.VISIBLE
        }
    }

    /**
     * Options are matched by index in sure: 0 sets a remark, 1 opens RemoveGroupActivity, 2 asks
     * to delete the device.
     */
    override fun expandClick(parentPos: Int, childPos: Int) {
        val arrays = arrayOf(
            getString(R.string.set_remark),
            getString(R.string.remove_group),
            getString(R.string.remove_device)
        )
        val iconsArrays = intArrayOf(
            R.mipmap.edit_remark,
            R.mipmap.remove_group,
            R.mipmap.remove_device
        )
        val dialog = ChoosePickerImgDialog(this, true, arrays, iconsArrays)
        dialog.setTitle(groupList.get(parentPos).get(childPos).name)
        dialog.setClick(object : ChoosePickerImgDialog.OnClickListener {
            override fun sure(position: Int) {
                if (position == 0) {
                    val remarkDialog = RxDialogEditSureCancel(mContext!!, 1)
                    remarkDialog.setTitle(getString(R.string.set_remark))
                    remarkDialog.cancelView!!.setOnClickListener {
                        remarkDialog.dismiss()
                    }
                    remarkDialog.sureView!!.setOnClickListener {
                        val txt = remarkDialog.editText!!.getText().toString()
                        // The new name must be non-empty and give an AppUtil.getWordCount result
                        // from 2 to 20 inclusive; e.g. a count of 1 or 21 only shows a toast and
                        // keeps the dialog open.
                        if (TextUtils.isEmpty(txt)) {
                            ToastUtil.show(getString(R.string.name_is_null))
                        } else if (AppUtil.getWordCount(txt) < 2) {
                            ToastUtil.show(getString(R.string.txt_length_large_then_1))
                        } else if (AppUtil.getWordCount(txt) > 20) {
                            ToastUtil.show(getString(R.string.txt_length_large_then_20))
                        } else {
                            // Changes the stored entity in place and writes it back with the DAO,
                            // then rebuilds the screen from the database.
                            groupList.get(parentPos).get(childPos).name = txt
                            MyApplication.daoSession.deviceInfoModelDao.update(groupList.get(parentPos).get(childPos))

                            deviceinfoList.clear()
                            initData()
                            initContent()
                            ToastUtil.show(getString(R.string.set_success))
                            remarkDialog.dismiss()
                        }
                    }
                    remarkDialog.show()
                } else if (position == 1) {
                    val intent = Intent(this@MainActivity, RemoveGroupActivity::class.java)
                    intent.putExtra(Constants.MAC, groupList.get(parentPos).get(childPos).mac)
                    intent.putExtra(Constants.GROUPS, groupList.get(parentPos).get(childPos).group)
                    startActivityForResult(intent, Constants.TO_GROUP_ACT)
                } else if (position == 2) {
                    deleteDevice(parentPos, childPos)
                }
                // Runs right after any option, so the picker closes while a remark or delete
                // dialog it opened stays on screen.
                dialog.dismiss()
            }

            override fun cancel() {
                dialog.dismiss()
            }
        })
        dialog.setFullScreenWidth()
        dialog.show()
    }

    /**
     * Deletes from the database first and then edits groupList directly without reloading,
     * dropping the group entry once its last device is gone.
     */
    fun deleteDevice(parentPos: Int, childPos: Int) {
        if (groupList.size >= parentPos && groupList.get(parentPos).size > childPos) {
            val dialog = RxDialogSureCancel(mContext!!)
            dialog.getSureView()!!.setText(getString(R.string.remove))
            dialog.getSureView()!!.setTextColor(resources.getColor(R.color.red))
            dialog.setTitle(getString(R.string.is_remove_deivce))
            dialog.setContent(
                getString(R.string.remove_) + "\"" + groupList.get(parentPos)
                    .get(childPos).name + "\"" + getString(R.string.remove_behind)
            )
            // Runs only on confirm; cancel just closes the dialog and keeps the device.
            dialog.setSureListener {
                MyApplication.daoSession.deviceInfoModelDao.delete(groupList.get(parentPos).get(childPos))

                groupList.get(parentPos).removeAt(childPos)
                // An empty inner list is removed so the adapter never shows a group without
                // devices.
                if (groupList.get(parentPos).size == 0) {
                    groupList.removeAt(parentPos)
                }
                // With no groups left, the empty-state layout replaces the list.
                if (groupList.size == 0) {
                    have_device_layout.visibility = View.GONE
                    no_device_layout.visibility = View.VISIBLE
                }
                groupAdapter.notifyDataSetChanged()

                ToastUtil.show(getString(R.string.remove_success))
                dialog.dismiss()
            }
            dialog.setCancelListener {
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * If Bluetooth is off, this only asks to turn it on and returns; the user has to tap the
     * device again to connect.
     */
    override fun toNext(parentPos: Int, childPos: Int) {
        if (!BleManager.getInstance().isBlueEnable()) {
            BleManager.getInstance().enableBluetooth();
            return;
        }
        // Positions outside groupList are ignored, so a stale tap does nothing.
        if (groupList.size > parentPos && groupList.get(parentPos).size > childPos) {
            val mac = groupList.get(parentPos).get(childPos).mac
            val sn = groupList.get(parentPos).get(childPos).sn
            // Saves the device MAC and SN to shared preferences under Constants.MAC and
            // Constants.SN before connecting.
            spUtil.putString(Constants.MAC, groupList.get(parentPos).get(childPos).mac)
            spUtil.putString(Constants.SN, groupList.get(parentPos).get(childPos).sn)
            Log.i("ROCK", "搜索MAC连接对应设备 $mac,$sn")
            // The progress dialog is given 8000 ms, the longest wait used on this screen, while
            // the connection attempt runs.
            showProgressDialog(8000)

            // Stored so nextPage can pass this device name once the connection result arrives.
            selectNick = groupList.get(parentPos).get(childPos).name
            mPresenter.connectDevice(mac)
        }
    }

    // Groups the stored devices by group name; the ungrouped devices are moved to the front.
    internal fun getDeviceList() {
        // Any exception while loading or grouping is caught and ignored, leaving groupList as far
        // as it had been built.
        try {

            deviceinfoList = MyApplication.daoSession.deviceInfoModelDao.loadAll()

            groupList.clear()
            for (i in deviceinfoList.indices) {
                var isEquals = false
                if (groupList.size > 0) {
                    // A device joins the first group whose first member has the same group value,
                    // so one scan per device is enough.
                    for (j in groupList.indices) {

                        var name: String? = ""
                        if (groupList.get(j).size > 0) {
                            name = groupList.get(j).get(0).group
                        }
                        // TextUtils.isEmpty treats null and an empty string alike, so devices with
                        // either value share one ungrouped entry.
                        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(deviceinfoList.get(i).group)) {
                            groupList.get(j).add(deviceinfoList.get(i))
                            isEquals = true
                            break
                        } else if (name == deviceinfoList.get(i).group) {
                            groupList.get(j).add(deviceinfoList.get(i))
                            isEquals = true
                            break
                        }
                    }
                }
                // No group matched, so the device starts a new group; groups keep the order in
                // which their first device was loaded.
                if (!isEquals) {
                    val list = ArrayList<DeviceInfoModel>()
                    list.add(deviceinfoList.get(i))
                    groupList.add(list)
                }
            }

            // Example: loaded groups A, null, A, "", B give [[A, A], [null, ""], [B]], which
            // becomes [[null, ""], [A, A], [B]]. There is at most one ungrouped entry, and the
            // break right after the move keeps the loop from continuing over shifted indices.
            for (i in groupList.indices) {
                if (groupList.get(i).size > 0 && TextUtils.isEmpty(groupList.get(i).get(0).group)) {
                    val list = groupList.get(i)
                    groupList.removeAt(i)
                    groupList.add(0, list)
                    break
                }
            }
        } catch (e: Exception) {
        }

    }

    override fun dissmissDialog() {
        dismissProgressDialog()
    }

    /**
     * Shows the progress dialog and hands mils to dismissDelayDialog so the dialog closes on its
     * own even without a dissmissDialog call.
     */
    override fun showProgressDialog(mils: Int) {
        showProgressDialog()
        dismissDelayDialog(mils)
    }

    override fun deleteClick(parentPos: Int, childPos: Int) {

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

    }


    /**
     * Back never reaches the default handling, so it never simply finishes this activity; exit
     * decides what happens.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * First press shows a toast and opens a two-second window; a second press inside it ends the
     * whole process.
     */
    private fun exit() {
        if (!exitFlag) {
            exitFlag = true
            Toast.makeText(
                getApplicationContext(), R.string.toa_exit_program_request,
                Toast.LENGTH_SHORT
            ).show()
            opHandler.sendEmptyMessageDelayed(0, 2000)
        } else {
            System.exit(0)
        }
    }

    /**
     * Also drops every BLE connection and closes any open progress dialog when the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        BleManager.getInstance().disconnectAllDevice()
        dissmissDialog()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        TODO("not implemented")
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        TODO("not implemented")
    }
}
