/*
 * Holds the view a presenter talks to: attachView stores it, detachView clears it, and
 * checkViewAttach throws a runtime exception when no view is attached, so subclasses can call it
 * before using mRootView.
 */
package com.sysato.zhiguanbao.base

import com.sysato.kotlin_mvp_rocky.base.IBaseView
import com.sysato.kotlin_mvp_rocky.base.IPresenter

open class BasePresenter<T : IBaseView> : IPresenter<T> {


    var mRootView: T? = null
        /**
         * Only attachView and detachView change it.
         */
        private set

    override fun attachView(mRootView: T) {
        this.mRootView = mRootView
    }

    override fun detachView() {
        this.mRootView = null
    }

    /**
     * 是否与View建立连接
     */
    private val isViewAttached: Boolean
        get() = mRootView != null

    fun checkViewAttach() {
        if (!isViewAttached) throw MvpViewNotAttachedException()
    }

    private class MvpViewNotAttachedException internal constructor() : RuntimeException("Please call IPresenter.attachView(IBaseView) before" + " requesting data to the IPresenter")

}
