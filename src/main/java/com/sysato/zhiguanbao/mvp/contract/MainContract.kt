/*
 * Pairs a main view whose only callback is nextPage with a presenter that connects to a device by
 * its mac string.
 */
package com.sysato.zhiguanbao.mvp.contract

import com.sysato.kotlin_mvp_rocky.base.IBaseView
import com.sysato.kotlin_mvp_rocky.base.IPresenter

interface MainContract {
    interface View : IBaseView{
        fun nextPage()
    }

    interface Presenter : IPresenter<View>{
        fun connectDevice(mac: String)
    }
}
