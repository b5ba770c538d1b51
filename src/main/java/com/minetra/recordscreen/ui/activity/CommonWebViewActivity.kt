/*
 * Shows a single web page passed in by the caller, with a top-left button that closes the screen.
 */
package com.minetra.recordscreen.ui.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.minetra.recordscreen.R

/**
 * A page in a WebView: the address comes in the "url" extra.
 */
class CommonWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        findViewById<View>(R.id.rl_top_left).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        // Links open in this WebView, not in a browser.
        webView.webViewClient = WebViewClient()
        // loadUrl runs in every onCreate, so the page loads afresh whenever the activity is
        // recreated.
        webView.loadUrl(intent.getStringExtra("url"))
    }
}
