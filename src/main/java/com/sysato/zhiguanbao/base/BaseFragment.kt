/*
 * Gives subclasses a fragment that inflates layoutId, calls initView once the view exists, and
 * calls lazyLoad only when the view is ready and the fragment is marked visible. Loading is tried
 * from both onViewCreated and setUserVisibleHint, so it runs once both conditions hold and again
 * on each later visible hint. It also keeps one non-cancelable loading dialog, with delayed
 * dismissal posted to a handler that onDestroy clears.
 */
package com.sysato.zhiguanbao.base

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication
import com.sysato.zhiguanbao.view.CustomerLoading

abstract class BaseFragment : Fragment() {


    private var isViewPrepare = false
    // 标识fragment视图已经初始化完毕
    private var hasLoadData = false // 标识已经触发过懒加载数据

    var customLoading: CustomerLoading? = null // 弹窗

    /**
     * Set by showProgressDialog and cleared by dismissProgressDialog, so a dismissDelayDialog callback
     * that comes after the dismiss does nothing.
     */
    internal var flag = true
    internal var handler = Handler()

    /**
     * 设置布局
     */
    abstract fun layoutId(): Int

    /**
     * 初始化view
     */
    abstract fun initView()

    /**
     * 数据请求接口
     */
    abstract fun lazyLoad()

    /**
     * Throws if called while the fragment has no view.
     */
    fun requireView(): View = view!!


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), null)
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            lazyLoadDataIfPrepared()
        }
    }

    /**
     * 显示弹窗
     */
    fun showProgressDialog(): CustomerLoading {
        flag = true
        if (customLoading != null) {
            if (customLoading!!.isShowing) {
                customLoading!!.dismiss()
            }
        }
        // Throws if the fragment is not attached to an activity.
        customLoading = CustomerLoading(activity!!, R.style.CustomDialog)
        customLoading!!.setCancelable(false)
        customLoading!!.show()
        return customLoading!!
    }


    /**
     * 取消弹窗
     */
    fun dismissProgressDialog() {
        flag = false
        if (customLoading != null) {
            if (customLoading!!.isShowing) {
                customLoading!!.dismiss()
                customLoading = null
            }
        }
    }

    fun dismissDelayDialog(time: Int) {
        // Example: dismissDelayDialog(2000) closes the dialog after 2000 ms unless
        // dismissProgressDialog ran first; if showProgressDialog runs in the meantime, the new
        // dialog is the one closed.
        handler.postDelayed({
            if (flag) dismissProgressDialog()
        }, time.toLong())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before the load check below, otherwise lazyLoadDataIfPrepared would skip the load.
        isViewPrepare = true;
        initView()
        lazyLoadDataIfPrepared()
    }

    /**
     * 懒加载判断逻辑
     */
    private fun lazyLoadDataIfPrepared() {
        if (userVisibleHint && isViewPrepare) {
            lazyLoad()
            hasLoadData = true
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops pending delayed dismisses so none runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
        activity?.let {
            MyApplication.getRefWatcher(it)?.watch(getActivity())
        }
    }
}
