/*
 * Shows a manual drip-irrigation switch and sends its on/off command through ManualPresenter.
 * initView sets up a spinning ring animation, attaches the fragment to the presenter and wires the
 * toggle button. When the fragment lazily loads, it asks the presenter for the current switch
 * state. setSwitchState updates the ring and label on the UI thread. Each request shows a progress
 * dialog that closes itself after a delay.
 */
package com.sysato.zhiguanbao.ui.fragment

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ProgressBar
import android.widget.TextView
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.base.BaseFragment
import com.sysato.zhiguanbao.mvp.contract.ManualContract
import com.sysato.zhiguanbao.mvp.presenter.ManualPresenter
import com.sysato.zhiguanbao.sockets.ModbusCommand

class ManualFragment :BaseFragment(),ManualContract.View{
    val mPresenter:ManualPresenter by lazy { ManualPresenter() }
    lateinit var modbusCommand: ModbusCommand
    lateinit var rotate:RotateAnimation
    override fun initView() {
        modbusCommand= ModbusCommand.getInstance()
        rotate= RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotate.setDuration(300)
        rotate.setFillAfter(true)
        rotate.setRepeatMode(Animation.RESTART)
        // This second setDuration replaces the 300 set above, so one turn takes 1000 ms.
        rotate.setDuration(1000)
        rotate.setFillAfter(true)
        rotate.setRepeatMode(Animation.RESTART)
        rotate.setInterpolator(LinearInterpolator())
        // Together with the linear interpolator and the 0.5 self-relative pivots, this spins the
        // ring steadily around its centre without end.
        rotate.setRepeatCount(Animation.INFINITE)
        requireView().findViewById<ProgressBar>(R.id.circle_Img).setAnimation(rotate)
        mPresenter.attachView(this)
        requireView().findViewById<TextView>(R.id.start_titration).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val titreButton=requireView().findViewById<TextView>(R.id.start_titration)
                // The label stands for the current state: while it reads drip_irrigation, the tap
                // sends 1 to start; otherwise it sends 0 to stop.
                if (titreButton.text.equals(getString(R.string.drip_irrigation))){
                    mPresenter.setManual(0,1)
                }else{
                    mPresenter.setManual(0,0)
                }
                showProgressDialog(3000)
            }

        })


    }
    override fun setSwitchState(state: Int) {
        // The UI is changed only inside runOnUiThread, so callers need not be on the main thread;
        // activity!! throws if the fragment is detached.
        activity!!.runOnUiThread {
            if (state==0){
                requireView().findViewById<ProgressBar>(R.id.circle_Img).setBackgroundResource(R.drawable.ring_bg_off)
                requireView().findViewById<TextView>(R.id.start_titration).text=getString(R.string.drip_irrigation)
            }else{
                val titreButton=requireView().findViewById<TextView>(R.id.start_titration)
                // The views are reset only when the label is not already stop_drip_irrigation, so
                // repeated "on" reports don't restart the drawable.
                if (!titreButton.text.equals(getString(R.string.stop_drip_irrigation))){
                    requireView().findViewById<ProgressBar>(R.id.circle_Img).setBackgroundResource(R.drawable.refrensh_progressbar)
                    requireView().findViewById<TextView>(R.id.start_titration).text=getString(R.string.stop_drip_irrigation)
                }
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }
    private fun  searchState(){
        showProgressDialog(3000)
        mPresenter.searchSwitchState()
    }
    override fun lazyLoad() {
        searchState()
    }
    /**
     * For example, a value of 3000 shows the dialog and schedules its dismissal 3 seconds later.
     */
    override fun showProgressDialog(mils: Int) {
       showProgressDialog()
        dismissDelayDialog(mils)
    }

    override fun dissmissDialog() {
        dismissProgressDialog()
    }
    override fun layoutId(): Int {
        return R.layout.view_manual_fragment
    }
}
