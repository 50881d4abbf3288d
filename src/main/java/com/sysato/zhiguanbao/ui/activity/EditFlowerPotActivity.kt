/*
 * Lets the user add a new flower pot record or edit or delete an existing one, where each record
 * belongs to the device identified by sn and is stored through greenDAO's FlowerPotDao. Intent
 * extras set the starting state: whether this is an edit, the record's index, its name and djNum,
 * the per-unit djVolume, and nowNum, the count already in use. Choosing djNum and saving are both
 * checked so that djNum plus nowNum stays at 12 or below, and the shown and stored volume is djNum
 * times djVolume rounded to one decimal. Edit and delete find the record by its index in the list
 * of pots whose SnKey equals sn, so position must match the order of that query.
 */
package com.sysato.zhiguanbao.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.base.BaseActivity
import com.sysato.zhiguanbao.database.FlowerPot
import com.sysato.zhiguanbao.utils.AppUtil
import com.sysato.zhiguanbao.utils.Constants
import com.sysato.zhiguanbao.utils.ToastUtil
import com.sysato.zhiguanbao.view.RxDialogEditSureCancel
import com.sysato.zhiguanbao.view.RxDialogSure
import com.sysato.zhiguanbao.view.RxDialogSureCancel
import com.rocky.downloader.greendao.FlowerPotDao
import kotlinx.android.synthetic.main.view_flowerpot_edit_actvitiy.*
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class EditFlowerPotActivity: BaseActivity(), View.OnClickListener {
    /**
     * Per-unit volume from the intent; every displayed or stored volume is djNum times this value.
     */
    var djVolume = 0f
    var isEdit = false
    var position: Int = 0
    var fName = ""
    /**
     * Starts at 1 in add mode; in edit mode it is replaced by the intent value, which falls back
     * to 0.
     */
    var djNum = 1
    /**
     * Count already in use before this screen opened; verArrowNum adds it to every candidate
     * djNum.
     */
    var nowNum = 0
    var numList = ArrayList<String>()
    /**
     * Pattern "0.0" rounds to one decimal place; each result is parsed back with String.toFloat,
     * so the separator must be a dot.
     */
    var decimalFormat: DecimalFormat = DecimalFormat("0.0")
    var sn = ""
    override fun initView() {
        setTranslucentStatus(true)
        StatusBarLightMode(this)
        val symbols= DecimalFormatSymbols()
        // Forces a dot separator so that a locale using a comma cannot produce text such as "2,5",
        // which toFloat would fail to parse.
        symbols.decimalSeparator='.'
        decimalFormat.decimalFormatSymbols = symbols
        isEdit = intent.getBooleanExtra(Constants.IS_EDIT, false)
        sn = intent.getStringExtra(Constants.SN)
        position = intent.getIntExtra(Constants.POSITION, 0)
        nowNum = intent.getIntExtra(Constants.NOW_ARROW_NUM, 0)
        if(isEdit){
            djNum = intent.getIntExtra(Constants.DJ_NUM, 0)
            fName = intent.getStringExtra(Constants.FLOWER_NAME)
        }
        djVolume = intent.getFloatExtra(Constants.SINGLE_DJ_VOLUME, 0f)
        // Example: djNum 2 and djVolume 1.26 give 2.52, which formats to "2.5" and is shown as
        // "2.5ml".
        val addVolume = djNum*djVolume
        var s = decimalFormat.format(addVolume)
        val add = s.toFloat()
        add_volume_txt.text = add.toString()+"ml"
        // Picker entries "1" to "12"; a picker index i selects the value i + 1.
        for(i in 1..12){
            numList.add(i.toString())
        }
        if(isEdit){
            initMainToolBar(getString(R.string.edit_flower_pot))
            remark_txt.text = ""+fName
            dj_num_txt.text = djNum.toString()
            delete_flowerpot_btn.visibility = View.VISIBLE
        }else{
            initMainToolBar(getString(R.string.add_flower_pot))
            delete_flowerpot_btn.visibility = View.GONE
        }
        cancel_txt.visibility = View.VISIBLE
        save_txt.visibility = View.VISIBLE
        // Runs after the edit-mode name has been filled in, so the save button's state matches the
        // starting remark.
        setBtnEnable()
        initClick()
    }
    private fun initClick(){
        cancel_txt.setOnClickListener(this)
        save_txt.setOnClickListener(this)
        dj_set_layout.setOnClickListener(this)
        delete_flowerpot_btn.setOnClickListener(this)
        remark_layout.setOnClickListener(this)
    }

    /**
     * Greys out save and sets it not clickable while the remark is empty; called again whenever
     * the remark changes.
     */
    @SuppressLint("SetTextI18n")
    fun setBtnEnable(){
        if(TextUtils.isEmpty(remark_txt.text.toString())){
            save_txt.setTextColor(resources.getColor(R.color.grey_white))
            save_txt.isClickable = false
        }else{
            save_txt.setTextColor(resources.getColor(R.color.white))
            save_txt.isClickable = true
        }
    }

    override fun onClick(v: View?) {
        // The !! makes a null view throw instead of being ignored.
        when(v!!.id){
            R.id.cancel_txt->
                onBackPressed()
            R.id.remark_layout->{
                val dialog= RxDialogEditSureCancel(this, 1)
                dialog.setTitle(getString(R.string.set_remark))
                // Prefills the dialog with the current remark and puts the cursor at its end.
                if(!TextUtils.isEmpty(remark_txt.text.toString())){
                    dialog.editText!!.setText(""+remark_txt.text.toString())
                    dialog.editText!!.setSelection(remark_txt.text.toString().length)
                }
                dialog.cancelView!!.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
                dialog.sureView!!.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        val name = dialog.editText!!.text.toString()
                        if(TextUtils.isEmpty(name)){
                            ToastUtil.show(getString(R.string.name_is_null))
                            return
                        }
                        // An empty name is rejected first; otherwise AppUtil.getWordCount must
                        // return a value from 2 to 20 before the remark is accepted.
                        if(AppUtil.getWordCount(name)<2){
                            ToastUtil.show(getString(R.string.txt_length_large_then_1))
                            return
                        }
                        if(AppUtil.getWordCount(name)>20){
                            ToastUtil.show(getString(R.string.txt_length_large_then_20))
                            return
                        }
                        remark_txt.text = name
                        setBtnEnable()
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
            R.id.dj_set_layout->{
                // If the choice would go over the limit, the listener returns early, so djNum and
                // both labels keep their previous values.
                val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                    if(!verArrowNum(numList[options1].toInt())){
                        return@OnOptionsSelectListener
                    }
                    djNum = numList[options1].toInt()
                    dj_num_txt.text = djNum.toString()
                    val addVolume = djNum*djVolume
                    add_volume_txt.text = decimalFormat.format(addVolume).toFloat().toString()+"ml"
                }).setCancelText(getString(R.string.cancel)).setSubmitText(getString(R.string.sure))
                    .setContentTextSize(20).setSubCalSize(16)
                    .setTitleText("").setTitleSize(15).setCyclic(false, false, false)
                    .setLabels("", "", "").setOutSideCancelable(true)
                    .setSubmitColor(resources.getColor(R.color.colorAccent))
                    .setCancelColor(resources.getColor(R.color.colorAccent))
                    .setTitleBgColor(Color.WHITE)
                    .setTextColorCenter(Color.parseColor("#333333")).build<String>()
                pvOptions.setPicker(numList)
                pvOptions.show()
            }
            R.id.save_txt->{
                // Save writes nothing when the remark is empty.
                if(TextUtils.isEmpty(remark_txt.text.toString())){
                    return
                }
                // Checked again here because the edit-mode djNum comes from the intent and has not
                // passed through the picker check.
                if(!verArrowNum(djNum))
                    return
                try {
                    // An update happens only when the sn query returns more than position records;
                    // otherwise, including in edit mode, a new record is inserted.
                    if(isEdit&&MyApplication.daoSession.flowerPotDao.queryBuilder().where(
                            FlowerPotDao.Properties.SnKey.eq(sn)).list().size>position){
                        val flowerPots = MyApplication.daoSession.flowerPotDao.queryBuilder().where(
                            FlowerPotDao.Properties.SnKey.eq(sn)).list()
                        val flower = flowerPots[position]
                        flower.djNum = djNum
                        flower.name = remark_txt.text.toString()
                        val addVolume = djNum*djVolume
                        var s = decimalFormat.format(addVolume)
                        val add = s.toFloat()
                        // Stores the rounded total volume, not the per-unit djVolume.
                        flower.djVolume = add
                        MyApplication.daoSession.flowerPotDao.update(flower)
                        ToastUtil.show(getString(R.string.modify_success))
                    }else{
                        var s = decimalFormat.format(djNum*djVolume)
                        val add = s.toFloat()
                        // A null id lets greenDAO assign the key when the record is inserted.
                        val pot = FlowerPot(null, sn, remark_txt.text.toString(), djNum, add)
                        MyApplication.daoSession.flowerPotDao.insert(pot)
                        ToastUtil.show(getString(R.string.add_success))
                    }
                    // Reached only if the DAO calls did not throw; any exception is caught
                    // silently and the screen stays open with no result set.
                    setResult(Activity.RESULT_OK)
                    finish()
                }catch (e: Exception){

                }
            }
            R.id.delete_flowerpot_btn->{
                val dialog = RxDialogSureCancel(this)
                // The dialog title quotes the current remark so the user can see which pot will be
                // deleted.
                dialog.setTitle(getString(R.string.is_delte_flowerpot_)+"\""+remark_txt.text+"\"?")
                dialog.sureView!!.text = getString(R.string.delete)
                dialog.sureView!!.setTextColor(resources.getColor(R.color.red))
                dialog.setSureListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // A record is deleted only when its index exists in the sn query; the
                        // success toast and RESULT_OK follow in either case.
                        if(isEdit&&MyApplication.daoSession.flowerPotDao.queryBuilder().where(
                                FlowerPotDao.Properties.SnKey.eq(sn)).list().size>position){
                            val flowerPot = MyApplication.daoSession.flowerPotDao.queryBuilder().where(
                                FlowerPotDao.Properties.SnKey.eq(sn)).list()[position]
                            MyApplication.daoSession.flowerPotDao.deleteByKey(flowerPot.id)
                        }
                        ToastUtil.show(getString(R.string.delete_success))
                        setResult(Activity.RESULT_OK)
                        finish()
                        dialog.dismiss()
                    }
                })
                dialog.setCancelListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        }
    }

    // The arrows already in use plus the new ones may not exceed 12
    private fun verArrowNum(num: Int):Boolean{
        // Example: with nowNum 10, a num of 3 gives 13, so the notice dialog is shown and false is
        // returned; a num of 2 gives exactly 12 and passes.
        if(num+nowNum>12){
            val dialog = RxDialogSure(this)
            dialog.setContent(getString(R.string.all_arrow_is_large_then_12))
            dialog.setSureListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    dialog.dismiss()
                }
            })
            dialog.show()
            return false
        }
        return true
    }

    override fun getLayout(): Int {
        // Layout whose views the synthetic properties imported above refer to.
        return R.layout.view_flowerpot_edit_actvitiy
    }
}
