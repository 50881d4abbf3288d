package com.sysato.kotlin_mvp_rocky.base

/**
 * What every screen offers its presenter.
 */
interface IBaseView {

    fun showProgressDialog(mils: Int)

    fun dissmissDialog()
}
