package com.garnedex.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.garnedex.R
import com.garnedex.base.BaseActivity
import com.garnedex.setting.SettingFragment

/**
 * Shows the page whose address arrives in the "link" extra. Links tapped on the page open here
 * too, not in a browser.
 */
class WebViewActivity : BaseActivity() {

    private val TAG = "WebViewActivity"

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // SettingFragment.LINK and MyAccountFragment.LINK are the same key.
        val link = intent.getStringExtra(SettingFragment.LINK)
        findViewById<WebView>(R.id.web_view)?.apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            link?.let { loadUrl(it) }
        }
    }

    /**
     * There is no fragment; the page is loaded once in onCreate.
     */
    override fun startFragment() {
    }
}
