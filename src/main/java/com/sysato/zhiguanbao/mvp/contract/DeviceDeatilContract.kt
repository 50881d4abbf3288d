/*
 * Pairs a device detail view with a presenter offering init and synchTime; the view gets callbacks
 * for a sync dialog, sync success and manual view refresh.
 */
package com.sysato.zhiguanbao.mvp.contract

import com.sysato.kotlin_mvp_rocky.base.IBaseView
import com.sysato.kotlin_mvp_rocky.base.IPresenter

interface DeviceDeatilContract {
    interface View : IBaseView {
        fun needSynchDialog()
        fun timeSyncSuccess()
        fun refreshManualView()
    }

    interface Presenter : IPresenter<View> {
        fun synchTime()
        fun init()
    }
}
