/*
 * Turns the layout's WebView into a browser page. initializedView wires the title, progress bar
 * and back arrow to it and keeps it in mWebView, then initializedData loads the url argument. The
 * back arrow and the system back both go through onBackPressedSupport, which steps through page
 * history before popping the fragment. onDestroyView detaches and destroys the WebView and clears
 * mWebView, so later calls on it do nothing.
 */
package com.garrator.basic.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import com.garrator.basic.R

/**
 * A web page with a title bar: loads the "url" argument, shows the page's title and its loading
 * progress, follows links inside itself, and goes back in the page history before leaving.
 */
abstract class BaseWebViewFragment : CommonFragment() {

    /**
     * Read from the arguments; a missing "url" leaves it null, and then nothing is loaded.
     */
    private var mUrl: String? = null
    private var mWebView: WebView? = null

    override fun getRootViewLayoutId(): Int = R.layout.basic_fragment_web_view

    override fun isStatusBarDarkFont(): Boolean = true

    override fun parseArguments(extras: Bundle?) {
        mUrl = extras?.getString("url")
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initializedView(savedInstanceState: Bundle?) {
        val root = requireView()
        val title = root.findViewById<TextView>(R.id.tv_title)
        val progress = root.findViewById<ProgressBar>(R.id.pb_web)
        root.findViewById<View>(R.id.iv_backward).setOnClickListener(this)
        val webView = root.findViewById<WebView>(R.id.web_view)
        // WebView has JavaScript and DOM storage off by default; pages that need scripts or
        // localStorage need both turned on.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Setting a WebViewClient keeps link navigation inside this WebView; the bar shows when a
        // page starts and hides when it finishes.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progress.visibility = View.GONE
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            // newProgress runs from 0 to 100, matching a ProgressBar whose maximum is 100.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progress.progress = newProgress
            }

            override fun onReceivedTitle(view: WebView?, pageTitle: String?) {
                title.text = pageTitle
            }
        }
        mWebView = webView
    }

    override fun initializedData() {
        mUrl?.let { mWebView?.loadUrl(it) }
    }

    override fun onClick(view: View?) {
        // The on-screen back arrow takes the same path as the system back key.
        if (view?.id == R.id.iv_backward) onBackPressedSupport()
    }

    /** Back goes to the previous page of the site first, then leaves this screen. */
    override fun onBackPressedSupport(): Boolean {
        // Both branches return true, so the back press is always handled here; pop() does the
        // leaving.
        val webView = mWebView
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        pop()
        return true
    }

    override fun onDestroyView() {
        // Removing the view from its parent before destroy() keeps a destroyed WebView out of the
        // view tree.
        mWebView?.let {
            (it.parent as? android.view.ViewGroup)?.removeView(it)
            it.destroy()
        }
        mWebView = null
        super.onDestroyView()
    }
}
