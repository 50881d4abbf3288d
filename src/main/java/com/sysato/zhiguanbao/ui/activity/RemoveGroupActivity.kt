/*
 * Lets the user move one device, found by the MAC address passed in the intent, into an existing
 * or new group stored on its DeviceInfoModel row. initView loads that row, builds the group list
 * through initData and wires two paths. One is a dialog that creates a group from typed text; the
 * other is a list tap that picks a listed group. Both paths write the new group through the DAO,
 * return RESULT_OK and finish.
 */
package com.sysato.zhiguanbao.ui.activity

import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BaseActivity
import com.sysato.zhiguanbao.database.DeviceInfoModel
import com.sysato.zhiguanbao.ui.adapter.GroupAdapter
import com.sysato.zhiguanbao.utils.AppUtil
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.ToastUtil
import com.sysato.zhiguanbao.view.RxDialogEditSureCancel
import com.rocky.downloader.greendao.DeviceInfoModelDao
import kotlinx.android.synthetic.main.activity_remove_group.*

class RemoveGroupActivity : BaseActivity() {

    lateinit var deviceInfoModel: DeviceInfoModel
    lateinit var mAdapter: GroupAdapter
    lateinit var mac: String
    internal var mList: ArrayList<String> = arrayListOf()
    // Current group of the device as passed in. An empty or null value means it is already in the
    // default group.
    internal var group: String? = null
    override fun getLayout(): Int = R.layout.activity_remove_group

    override fun initView() {
        initMainToolBar(getString(R.string.move_group))
        setTranslucentStatus(true)
        StatusBarLightMode(this)
        mac = intent.getStringExtra(Constants.MAC)
        group = intent.getStringExtra(Constants.GROUPS)

        recyclerView!!.layoutManager = LinearLayoutManager(mContext)
        mAdapter = GroupAdapter(R.layout.view_group_adapter, null)
        val builder = MyApplication.getDaoSession().deviceInfoModelDao.queryBuilder()
        // Only the first row with this MAC is kept as the device to edit.
        builder.where(DeviceInfoModelDao.Properties.Mac.eq(mac))
        if (builder.list().size > 0)
            deviceInfoModel = builder.list()[0]
        recyclerView!!.adapter = mAdapter

        initData()


        add_layout!!.setOnClickListener {
            val dialog = RxDialogEditSureCancel(mContext!!)
            dialog.cancelView!!.setOnClickListener {
                dialog.dismiss()
            }
            dialog.setTitle(getString(R.string.please_input_new_group_name))
            //点击确认
            dialog.sureView!!.setOnClickListener {
                //监听确认按钮被点击了
                var content = dialog.editText!!.text.toString()
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(getString(R.string.name_is_null))
                } else {
                    // Length comes from AppUtil.getWordCount rather than String.length. Names
                    // counting below 2 or above 20 only show a toast, and the dialog stays open.
                    if (AppUtil.getWordCount(content) < 2)
                    ToastUtil.show(getString(R.string.txt_length_large_then_1))
                   else if (AppUtil.getWordCount(content) > 20)
                        ToastUtil.show(getString(R.string.txt_length_large_then_20))
                else {
                        // The typed name becomes the group directly; it does not have to match any
                        // listed group.
                        deviceInfoModel.setGroup(content)
                        MyApplication.getDaoSession().deviceInfoModelDao.update(deviceInfoModel)
                        setResult(RESULT_OK)
                        finish()
                        ToastUtil.show(getString(R.string.move_success))
                        dialog.dismiss()
                    }
                }
            }
            dialog.show()
        }



        mAdapter.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position ->
            when (position) {
                // Position 0 is always the default-group label that initData adds first, so
                // choosing it clears the group string. A device whose group is already empty is
                // left unchanged.
                0 -> {
                    if (TextUtils.isEmpty(group)) {
                        ToastUtil.show(getString(R.string.device_is_in_group))
                        return@OnItemChildClickListener
                    }
                    deviceInfoModel.setGroup("")
                    MyApplication.getDaoSession().deviceInfoModelDao.update(deviceInfoModel)
                    setResult(RESULT_OK)
                    finish()
                    ToastUtil.show(getString(R.string.move_success))
                }
                else -> {
                    // Tapping the group the device already has only shows a toast. When group is
                    // null, any other entry is applied.
                    group?.let {
                        if (group == mList[position]) {
                            ToastUtil.show(getString(R.string.device_is_in_group))
                            return@OnItemChildClickListener
                        }
                    }
                    deviceInfoModel.setGroup(mList[position])
                    MyApplication.getDaoSession().deviceInfoModelDao.update(deviceInfoModel)
                    setResult(RESULT_OK)
                    finish()
                    ToastUtil.show(getString(R.string.move_success))
                }
            }
        })
    }

    private fun initData() {
        mList.add(getString(R.string.default_group))
        val deviceInfoModels = MyApplication.getDaoSession().deviceInfoModelDao.loadAll()
        var size = deviceInfoModels.size
        for (i in 0 until size) {
            // Empty group strings are skipped because those devices belong to the default entry.
            if (TextUtils.isEmpty(deviceInfoModels[i].getGroup())) {
            } else {
                mList.add(deviceInfoModels[i].getGroup())
            }
        }
        // Many devices can share a group, so duplicates are removed: for example, Default, A, B, A
        // becomes Default, A, B.
        removeDuplicateWithOrder(mList)
        mAdapter.setNewData(mList)
    }

    companion object {
        /**
         * Keeps the first occurrence of each string in its original order. set.add returns false
         * for a repeat, so filterTo drops it. The list is then refilled in place, so callers
         * holding the same reference see the result.
         */
        fun removeDuplicateWithOrder(list: ArrayList<String>) {
            val set = HashSet<String>()
            val newList = ArrayList<String>()
            list.filterTo(newList) { set.add(it) }
            list.clear()
            list.addAll(newList)
            println(" remove duplicate $list")
        }
    }
}
