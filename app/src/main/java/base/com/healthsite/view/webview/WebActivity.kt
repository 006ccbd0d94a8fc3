package base.com.healthsite.view.webview

import android.os.Bundle
import android.webkit.WebView

import base.com.healthsite.view.common.BaseActivity

/**
 * Shows WEB_URL in a WebView: as an address, or as HTML text when IS_HTML is true. The tool bar
 * title comes from HEADING through BaseActivity.
 */
open class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        val content = intent.extras?.getString(WEB_URL) ?: ""
        if (intent.extras?.getBoolean(IS_HTML) == true) {
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
        } else {
            webView.loadUrl(content)
        }
    }

    companion object {
        /**
         * Intent extra key for the address to load, or the HTML text when IS_HTML is true.
         */
        val WEB_URL = "web_url"
        val IS_HTML = "is_html"
    }
}
