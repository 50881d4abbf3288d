package com.sysato.kotlin_mvp_rocky.base

/**
 * A presenter bound to its view between attachView and detachView.
 */
interface IPresenter<V : IBaseView> {

    fun attachView(mRootView: V)

    fun detachView()
}
