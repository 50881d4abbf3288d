/*
 * Shows the container, remaining and daily volumes read from the shared ModbusCommand register
 * array, plus an estimate of the days left, and lists the pots stored for the current SN in a
 * three-column grid that ends with a placeholder item. initView must run first, because it creates
 * the command instance, the preferences, sn, the adapter and the decimal format that everything
 * else uses. lazyLoad and refreshView both call setView, which re-reads the registers and then
 * rebuilds the list through setRecycler. A RESULT_OK return from EditFlowerPotActivity rebuilds
 * only the list. Tapping the liquid frame sends a validated container volume through the
 * presenter.
 */
package com.sysato.zhiguanbao.ui.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.text.TextUtils
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BaseFragment
import com.sysato.zhiguanbao.database.FlowerPot
import com.sysato.zhiguanbao.mvp.contract.FlowerPotContract
import com.sysato.zhiguanbao.mvp.presenter.FlowerPotPresenter
import com.sysato.zhiguanbao.sockets.ModbusCommand
import com.sysato.zhiguanbao.ui.activity.EditFlowerPotActivity
import com.sysato.zhiguanbao.ui.adapter.FlowPotAdapter
import com.sysato.zhiguanbao.utils.Constants.DJ_NUM
import com.sysato.zhiguanbao.utils.Constants.FLOWER_NAME
import com.sysato.zhiguanbao.utils.Constants.IS_EDIT
import com.sysato.zhiguanbao.utils.Constants.NOW_ARROW_NUM
import com.sysato.zhiguanbao.utils.Constants.POSITION
import com.sysato.zhiguanbao.utils.Constants.SINGLE_DJ_VOLUME
import com.sysato.zhiguanbao.utils.Constants.SN
import com.sysato.zhiguanbao.utils.Constants.SP_NAME
import com.sysato.zhiguanbao.utils.Constants.TO_FLOWER_POT_SET
import com.sysato.zhiguanbao.utils.SharePreferenceUtil
import com.sysato.zhiguanbao.utils.ToastUtil
import com.sysato.zhiguanbao.view.RxDialogEditSureCancel
import com.orhanobut.logger.Logger
import com.rocky.downloader.greendao.FlowerPotDao
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class FlowerPotFragment : BaseFragment(), FlowerPotContract.View , View.OnClickListener{

    var mVolume = 0
    var remainVolume = 0
    var dayVolume = 0
    /**
     * Sum of djNum over this device's pots, recomputed on every setRecycler call.
     */
    var alldjNum = 0
    /**
     * Keeps its previous value when there are no pots or alldjNum is 0, and that value is still
     * sent to the edit screen.
     */
    var singledjVolume = 0F
    /**
     * After setRecycler, the last element is always the placeholder pot.
     */
    var flowerPotList = ArrayList<FlowerPot>()

    val mPresenter: FlowerPotPresenter by lazy { FlowerPotPresenter() }
    var flow = 0
    lateinit var mAdapter: FlowPotAdapter
    lateinit var modbusCommand: ModbusCommand
    var decimalFormat = DecimalFormat("0.0")
    lateinit var spUtil: SharePreferenceUtil
    var sn = ""

    override fun initView() {
        modbusCommand = ModbusCommand.getInstance()
        spUtil = SharePreferenceUtil(activity!!, SP_NAME)
        sn = spUtil.getString(SN,"")!!
        Logger.i("sn:" +sn)
        mAdapter = FlowPotAdapter(R.layout.view_flowerpot_adapter, null)
        val decimalFormatSymbols: DecimalFormatSymbols = DecimalFormatSymbols()
        // The formatted string is parsed back with toFloat in setRecycler, and that parse fails on
        // a comma separator, so the dot is forced whatever the locale.
        decimalFormatSymbols.setDecimalSeparator('.')
        decimalFormat.decimalFormatSymbols = decimalFormatSymbols
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = GridLayoutManager(activity,3)
            adapter = mAdapter
        }
        iniClick()
        mPresenter.attachView(this)
    }

    private fun iniClick(){
        view!!.findViewById<FrameLayout>(R.id.liquid_framelayout).setOnClickListener(this)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val intent = Intent(this@FlowerPotFragment.activity,EditFlowerPotActivity::class.java)
            // The last item is the "add" placeholder; the others are existing pots
            if (position<flowerPotList.size-1){
                intent.putExtra(IS_EDIT,true)
                intent.putExtra(POSITION, position)
                intent.putExtra(FLOWER_NAME,flowerPotList[position].name)
                intent.putExtra(DJ_NUM,flowerPotList[position].djNum)
                // The edit screen receives the count belonging to the other pots. For pots with 3
                // and 5, editing the first sends 5.
                intent.putExtra(NOW_ARROW_NUM,alldjNum-flowerPotList[position].djNum)
            }else{
                intent.putExtra(NOW_ARROW_NUM,alldjNum)
            }
            intent.putExtra(SN,sn)
            intent.putExtra(SINGLE_DJ_VOLUME,singledjVolume)
            // The result comes back through onActivityResult, which rebuilds the list only on
            // RESULT_OK.
            startActivityForResult(intent,TO_FLOWER_POT_SET)
        }
    }

    fun setView() {
        dayVolume = 0
        // valueHold must already be filled, because every index read here is dereferenced with !!.
        flow = modbusCommand.valueHold!![8]
        mVolume = modbusCommand.valueHold!![9]
        remainVolume = modbusCommand.valueHold!![10]
        // Adds the twelve consecutive registers at indices 25 through 36.
        for (i in 0 until 12) {
            dayVolume += modbusCommand.valueHold!![25 + i]//总流量
        }
        val autoSwitch = modbusCommand.valueHold!![11]
        view!!.findViewById<TextView>(R.id.container_volume_txt).text = mVolume.toString()
        view!!.findViewById<TextView>(R.id.remain_volume_txt).text = remainVolume.toString()
        view!!.findViewById<TextView>(R.id.day_all_drip_value_txt).text = dayVolume.toString()
        // The guard avoids dividing by zero. Integer division truncates, so remaining 100 with
        // daily 30 shows 3.
        if (dayVolume == 0 || autoSwitch == 0) {
            view!!.findViewById<TextView>(R.id.remain_time_txt).text = "--"
        } else {
            val days = remainVolume / dayVolume
            view!!.findViewById<TextView>(R.id.remain_time_txt).text = "$days"
        }
        setRecycler()
    }

    private fun setRecycler() {
        alldjNum = 0
        flowerPotList.clear()
        if (MyApplication.daoSession.flowerPotDao.loadAll() != null) {
            if (MyApplication.daoSession.flowerPotDao.loadAll().size>0) {
               // Only pots whose SnKey equals sn are kept. If the table is empty, the list stays
               // cleared.
               flowerPotList = MyApplication.daoSession.flowerPotDao.queryBuilder().where(FlowerPotDao.Properties.SnKey.eq(sn)).list() as ArrayList<FlowerPot>
            }
        }
        // The count is taken before the placeholder is appended, so only real pots are counted.
        view!!.findViewById<TextView>(R.id.my_flowerport_num_txt).text = getString(R.string.my_flowerpot) + " (" + flowerPotList.size + ")"
        if (flowerPotList.size > 0) {
            for (index in 0..flowerPotList.size - 1) {
                alldjNum += flowerPotList[index].djNum
            }
            view!!.findViewById<TextView>(R.id.total_arrow_num_txt).text = alldjNum.toString()
            if (alldjNum>0) {
                // Rounds to one decimal. For example, dayVolume 25 and alldjNum 3 give 8.333…,
                // formatted as "8.3", then parsed to 8.3.
                singledjVolume = decimalFormat.format(dayVolume.toFloat()/alldjNum).toFloat()
            }
            view!!.findViewById<TextView>(R.id.sinlge_arrow_volume_txt).text = "$singledjVolume" +
                "ml"
            mAdapter.setAllVolume(singledjVolume)
        }
        // The placeholder is appended after the totals, so it adds nothing to alldjNum and sits at
        // the last position that the click handler treats as "add".
        flowerPotList.add(FlowerPot(-10L, sn, "", 0, 0F))
        Logger.i("flowerPotList："+flowerPotList.size)
        // The adapter now holds this same list instance, so the click handler and the grid index
        // the same items.
        mAdapter.setNewData(flowerPotList)
    }

    override fun lazyLoad() {
        setView()
    }

    override fun refreshView() {
        setView()
    }

    override fun onClick(v: View?) {
        val rxDialogEditSureCancel = RxDialogEditSureCancel(activity!!, 2)
        rxDialogEditSureCancel.setTitle(getString(R.string.set_solution_volume))
        rxDialogEditSureCancel.cancelView!!.setOnClickListener {
            rxDialogEditSureCancel.dismiss()
        }
        // Checks run in order: empty, then zero, then above 65535. For example, "0.0" is rejected
        // as zero, and "70000" as too large.
        rxDialogEditSureCancel.sureView!!.setOnClickListener {
            val value = rxDialogEditSureCancel.editText!!.text.toString()
            if (TextUtils.isEmpty(value)) {
                ToastUtil.show(getString(R.string.value_is_null))
            } else if (value.toDouble() == 0.0) {
                ToastUtil.show(getString(R.string.value_is_zero_))
            } else if (value.toLong() > 65535) {
                ToastUtil.show(getString(R.string.value_is_large_then_) + " 65535")
            } else {
                rxDialogEditSureCancel.dismiss()
                // The progress dialog closes by itself after 3000 ms, through the
                // showProgressDialog override below.
                showProgressDialog(3000)
                mPresenter.setContainerVolume(value.toInt(), 1)
            }
        }
        rxDialogEditSureCancel.show()
    }

    override fun layoutId(): Int {
        return R.layout.view_flowerpot_fragment
    }

    override fun showProgressDialog(mils: Int) {
        // Shows the dialog and then schedules its dismissal after mils milliseconds.
        showProgressDialog()
        dismissDelayDialog(mils)
    }

    override fun dissmissDialog() {
        dismissProgressDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            // Registers are not re-read here, so alldjNum and singledjVolume are recomputed
            // against the dayVolume from the last setView.
            setRecycler()
        }
    }
}
