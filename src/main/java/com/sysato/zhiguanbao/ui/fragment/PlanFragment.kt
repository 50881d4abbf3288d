/*
 * Shows and edits an irrigation schedule held in the device's holding registers, read through the
 * shared ModbusCommand instance's valueHold array. refreshView decodes register 11 (auto switch),
 * 12 (cycle mode), 13 (weekday bitmask) and up to twelve plan slots (volumes at 25–36, packed
 * times at 37–48) into planList, sorts it by start time and hands it to the adapter. User actions
 * (toggle, cycle dialogs, swipe delete, add/edit results) are checked against the BLE connection
 * and forwarded to PlanPresenter, with a progress dialog shown for a fixed number of milliseconds.
 */
package com.sysato.zhiguanbao.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.PopupWindow

import com.clj.fastble.BleManager
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BaseFragment
import com.sysato.zhiguanbao.mvp.bean.PlanBean
import com.sysato.zhiguanbao.mvp.contract.PlanContract
import com.sysato.zhiguanbao.mvp.presenter.PlanPresenter
import com.sysato.zhiguanbao.sockets.ModbusCommand
import com.sysato.zhiguanbao.ui.activity.AddPlanActivity
import com.sysato.zhiguanbao.ui.adapter.PlanAdapter
import com.sysato.zhiguanbao.utils.AppUtil
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.ToastUtil
import com.sysato.zhiguanbao.view.ChoosePickCheckDialog
import com.sysato.zhiguanbao.view.ChoosePickerDialog
import com.sysato.zhiguanbao.view.ChoosePickerImgDialog
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener

import java.util.Collections
import java.util.Comparator

import kotlinx.android.synthetic.main.view_plan_fragment.*

class PlanFragment : BaseFragment(), PlanContract.View,View.OnClickListener {



    // Created on first access; initView attaches this fragment as its view before any other use.
    val mPresenter :PlanPresenter by lazy { PlanPresenter() }
    // Assigned in initView; refreshView reads valueHold from it, so initView must run before
    // refreshView.
    lateinit var modbusCommand: ModbusCommand
    var mAdapter: PlanAdapter? = null
    // Cycle mode from register 12: 1, 2 and 3 select the day-interval labels, and 4 means the
    // weekday mask in weekDay applies.
    var dripCycle = 0
    // Weekday bitmask from register 13, where bit n corresponds to checks[n] and to the string
    // weekdayN+1.
    var weekDay = 0
    var planCount = 0
    var autoSwitch = 0
    var weeks = ""
    // Rebuilt by refreshView and sorted by start time, so its positions match adapter positions;
    // each PlanBean keeps its register slot number (0–11) separately from its list position.
    var planList = arrayListOf<PlanBean>()
    // Seven weekday flags indexed by bit position, filled by setWeekShow and replaced by the array
    // the week dialog returns.
    var checks = BooleanArray(7){false}
    lateinit var popupWindow: PopupWindow


    // Wires the list, buttons and swipe menu; the item child click opens AddPlanActivity in edit
    // mode, and its result comes back in onActivityResult.
    override fun initView() {
        mPresenter.attachView(this)
        modbusCommand = ModbusCommand.getInstance()
        mAdapter = PlanAdapter(R.layout.view_plan_adapter_item,null)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        toggleBtn.setOnClickListener(this)
        cycle_set_layout.setOnClickListener(this)
        float_add_btn.setOnClickListener(this)
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener)
        recyclerView.adapter = mAdapter
        // Passes the list position plus the plan's current time and volume so the editor can
        // prefill, and IS_EDIT=true so the result takes the edit branch.
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            val intent = Intent(activity,AddPlanActivity::class.java)
            intent.putExtra(Constants.POSITION,position)
            intent.putExtra(Constants.START_TIME,planList.get(position).startT)
            intent.putExtra(Constants.VOLUME,planList.get(position).volume)
            intent.putExtra(Constants.IS_EDIT,true)
            startActivityForResult(intent, Constants.TO_ADD_PLAN_ACT)
        }
    }

    // Adds one red "delete" item, 75dp wide and full item height, to the right-side swipe menu of
    // every row.
    private val swipeMenuCreator: SwipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
        rightMenu.addMenuItem(
            SwipeMenuItem(activity)
                .setBackground(R.color.red)
                .setWidth(AppUtil.dp2px(activity!!,75))
                .setHeight(MATCH_PARENT)
                .setText(getString(R.string.delete))
                .setTextColor(Color.WHITE)
                .setTextSize(16)
        )
    }
    // Deletes the swiped plan by its register slot, not by list position; nothing is sent when the
    // BLE device is disconnected.
    internal var mMenuItemClickListener = SwipeMenuItemClickListener { menuBridge ->
        if (BleManager.getInstance()
                .isConnected(MyApplication.bleDevice)
        ) {
        }else{
            ToastUtil.show(getString(R.string.device_is_disconnect))
            return@SwipeMenuItemClickListener
        }
        val adapterPosition = menuBridge.adapterPosition // RecyclerView的Item的position。
        menuBridge.closeMenu()

        if(adapterPosition < planList.size){
            Log.i("Rock","mList.get(index).:"+adapterPosition+"--"+planList.get(adapterPosition).index)
        }
        // planList[adapterPosition].index is the slot number (0–11) that the presenter addresses
        // on the device.
        mPresenter.deletePlan(planList.get(adapterPosition).index)
        showProgressDialog(3000)
        menuBridge.direction // 左侧还是右侧菜单。
        menuBridge.adapterPosition // RecyclerView的Item的position。
        menuBridge.position // 菜单在RecyclerView的Item中的Position。
    }


    // Rebuilds the whole view from valueHold. A slot counts as a plan only when its volume
    // register is above zero.
    override fun refreshView() {
        planCount = 0
        autoSwitch = modbusCommand.valueHold!!.get(11)
        dripCycle = modbusCommand.valueHold!!.get(12)
        weekDay = modbusCommand.valueHold!!.get(13)
        planList.clear()
        for (i in 0..11) {
            if(modbusCommand.valueHold!!.get(25+i) >0){
                planCount++
                val volume = modbusCommand.valueHold!!.get(25+i) //25-36
                // The time register packs hour in the high byte and minute in the low byte, e.g.
                // 0x071E (1822) decodes to hour 7, minute 30, shown as "07:30".
                val hour = (modbusCommand.valueHold!!.get(37+i) shr 8) and 0xff
                val min = modbusCommand.valueHold!!.get(37+i) and 0xff
                val timeStr = String.format("%02d:%02d",hour,min)
                // i is kept as the slot number so later delete and edit calls address the same
                // register pair.
                planList.add(PlanBean(i, timeStr, volume))
            }
        }
        no_paln_txt.visibility = View.GONE
        if(planCount >0){
            plan_num_txt.visibility = View.VISIBLE
            plan_num_txt.text = getString(R.string.total_) +" "+planCount+" "+getString(R.string._num_plan)
        }else{
            plan_num_txt.visibility = View.GONE
            no_paln_txt.visibility = View.VISIBLE
        }
        // When auto mode is off, the add button and cycle settings are hidden and the cycle text
        // is not updated.
        if(autoSwitch == 1){
            float_add_btn.visibility = View.VISIBLE
            toggleBtn.isChecked = true
            bottom_layout.visibility = View.VISIBLE
            if(dripCycle == 1){
                cycle_txt.text = getString(R.string.everyday)
            }else if(dripCycle == 2){
                cycle_txt.text = getString(R.string.every_two_days)
            }else if(dripCycle == 3){
                cycle_txt.text = getString(R.string.every_three_days)
            }else if(dripCycle == 4){
                setWeekShow()
            }
        }else{
            float_add_btn.visibility = View.INVISIBLE
            toggleBtn.isChecked = false
            bottom_layout.visibility = View.GONE
        }
        // Must run after planList is filled so the adapter receives the sorted list.
        updatePlan()
    }

    private fun updatePlan() {
        listSort() //根据时间进行排序
        mAdapter!!.setNewData(planList)
    }

    // Orders plans by minutes since midnight parsed from "HH:mm", e.g. "08:05" becomes 485, so
    // "08:05" sorts before "10:00" (600).
    private fun listSort() {
        val comparator =
            Comparator<PlanBean> { plan1, plan2 ->
                val minutes1: Int = Integer.parseInt(plan1.startT.split(":").get(0))*60+Integer.parseInt(plan1.startT.split(":").get(1))
                val minutes2: Int = Integer.parseInt(plan2.startT.split(":").get(0))*60+Integer.parseInt(plan2.startT.split(":").get(1))
                Log.i("rock","time1-time2:$minutes1-$minutes2")
                minutes1 - minutes2
            }
        Collections.sort(planList, comparator)
    }

    // Turns the weekday bitmask into checks[] and a label. Example: weekDay=5 gives "101", padded
    // to "0000101"; i=4 sets checks[2] and prepends weekday3, i=6 sets checks[0] and prepends
    // weekday1, giving "weekday1、weekday3、".
    private fun setWeekShow() {
        //101011101
        var binStr = Integer.toBinaryString(weekDay)
        Log.i("rocky","weekDay:"+weekDay+"-"+binStr)
        when{
            // Left-pads to seven digits so the length-based bit arithmetic below covers all seven
            // weekdays.
            binStr.length < 7 -> {
                val len = 7-binStr.length
                for(i in 0 until len){
                    binStr = "0"+binStr
                }
            }
        }
        weeks = ""
        checks.fill(false)
        for(i in binStr.indices){
            if(binStr[i]+""=="1"){
                // Digit i of the binary string is bit (length-i-1), because the string starts with
                // the most significant bit.
                checks[binStr.length-i-1] = true
                when{
                    // Names are prepended while scanning from the high bit down, so the finished
                    // string lists the lowest bit (weekday1) first.
                    i == binStr.length-1 -> weeks = getString(R.string.weekday1)+"、"+weeks
                    i == binStr.length-2 -> weeks = getString(R.string.weekday2)+"、"+weeks
                    i == binStr.length-3 -> weeks = getString(R.string.weekday3)+"、"+weeks
                    i == binStr.length-4 -> weeks = getString(R.string.weekday4)+"、"+weeks
                    i == binStr.length-5 -> weeks = getString(R.string.weekday5)+"、"+weeks
                    i == binStr.length-6 -> weeks = getString(R.string.weekday6)+"、"+weeks
                    i == binStr.length-7 -> weeks = getString(R.string.weekday7)+"、"+weeks
                }
            }
        }
        if(weeks.isNotEmpty()){
            // Drops the trailing separator and adds a "周" or "Week " prefix chosen by the current
            // language.
            if(weeks.substring(weeks.length-1,weeks.length) == "、"){
                weeks = if(AppUtil.currentLanguage.contains("zh")){
                    "周"+weeks.substring(0,weeks.length-1)
                }else{
                    "Week "+weeks.substring(0,weeks.length-1)
                }
            }
        }

        cycle_txt.text = weeks
    }

    // Every button is blocked with a toast while the BLE device is disconnected.
    override fun onClick(v: View?) {
        if (BleManager.getInstance()
                .isConnected(MyApplication.bleDevice)
        ) {
        }else{
            ToastUtil.show(getString(R.string.device_is_disconnect))
            return
        }
        when (v!!.id) {
            // Lets the user pick day-interval or weekday mode, then opens the matching second
            // dialog.
            R.id.cycle_set_layout -> {
                val choiceItems = arrayOf(getString(R.string.by_days),getString(R.string.by_weeks))
                val imageIds = intArrayOf(R.mipmap.by_days,R.mipmap.by_week)
                val imgDialog = ChoosePickerImgDialog(activity!!, false, choiceItems,imageIds)
                imgDialog.setClick(object :ChoosePickerImgDialog.OnClickListener{
                    override fun sure(index: Int) {
                        if(index == 0){
                            showByDayDialog()
                        }else if(index == 1){
                            showByWeeksDialog()
                        }
                        imgDialog.dismiss()
                    }

                    override fun cancel() {
                        imgDialog.dismiss()
                    }

                })
                imgDialog.setFullScreenWidth()
                imgDialog.show()
            }
            R.id.toggleBtn -> {
                // Sends the toggle's current checked state; the screen is redrawn from device data
                // when refreshView runs again.
                showProgressDialog(3000)
                mPresenter.setSwitch(toggleBtn.isChecked)
            }
            R.id.float_add_btn -> {//添加计划
                // Twelve is the number of plan slots (registers 25–36), so no more plans can be
                // added.
                if(planList.size == 12){
                    ToastUtil.show(getString(R.string.add_plan_limit))
                    return
                }
                val intent = Intent(activity,AddPlanActivity::class.java)
                startActivityForResult(intent,Constants.TO_ADD_PLAN_ACT)
            }
        }
    }

    private fun showByWeeksDialog() {
        val weekItems = arrayOf(getString(R.string.one),getString(R.string.two)
            ,getString(R.string.three),getString(R.string.four)
            ,getString(R.string.five),getString(R.string.six),getString(R.string.seven))
        // Prefilled from checks, which setWeekShow last built from the device mask.
        var weekDialog = ChoosePickCheckDialog(activity!!,weekItems,checks)
        weekDialog.setClick(object : ChoosePickCheckDialog.OnClickListener{
            override fun sure(checksBack: BooleanArray) {
                checks = checksBack
                weekDialog.dismiss()
                var weekDayVale = ""
                // Each later flag is prepended, so checks[0] ends up as the lowest bit. Example:
                // only checks[0] and checks[2] true gives "0000101", which is 5.
                for(i in checks.indices){
                    if(checks[i]){
                        weekDayVale = "1"+weekDayVale
                    }else{
                        weekDayVale = "0"+weekDayVale
                    }
                }
                // Mode 4 means weekday cycle, with the mask as its value.
                mPresenter.setCycle(4,weekDayVale.toInt(2))
                showProgressDialog(3000)
            }

            override fun cancel() {
                weekDialog.dismiss()
            }

        })
        weekDialog.show()
    }

    private fun showByDayDialog() {
        val dayItems = arrayOf(getString(R.string.everyday),getString(R.string.every_two_days),
            getString(R.string.every_three_days))
        val mDialog = ChoosePickerDialog(activity!!,false,dayItems)
        mDialog.setClick(object : ChoosePickerDialog.OnClickListener{
            override fun sure(index: Int) {
                mDialog.dismiss()
                showProgressDialog(3000)
                // Dialog index 0–2 becomes cycle mode 1–3, the same values refreshView maps to the
                // everyday, two-day and three-day labels; the weekday mask is sent as 0.
                mPresenter.setCycle(index+1,0)
            }

            override fun cancel() {
                mDialog.dismiss()
            }

        })
        mDialog.show()
    }

    override fun layoutId(): Int {
        return R.layout.view_plan_fragment
    }

    // Loading the fragment just redraws it from the registers already held by ModbusCommand.
    override fun lazyLoad() {
        refreshView()
    }

    // Shows the progress dialog and passes the same milliseconds to dismissDelayDialog.
    override fun showProgressDialog(mils: Int) {
        showProgressDialog()
        dismissDelayDialog(mils)
    }

    override fun dissmissDialog() {
        dismissProgressDialog()
    }


    // Handles the AddPlanActivity result: rejects a start time that another plan already uses,
    // then sends the plan time packed as (hour shl 8) or min, e.g. 07:30 gives 0x071E. New plans
    // pass 2 and edits pass 1 as the last argument of modifyPlan.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == Constants.TO_ADD_PLAN_ACT){
                if (BleManager.getInstance()
                        .isConnected(MyApplication.bleDevice)
                ) {
                }else{
                    ToastUtil.show(getString(R.string.device_is_disconnect))
                    return
                }
                if(data == null) return
                val isEdit = data.getBooleanExtra(Constants.IS_EDIT,false)
                val time = data.getStringExtra(Constants.TIME)
                val drop = data.getIntExtra(Constants.VOLUME,0)
                val position = data.getIntExtra(Constants.POSITION,0)
                // TIME is expected as "HH:mm"; the same string is compared with startT, which
                // refreshView formats as "%02d:%02d".
                val hour = Integer.parseInt(time!!.split(":")[0])
                val min = Integer.parseInt(time.split(":")[1])
                if(!isEdit){//添加计划
                    var ifSame = false
                    for(i in planList.indices){
                        if(time == planList[i].startT){
                            ifSame = true
                            break
                        }
                    }
                    if(ifSame){
                        ToastUtil.show(getString(R.string.the_time_is_repeated))
                        return
                    }
                    var firstIndex = -1
                    // Picks the lowest slot number from 0 to 11 that no current plan occupies,
                    // e.g. slots {0,1,3} in use gives 2.
                    for (index in 0..11) { //看0-11哪个号没有计划，就用哪个
                        var isUsed = false
                        for (item in planList.indices) {
                            if (planList[item].index == index) {
                                isUsed = true
                                break
                            }
                        }
                        if(!isUsed){
                            firstIndex = index
                            break
                        }
                    }
                    // If none is free, the plan count is used instead.
                    if(firstIndex == -1){
                        firstIndex = planList.size
                    }
                    mPresenter.modifyPlan(firstIndex, (hour shl 8) or min, drop,2)
                    showProgressDialog(10000)
                }else{
                    var isSame = false
                    for(i in planList.indices){
                        if(time == planList[i].startT ){
                            // When editing, the plan at its own position may keep its time; only
                            // another plan with the same time is a clash.
                            if(i!=position){
                                isSame = true
                                break
                            }
                        }
                    }
                    if(isSame){
                        ToastUtil.show(getString(R.string.the_time_is_repeated))
                        return
                    }
                    if(position >-1) {
                        // position comes back from the editor as the list position and is turned
                        // into the plan's register slot here.
                        mPresenter.modifyPlan(planList[position].index, (hour shl 8) or min, drop,1)
                        showProgressDialog(10000)
                    }
                }

            }

        }


    }


}
