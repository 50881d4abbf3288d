/*
 * Shows either the user agreement or the privacy policy as a bundled HTML asset inside a WebView,
 * chosen by the Constants.TYPE intent extra, with the Chinese copy picked when the system language
 * is "zh". The toolbar title follows the same choice, and the WebView is then set up for zoom and
 * fitting wide pages to the screen.
 */
package com.sysato.zhiguanbao.ui.activity

import android.content.res.Configuration
import android.content.res.Resources
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.sysato.zhiguanbao.R
import com.sysato.zhiguanbao.base.BaseActivity
import com.sysato.zhiguanbao.utils.Constants
import kotlinx.android.synthetic.main.activity_user_protocol.*
import java.util.Locale

class UserProtocolActivity : BaseActivity() {
    override fun getLayout(): Int = R.layout.activity_user_protocol
    override fun initView() {
        setTranslucentStatus(true)
        StatusBarLightMode(this)

        val resources:Resources = this.resources
        val config:Configuration = resources.configuration
        val sysLocale:Locale = config.locale
        val lang = sysLocale.language

        // A missing extra counts as 1, so the user agreement is the default; any value other than
        // 1 or 2 sets no toolbar title and loads no page.
        if (intent.getIntExtra(Constants.TYPE,1)==1){
            initMainToolBar(getString(R.string.user_agreement))
            // Only an exact "zh" language code picks the Chinese file; every other language gets
            // the English asset.
            if (lang == "zh") {
                web_view.loadUrl("file:///android_asset/Dripping_Pump_User_Use_Agreement_Chinese.html");

            }else{
                web_view.loadUrl("file:///android_asset/Dripping_Pump_User_Use_Agreement.html");

            }
        }else if (intent.getIntExtra(Constants.TYPE,1)==2){
            initMainToolBar(getString(R.string.privacy_policy))
            if (lang == "zh") {
                web_view.loadUrl("file:///android_asset/DrippingPumpPrivacyPolicyChinese.html")
            }else{
                web_view.loadUrl("file:///android_asset/DrippingPumpPrivacyPolicy.html");

            }
        }

        val webSettings = web_view.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.setSupportZoom(true)
        webSettings.useWideViewPort = true
        webSettings.layoutAlgorithm =
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN // 支持内容重新布局
        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小
        webSettings.builtInZoomControls = true // 设置出现缩放工具
        webSettings.loadsImagesAutomatically = true //支持自动加载图片

        // With a plain WebViewClient set, links clicked in the page open inside this WebView
        // rather than being handed to an outside browser.
        web_view.webViewClient = object : WebViewClient() {
        }




    }
}
