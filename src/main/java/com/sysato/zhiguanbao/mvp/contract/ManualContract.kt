package com.sysato.zhiguanbao.mvp.contract

import com.sysato.kotlin_mvp_rocky.base.IBaseView
import com.sysato.kotlin_mvp_rocky.base.IPresenter

/**
 * searchSwitchState is paired with setSwitchState, which takes a number.
 */
interface ManualContract {
    interface View : IBaseView{
        fun setSwitchState(num: Int)
    }

    interface Presenter : IPresenter<View>{
        fun setManual(volume: Int, type: Int)
        fun searchSwitchState()
    }
}
