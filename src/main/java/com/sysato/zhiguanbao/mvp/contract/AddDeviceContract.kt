/*
 * Pairs an add-device view with a presenter offering init and startScan; the view receives ripple
 * visibility, hint text and color, empty search, scan counts and success updates.
 */
package com.sysato.zhiguanbao.mvp.contract

import com.sysato.kotlin_mvp_rocky.base.IBaseView
import com.sysato.kotlin_mvp_rocky.base.IPresenter

interface AddDeviceContract {
    interface View : IBaseView{
        fun setrippleState(visible: Int)
        fun setHintText(content: String, color: Int)
        fun setSearchNull()
        fun setScanOn(searchNum: Int,addedNum: Int)
        fun addSuccess()
    }

    interface Presenter : IPresenter<View>{
        fun startScan()
        fun init()
    }
}
