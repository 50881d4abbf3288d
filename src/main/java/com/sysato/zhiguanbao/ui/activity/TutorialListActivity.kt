/*
 * Tutorial screen with two rows that both open UserProtocolActivity. The TYPE extra is 1 for the
 * user protocol row and 2 for the privacy policy row, which tells the two apart.
 */
package com.sysato.zhiguanbao.ui.activity

import android.content.Intent
import android.view.View

import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.base.BaseActivity
import com.sysato.zhiguanbao.utils.Constants
import kotlinx.android.synthetic.main.activity_tutorial_list.*

class TutorialListActivity : BaseActivity() , View.OnClickListener {
    override fun onClick(v: View?) {
        // Clicks on any other view, or a null view, fall through and do nothing.
        when (v?.id) {
            R.id.rl_user_protocol -> {
                startActivity(
                    Intent(this, UserProtocolActivity::class.java)
                        .putExtra(Constants.TYPE, 1)
                )
            }
            R.id.rl_privacy_policy -> {
                startActivity(
                    Intent(this, UserProtocolActivity::class.java)
                        .putExtra(Constants.TYPE, 2)
                )
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_tutorial_list
    }

    override fun initView() {
        setTranslucentStatus(true)
        StatusBarLightMode(this)
        // The activity itself is the listener for both rows, so onClick picks the action by view
        // id.
        rl_user_protocol.setOnClickListener(this)
        rl_privacy_policy.setOnClickListener(this)
        initMainToolBar(getString(R.string.tutorial))
    }
}
