/*
 * Pairs a view that only needs refreshView with a presenter that sets a container volume for a
 * given command type.
 */
package com.sysato.zhiguanbao.mvp.contract

import com.sysato.kotlin_mvp_rocky.base.IBaseView
import com.sysato.kotlin_mvp_rocky.base.IPresenter

interface FlowerPotContract {
    interface View :IBaseView{
        fun refreshView()
    }

    interface Presenter : IPresenter<View>{
        fun setContainerVolume(volume:Int,cmdType:Int)
    }
}
