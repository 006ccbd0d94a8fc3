package base.com.healthsite.view.afterhours

import base.com.healthsite.view.webview.WebActivity

/**
 * The clinic's after-hours details, handed over as HTML under WebActivity.WEB_URL.
 */
class AfterHoursActivity : WebActivity()
