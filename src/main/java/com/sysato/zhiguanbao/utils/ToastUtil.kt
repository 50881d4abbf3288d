/*
 * Shows short toasts that use the app's own toast layout, filled with the given text and placed
 * near the bottom of the screen through the application context; the second form also cancels the
 * toast after a delay given in milliseconds.
 */
package com.sysato.zhiguanbao.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.app.MyApplication

import java.util.Timer
import java.util.TimerTask

object ToastUtil {
    fun show(msg: String) {
        val context = MyApplication.getContext()

        val view = LayoutInflater.from(context).inflate(R.layout.toast, null)

        val message = view.findViewById<TextView>(R.id.message)
        message.text = msg
        val toast = Toast(context)
        val dm = (context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        // Lifts the toast a fifth of the display height above the bottom edge, for example 384 px
        // on a display 1920 px tall.
        toast.setGravity(Gravity.BOTTOM, 0, 1 * dm.height / 5)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = view
        toast.show()
    }

    fun show(msg: String, delay: Int) {
        val context = MyApplication.getContext()
        val view = LayoutInflater.from(context).inflate(R.layout.toast, null)
        val message = view.findViewById<TextView>(R.id.message)
        message.text = msg
        val toast = Toast(context)
        val dm = (context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        toast.setGravity(Gravity.BOTTOM, 0, dm.height * 1 / 5)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = view
        toast.show()
        val timer = Timer()
        // The task runs once on the timer's thread, and cancelling the timer there ends that
        // thread; the delay can only close the toast before LENGTH_SHORT would.
        timer.schedule(object : TimerTask() {
            override fun run() {
                toast.cancel()
                timer.cancel()
            }
        }, delay.toLong())
    }
}
