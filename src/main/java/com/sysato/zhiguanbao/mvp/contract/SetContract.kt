/*
 * Pairs the Set view, which offers refreshLitTxt, with a presenter that offers litDevice.
 */
package com.sysato.zhiguanbao.mvp.contract

import com.sysato.kotlin_mvp_rocky.base.IBaseView
import com.sysato.kotlin_mvp_rocky.base.IPresenter

interface SetContract {
    interface View : IBaseView{
        fun refreshLitTxt()
    }

    interface Presenter : IPresenter<View>{
        fun litDevice()
    }
}
