package com.sysato.zhiguanbao.mvp.contract

import com.sysato.kotlin_mvp_rocky.base.IBaseView
import com.sysato.kotlin_mvp_rocky.base.IPresenter

/**
 * searchSwitchState is paired with setSwitchState, which takes the switch state.
 */
interface ManualContract {
    interface View : IBaseView{
        fun setSwitchState(state: Int)
    }

    interface Presenter : IPresenter<View>{
        fun setManual(volume: Int, state: Int)
        fun searchSwitchState()
    }
}
