/*
 * Pairs the FlowCal view and presenter: the presenter takes startDrip, startEmpty and setFlow with
 * integer state, time and flow, and the view answers with refreshDose, refreshEmpty and
 * finishCali.
 */
package com.sysato.zhiguanbao.mvp.contract

import com.sysato.kotlin_mvp_rocky.base.IBaseView
import com.sysato.kotlin_mvp_rocky.base.IPresenter

interface FlowCalContract {
    interface View : IBaseView {
        fun refreshDose()
        fun refreshEmpty()
        fun finishCali()
    }

    interface Presenter : IPresenter<View> {
        fun startDrip(state: Int, time: Int)
        fun startEmpty(state: Int)
        fun setFlow(flow: Int)
    }
}
