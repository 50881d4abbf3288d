/*
 * Hosts a device detail screen whose radio-group tab bar switches among four fragments, showing
 * one at a time in the same container. Each tab change reloads the device name from the database
 * by MAC, updates the toolbar, creates the fragment on first use and hides whichever fragment was
 * shown before. initView attaches the presenter, reads the SN and MAC from preferences, then calls
 * the presenter's init. The presenter calls back through the contract methods for the sync
 * dialogs, the flower-pot refresh and closing the progress dialog. onAttachFragment picks up
 * fragments the system re-attaches, so the tabs reuse them.
 */
package com.sysato.zhiguanbao.ui.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.RadioGroup

import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BaseActivity
import com.sysato.zhiguanbao.mvp.contract.DeviceDeatilContract
import com.sysato.zhiguanbao.mvp.presenter.DeviceDeatilPresenter
import com.sysato.zhiguanbao.ui.fragment.FlowerPotFragment
import com.sysato.zhiguanbao.ui.fragment.ManualFragment
import com.sysato.zhiguanbao.ui.fragment.PlanFragment
import com.sysato.zhiguanbao.ui.fragment.SetFragment
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.SharePreferenceUtil
import com.sysato.zhiguanbao.view.RxDialogSure
import com.rocky.downloader.greendao.DeviceInfoModelDao

class DeviceDeatilActivity : BaseActivity(), DeviceDeatilContract.View {

    /**
     * Built on first access, which is the attachView call in initView.
     */
    val mPresenter: DeviceDeatilPresenter by lazy {
        DeviceDeatilPresenter()
    }

    internal var manualFragment: ManualFragment? = null
    internal var flowFragment: FlowerPotFragment? = null
    internal var planFragment: PlanFragment? = null
    internal var setFragment: SetFragment? = null
    /**
     * Starts as a bare Fragment so the first setFragment call has something to hide; afterwards it
     * holds the fragment currently shown.
     */
    internal var mBeforeFragment: Fragment = Fragment()
    internal var spUtil: SharePreferenceUtil? = null
    internal var nick  =""
    internal var snKey  =""
    internal var MAC  =""
    override fun initView() {
        setTranslucentStatus(true)
        StatusBarLightMode(this)
        mPresenter.attachView(this)
        nick = intent.getStringExtra(Constants.NICK)
        initMainToolBar(nick)
        findViewById<RadioGroup>(R.id.radiogroup).setOnCheckedChangeListener{
            _, checkedId ->

            // Refresh the title with the stored name of the connected device
            val qb = MyApplication.getDaoSession().getDeviceInfoModelDao().queryBuilder()
            // Uses the connected BLE device's MAC, or the MAC saved in preferences when no device
            // is connected; the listener only fires after initView has loaded MAC.
            qb.where(DeviceInfoModelDao.Properties.Mac.eq(MyApplication.getBleDevice()?.getMac() ?: MAC))
            // With no matching record, nick keeps its previous value and the toolbar shows it
            // unchanged.
            if (qb.list().size > 0) {
                nick = qb.list().get(0).getName();
            }

            initMainToolBar(nick)
            when(checkedId){
                R.id.tab_flowpot ->{

                    if (flowFragment == null) {
                        flowFragment  = FlowerPotFragment()
                    }
                    // The flower pot view is refreshed every time its tab is selected, not only
                    // when it is first created.
                    flowFragment!!.setView()
                    setFragment(flowFragment!!)
                }
                R.id.tab_manual ->{
                    if (manualFragment == null) {
                        manualFragment  = ManualFragment()
                    }
                    setFragment(manualFragment!!)
                }
                R.id.tab_plan ->{
                    if (planFragment == null) {
                        planFragment  = PlanFragment()
                    }
                    setFragment(planFragment!!)
                }
                R.id.tab_set ->{
                    if (setFragment == null) {
                        setFragment  = SetFragment()
                    }
                    // This tab gets a fixed title, so the device name reaches the fragment through
                    // its arguments instead.
                    initMainToolBar(getString(R.string.Set))

                    val bundle = Bundle()
                    bundle.putString(Constants.NICK,nick)
                    setFragment!!.setArguments(bundle)

                    setFragment(setFragment!!)
                }
            }
        }
        spUtil = SharePreferenceUtil(this, Constants.SP_NAME)
        snKey = spUtil!!.getString(Constants.SN, "")!!
        MAC = spUtil!!.getString(Constants.MAC, "")!!

        mPresenter.init()

        // The first tab is shown below without a checked-change event, so the listener does not
        // run for it.
        findViewById<RadioGroup>(R.id.radiogroup).getChildAt(0).isClickable = true
        if (flowFragment == null) {
            flowFragment  = FlowerPotFragment()
        }
        setFragment(flowFragment!!)
        // The dialog closes itself after 5000 ms unless the presenter calls dissmissDialog first.
        showProgressDialog(5*1000)
    }




    override fun refreshManualView() {
        flowFragment!!.setView()
    }

    /**
     * The dialog cannot be cancelled, so the only way out is the sure button, which starts the
     * time sync and then closes the dialog.
     */
    override fun needSynchDialog() {

        val dialog = RxDialogSure(mContext!!)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContent(getString(R.string.sync_hint))
        dialog.setCancelable(false)
        dialog.getSureView()!!.setOnClickListener {
            mPresenter.synchTime()
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun timeSyncSuccess() {
        val dialog = RxDialogSure(mContext!!)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContent(getString(R.string.sync_time_success))
        dialog.setCancelable(false)
        dialog.getSureView()!!.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Hides the fragment shown before and shows the new one; an already-added fragment is shown
     * rather than added again, so its view and state are kept.
     */
    private fun setFragment(fragment: Fragment) {

        if (fragment.isAdded()) {
            supportFragmentManager.beginTransaction().hide(mBeforeFragment).show(fragment).commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction().hide(mBeforeFragment).add(R.id.frame_mian_content, fragment).commitAllowingStateLoss()
        }

        mBeforeFragment = fragment
    }
    /**
     * Fills each fragment slot only while it is still null, so fragments re-attached on restore
     * are reused instead of duplicated on the next tab change.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (flowFragment == null && fragment is FlowerPotFragment) {
            flowFragment = fragment
        } else if (planFragment == null && fragment is PlanFragment) {
            planFragment = fragment
        } else if (manualFragment == null && fragment is ManualFragment) {
            manualFragment = fragment
        } else if (setFragment == null && fragment is SetFragment) {
            setFragment = fragment
        }
    }

    override fun dissmissDialog() {
        dismissProgressDialog()
    }

    /**
     * Shows the spinner, then schedules it to close after mils milliseconds.
     */
    override fun showProgressDialog(mils: Int) {
        showProgressDialog()
        dismissDelayDialog(mils)
    }

    override fun getLayout(): Int {
        return R.layout.activity_device_detail
    }
}
