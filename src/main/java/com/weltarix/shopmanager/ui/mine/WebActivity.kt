/*
 * Shows a web page from a URL passed in the launching intent, under a toolbar that displays a
 * title also passed in. The WebView is built in code and placed at index 0 of a frame container,
 * and a lazily inflated error view is stacked at index 1 when loading fails. The load-error flag
 * set by the clients decides whether onPageFinished takes the error view down, and only the retry
 * button clears it. The request-view callbacks do nothing.
 */
package com.weltarix.shopmanager.ui.mine

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.presenterimpl.AboutPresenterImpl

class WebActivity : BaseActivity<AboutPresenterImpl>(), IRequestView {
    private var mWebView: WebView? = null
    private var mErrorView: View? = null
    /**
     * Set by onReceivedError or an error-like page title; cleared only by the retry button, so a
     * failed page keeps its error view through onPageFinished.
     */
    private var mIsLoadError = false
    override fun getLayoutResId() = R.layout.activity_webview

    companion object {
        val URL = "url"
        val TITLE = "title"
        /**
         * Packs the two extras read later: TITLE by initToolBar and URL by initData.
         */
        fun runActivity(context: Context, title: String, url: String) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(URL, url)
            intent.putExtra(TITLE, title)
            context.startActivity(intent)
        }

    }

    override fun onBackPressed() {
        // Goes through the toolbar back button, which finishes the activity, so back closes the
        // screen instead of stepping through WebView history.
        findViewById<RelativeLayout>(R.id.rlBack).performClick()
    }
    override fun initInjector(): AboutPresenterImpl? {
       return AboutPresenterImpl()
    }


    private fun initToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Blanked so only tvTitle shows the passed title, not the default label set by
        // setSupportActionBar.
        toolbar.title = ""
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra(TITLE)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })

    }

    override fun initData() {
        initToolBar()
        // Matches the 0 to 100 scale that onProgressChanged reports.
        findViewById<ProgressBar>(R.id.progressBar).max = 100
        // include webView
        mWebView = WebView(this)
        // Index 0 keeps the WebView beneath the error view; showErrorPage and hideErrorPage rely
        // on it being the only child when no error is shown.
        findViewById<FrameLayout>(R.id.flContainer).addView(mWebView,0)
        // init webView
        mWebView?.apply {
            settings.domStorageEnabled = true
            settings.databaseEnabled = true
            // Storage and cache paths are app-private directories from getDir.
            val databasePath = this.context.getDir("database", Context.MODE_PRIVATE).path
            settings.databasePath = databasePath
            settings.setAppCacheEnabled(false)
            val cachePath = this.context.getDir("cache", Context.MODE_PRIVATE).path
            settings.setAppCachePath(cachePath)
            settings.allowFileAccess = true
            // Checked once at setup: online pages load normally, offline they are served from
            // cache where possible.
            if (isNetworkConnected(context)) {
                settings.cacheMode = WebSettings.LOAD_DEFAULT
            } else {
                settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            }
            settings.javaScriptEnabled = true
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false

            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    this@WebActivity.findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                    // Once hidden at 100 the bar is not made visible again here, even on reload.
                    if (newProgress>=100) {
                        this@WebActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    }
                }
                override fun onReceivedTitle(view: WebView, title: String) {
                    if (TextUtils.isEmpty(title)) return
                    // Treats a title such as "404 Error" as a failed load, matched
                    // case-insensitively.
                    if (title.toLowerCase().contains("error")) {
                        showErrorPage()
                        mIsLoadError = true
                    }
                }
            }
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Keeps every followed link inside this WebView; returning true stops the
                    // system from handing it to another app.
                    view.loadUrl(url)
                    return true
                }
                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    showErrorPage()
                    mIsLoadError = true
                }

                override fun onPageFinished(view: WebView, url: String) {
                    // A successful finish removes the error view only if no error was flagged
                    // during this load.
                    if (!mIsLoadError) {
                        hideErrorPage()
                    }
                }
            }
            loadUrl(intent.getStringExtra(URL))
        }
    }
    override fun requestNetworkStart() {

    }

    override fun requestNetworkError(msg: String) {
    }

    override fun requestNetworkSuccess() {

    }
    override fun onDestroy() {
        super.onDestroy()
        // Child views are detached before destroy releases the WebView.
        mWebView?.removeAllViews()
        mWebView?.destroy()
    }

    /**
     * 展示异常页面
     */
    protected fun showErrorPage() {
        initErrorPage()
        // A count of 1 means only the WebView is present, so repeated errors add the error view
        // only once.
        if (findViewById<FrameLayout>(R.id.flContainer).childCount == 1) {
            findViewById<FrameLayout>(R.id.flContainer).addView(mErrorView,1)
        }
    }

    /**
     * 隐藏异常页面
     */
    protected fun hideErrorPage() {
        // Strips every child above index 0, leaving only the WebView.
        while (findViewById<FrameLayout>(R.id.flContainer).childCount > 1) {
            findViewById<FrameLayout>(R.id.flContainer).removeViewAt(findViewById<FrameLayout>(R.id.flContainer).childCount - 1)
        }
    }

    /**
     * 初始化错误页面
     */
    protected fun initErrorPage() {
        // Inflated once and reused by every later showErrorPage call.
        if (mErrorView == null) {
            mErrorView = View.inflate(this, R.layout.facepass_web_errorview, null)
            mErrorView!!.findViewById<View>(R.id.online_error_btn_retry).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Clearing the flag first lets the reload's onPageFinished take the error view
                    // down.
                    mIsLoadError = false
                    mWebView?.reload()
                }

            })
            // Setting a listener, even null, makes the view clickable, so taps on it are consumed
            // instead of reaching the WebView underneath.
            mErrorView!!.setOnClickListener(null)
        }
    }


    private fun isNetworkConnected(context: Context?): Boolean {
        context?.let {
            // Returns false when there is no active network.
            return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isAvailable
                    ?: false
        }

        return false
    }

}
