/*
 * Pairs a plan view that only refreshes with a presenter that switches plans on or off, deletes or
 * modifies a plan by position, and sets cycle and weeks.
 */
package com.sysato.zhiguanbao.mvp.contract

import com.sysato.kotlin_mvp_rocky.base.IBaseView
import com.sysato.kotlin_mvp_rocky.base.IPresenter

interface PlanContract {
    interface View : IBaseView {
        fun refreshView()
    }

    interface Presenter : IPresenter<View> {
        fun setSwitch(isOn: Boolean)
        fun deletePlan(pos: Int)
        fun modifyPlan(pos: Int, startT: Int, volume: Int, oPlanState: Int)
        fun setCycle(cycle: Int, weeks: Int)
    }
}
