/*
 * Drives each job of the app end to end through real activities, the Koin modules and the server,
 * checking what a user would see and which screen opens next. Most tests first call launchAndLoad
 * so the splash fills services.clinics. They then pick a clinic with clinic(id), make it active
 * through prefs and start one screen with a HEADING extra. After a click, nextStartedActivity or
 * nextStarted yields the fired Intent, and assertOpens checks its target and extras. Screens that
 * fill in later are polled with idleUntil before their views are read.
 */
package base.com.healthsite

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.GridView
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import base.com.healthsite.view.afterhours.AfterHoursActivity
import base.com.healthsite.view.clinic.ClinicActivity
import base.com.healthsite.view.clinicgroup.ClinicGroupActivity
import base.com.healthsite.view.clinicinfo.ClinicInfoActivity
import base.com.healthsite.view.common.BaseActivity.Companion.HEADING
import base.com.healthsite.view.contactinfo.ContactInfoActivity
import base.com.healthsite.view.education.EducationActivity
import base.com.healthsite.view.newspost.NewsPostActivity
import base.com.healthsite.view.welcome.SplashActivity
import base.com.healthsite.view.welcome.WelcomeActivity
import base.com.healthsite.view.welcome.WelcomeFragment
import base.com.healthsite.view.webview.WebActivity
import base.com.healthsite.view.webview.WebActivity.Companion.IS_HTML
import base.com.healthsite.view.webview.WebActivity.Companion.WEB_URL
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** One test for each job of the app, run as a user runs it. */
class JobsTest : AppTest() {

    /**
     * Reads the list that the splash load fills, so it only works after launchAndLoad. first
     * throws NoSuchElementException when no clinic has that id.
     */
    private fun clinic(id: Int) = services.clinics.first { it.id == id }

    private fun openClinicList(): ClinicGroupActivity =
        start(Intent(app, ClinicGroupActivity::class.java).putExtra(HEADING, "Choose your clinic"))

    /**
     * Waits for exactly three bound rows, the number of clinics in the loaded group, because the
     * list fills in after the data arrives. It then returns the text of view id from each row, in
     * display order.
     */
    private fun rows(screen: ClinicGroupActivity, id: Int): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.clinics_list)
        // If the group ever held a different number of clinics, this wait would never end and
        // idleUntil would fail with "timed out".
        idleUntil { list.childCount == 3 }
        return (0 until 3).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    /**
     * url and isHtml are only checked when given, so a caller can check the target and heading
     * alone.
     */
    private fun assertOpens(intent: Intent, screen: Class<*>, heading: String, url: String? = null, isHtml: Boolean? = null) {
        assertEquals(screen.name, intent.component!!.className)
        assertEquals(heading, intent.getStringExtra(HEADING))
        if (url != null) assertEquals(url, intent.getStringExtra(WEB_URL))
        // The default passed is the opposite of the expected value, so a missing IS_HTML extra
        // fails the check instead of matching by chance.
        if (isHtml != null) assertEquals(isHtml, intent.getBooleanExtra(IS_HTML, !isHtml))
    }

    @Test
    fun start_loadsTheGroupsClinicsThenWelcomeOnFirstRunAndTheClinicListAfter() {
        // On first run the splash has no action bar. It opens Welcome once the clinics are in,
        // then finishes itself.
        val splash = launch()
        assertTrue(splash is SplashActivity)
        assertNull((splash as AppCompatActivity).supportActionBar)
        assertEquals(WelcomeActivity::class.java.name, nextStarted(splash).component!!.className)
        // The clinics must keep the order 62, 61, 63, and the first of them, 62, becomes the
        // active clinic.
        assertEquals(listOf(62, 61, 63), services.clinics.map { it.id })
        assertEquals(62, prefs.activeClinic.id)
        assertTrue(splash.isFinishing)

        // With the welcome marked as seen, a fresh launch skips Welcome and goes straight to the
        // clinic list.
        prefs.isWelcomeShown = true
        assertOpens(launchAndLoad(), ClinicGroupActivity::class.java, "Choose your clinic")
    }

    @Test
    fun welcome_showsPagesInClinicColoursAndGetStartedOpensTheClinicList() {
        val welcome: WelcomeActivity = start(launchAndLoad())
        // The fragments are attached only after the activity starts, so the test polls for them
        // before reading the first page.
        idleUntil { welcome.supportFragmentManager.fragments.isNotEmpty() }
        assertNull(welcome.supportActionBar)
        val first = welcome.supportFragmentManager.fragments.first { it is WelcomeFragment }.view!!
        assertEquals("WELCOME TO THE APP", first.findViewById<TextView>(R.id.heading_text).text.toString())
        // The page background is expected to be a ColorDrawable in the clinic colour, so the cast
        // fails if it becomes any other drawable.
        assertEquals(Color.parseColor("#E3F2FD"), (first.background as ColorDrawable).color)

        val pager = welcome.findViewById<ViewPager>(R.id.viewPager)
        val radioGroup = welcome.findViewById<RadioGroup>(R.id.radioGroup)
        // Idling after each click lets the page change and the indicator update settle before the
        // next click.
        repeat(4) { welcome.findViewById<View>(R.id.right_button).performClick(); shadowOf(welcome.mainLooper).idle() }
        // Four clicks from page 0 end on page 3, so at least one click did not move past that
        // page. On the last page the normal bottom bar gives way to the final bar.
        assertEquals(3, pager.currentItem)
        assertEquals(radioGroup.getChildAt(3).id, radioGroup.checkedRadioButtonId)
        assertEquals(View.GONE, welcome.findViewById<View>(R.id.main_bottom_layout).visibility)
        val finalBar = welcome.findViewById<View>(R.id.bottom_final_layout)
        assertEquals(View.VISIBLE, finalBar.visibility)

        // Tapping the final bar both opens the clinic list and records that the welcome was seen.
        finalBar.performClick()
        assertOpens(nextStarted(welcome), ClinicGroupActivity::class.java, "Choose your clinic")
        assertTrue(prefs.isWelcomeShown)
    }

    @Test
    fun chooseClinic_listsTheGroupsClinicsByDistanceWithAMarkerEach() {
        // Harbour Medical sits at -33.8688,151.2093, as the contact test shows. That is about 0.15
        // km from this fix: 0.0012° of latitude is about 0.13 km and 0.0007° of longitude at this
        // latitude about 0.06 km. So Harbour Medical comes first.
        grantLocation(-33.87, 151.21)
        val screen = openClinicList()
        assertEquals(listOf("Harbour Medical", "Bondi Health Centre", "Parramatta Family Clinic"), rows(screen, R.id.clinic_title))
        assertEquals(listOf("0.15 Kms", "6.61 Kms", "20.25 Kms"), rows(screen, R.id.distance_text))
        assertEquals("1 George St, Sydney", rows(screen, R.id.clinic_address)[0])
        assertEquals("02 9250 2222", rows(screen, R.id.clinic_phone)[0])
        // The expected title differs in case from the HEADING extra, so this screen's title does
        // not come from that extra.
        assertEquals("Choose your Clinic", title(screen))

        val map = (screen.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map
        assertEquals(setOf("Harbour Medical", "Bondi Health Centre", "Parramatta Family Clinic"), map.markers.map { it.title }.toSet())
        // The map is centred on the device's last known location, not on a clinic.
        assertEquals(LatLng(-33.87, 151.21), map.cameraTarget)
    }

    @Test
    fun sort_byNameOrByDistanceIsUnderlinedAndKeptForTheNextStart() {
        grantLocation(-33.87, 151.21)
        val screen = openClinicList()
        // Waits for the first fill, so the sort click acts on a loaded list.
        rows(screen, R.id.clinic_title)
        val byName = screen.findViewById<TextView>(R.id.by_name)
        byName.performClick()
        assertEquals(listOf("Bondi Health Centre", "Harbour Medical", "Parramatta Family Clinic"), rows(screen, R.id.clinic_title))
        // The chosen sort is marked by exactly one UnderlineSpan on its label.
        assertEquals(1, (byName.text as Spanned).getSpans(0, byName.text.length, UnderlineSpan::class.java).size)
        assertFalse(prefs.isGeographical)
        // A newly opened list starts sorted by name too, which shows the choice is kept in
        // preferences and not only in the screen.
        assertEquals("Bondi Health Centre", rows(openClinicList(), R.id.clinic_title)[0])

        screen.findViewById<TextView>(R.id.by_distance).performClick()
        // Idles so the reorder by distance is applied before the rows are read again.
        shadowOf(screen.mainLooper).idle()
        assertEquals("Harbour Medical", rows(screen, R.id.clinic_title)[0])
        assertTrue(prefs.isGeographical)
    }

    @Test
    fun selectClinic_makesItActiveAndOpensItsHome() {
        grantLocation(-33.87, 151.21)
        val screen = openClinicList()
        rows(screen, R.id.clinic_title)
        // In distance order the second row is Bondi Health Centre, id 63. Its select button both
        // makes that clinic active and opens its home under its visible name.
        screen.findViewById<RecyclerView>(R.id.clinics_list).getChildAt(1).findViewById<View>(R.id.select_button).performClick()
        assertEquals(63, prefs.activeClinic.id)
        assertOpens(shadowOf(screen).nextStartedActivity, ClinicActivity::class.java, "Bondi Health Centre")
    }

    /**
     * Builds a fresh card view from the adapter, with no view to reuse, so the click listener is
     * the one the adapter attaches.
     */
    private fun card(grid: GridView, position: Int) = grid.adapter.getView(position, null, grid)

    @Test
    fun clinicHome_showsTheLoadedClinicsCardsAndLogo() {
        launchAndLoad()
        // The clinic must come from the loaded list, so the full record, with its links and
        // colours, becomes active.
        val (home, grid) = openClinicHome(clinic(61))
        assertEquals("Harbour Medical", prefs.activeClinic.visible_name)
        assertEquals(listOf("ONLINE BOOKINGS", "MOBILE CHECK-IN", "CLINIC INFO", "CONTACT INFO", "PRESCRIPTION RENEWAL", "EDUCATION CENTER"),
            (0 until grid.adapter.count).map { card(grid, it).findViewById<TextView>(R.id.clinic_card_text).text.toString() })
        // The home hides its indicator and progress once its cards are shown.
        assertEquals(View.GONE, home.findViewById<View>(R.id.radioGroup).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.progress_layout).visibility)
        val logo = home.findViewById<ImageView>(R.id.content_image)
        // The logo loads on its own after the cards, so the test waits for a drawable, relying on
        // the content providers that AppTest installs.
        idleUntil { logo.drawable != null }
    }

    @Test
    fun openCard_opensTheWebPageOrScreenOfEachCard() {
        launchAndLoad()
        val (home, grid) = openClinicHome(clinic(61))
        // Each card is clicked in grid order, and the Intent it fires is collected in the same
        // order.
        val opened = (0 until 6).map { card(grid, it).performClick(); shadowOf(home).nextStartedActivity }
        // Address cards pass a plain URL built from the server address and the clinic id, 61, with
        // IS_HTML false.
        assertOpens(opened[0], WebActivity::class.java, "Online Bookings", "http://localhost:3000/book/61", false)
        assertOpens(opened[1], WebActivity::class.java, "Mobile Check-in", "http://localhost:3000/checkin/61", false)
        assertOpens(opened[2], ClinicInfoActivity::class.java, "Clinic Info")
        assertOpens(opened[3], ContactInfoActivity::class.java, "Contact Info")
        assertOpens(opened[4], WebActivity::class.java, "Prescription", "http://localhost:3000/scripts/61", false)
        assertOpens(opened[5], EducationActivity::class.java, "Education")
    }

    @Test
    fun clinicInfo_rowsOpenTheirHtmlInClinicColour() {
        launchAndLoad()
        prefs.activeClinic = clinic(61)
        val info: ClinicInfoActivity = start(Intent(app, ClinicInfoActivity::class.java).putExtra(HEADING, "Clinic Info"))
        // The label is expected in the clinic's primary colour.
        assertEquals(Color.parseColor("#00796B"), info.findViewById<TextView>(R.id.about_our_clinic_text).currentTextColor)
        val opened = listOf(R.id.about_clinic_selection, R.id.services_clinic_selection, R.id.team_clinic_selection)
            .map { info.findViewById<View>(it).performClick(); shadowOf(info).nextStartedActivity }
        // Each info row passes the matching HTML field of the clinic, so WebActivity renders it as
        // text and does not load it as an address.
        assertOpens(opened[0], WebActivity::class.java, "About Our Clinic", clinic(61).about_clinic, true)
        assertOpens(opened[1], WebActivity::class.java, "Our Services", clinic(61).our_services, true)
        assertOpens(opened[2], WebActivity::class.java, "Meet our Team", clinic(61).our_team, true)
    }

    @Test
    fun contactInfo_showsDetailsCallsDirectsAndOpensAfterHours() {
        launchAndLoad()
        prefs.activeClinic = clinic(61)
        val contact: ContactInfoActivity = start(Intent(app, ContactInfoActivity::class.java).putExtra(HEADING, "Contact Info"))
        assertEquals("Mon-Fri 8am-6pm", contact.findViewById<TextView>(R.id.hours_text).text.toString())
        assertEquals("02 9250 2222", contact.findViewById<TextView>(R.id.phone_text).text.toString())
        assertEquals("1 George St, Sydney", contact.findViewById<TextView>(R.id.address_text).text.toString())

        // Calling starts ACTION_DIAL with a tel: URI, which opens the dialer without placing the
        // call.
        contact.findViewById<View>(R.id.call_clinic_button).performClick()
        val call = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals(Uri.parse("tel:02 9250 2222"), call.data)
        // The directions button is a GradientDrawable with a transparent fill, so only its outline
        // shows.
        assertEquals(Color.TRANSPARENT, (contact.findViewById<View>(R.id.get_directions_button).background as GradientDrawable).color!!.defaultColor)
        contact.findViewById<View>(R.id.get_directions_button).performClick()
        val directions = shadowOf(contact).nextStartedActivity
        // Directions start navigation to the clinic's position, addressed to the maps app's
        // package.
        assertEquals(Uri.parse("google.navigation:q=-33.8688,151.2093"), directions.data)
        assertEquals("com.google.android.apps.maps", directions.`package`)
        contact.findViewById<View>(R.id.after_hours_text).performClick()
        // After-hours details go to AfterHoursActivity as HTML, with the same extras that
        // WebActivity reads.
        assertOpens(shadowOf(contact).nextStartedActivity, AfterHoursActivity::class.java, "After Hours", clinic(61).after_hours_details, true)

        val map = (contact.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map
        // The marker is added once the map is ready, which is after start, so the test polls for
        // it.
        idleUntil { map.markers.isNotEmpty() }
        assertEquals(LatLng(-33.8688, 151.2093), map.markers.single().position)
    }

    @Test
    fun education_opensHealthTvAndHealthLibrary() {
        launchAndLoad()
        // Clinic 62 is used here, so the URLs below end in 62 and not 61.
        prefs.activeClinic = clinic(62)
        val education: EducationActivity = start(Intent(app, EducationActivity::class.java).putExtra(HEADING, "Education"))
        assertEquals(Color.TRANSPARENT, (education.findViewById<View>(R.id.healthy_tv_button).background as GradientDrawable).color!!.defaultColor)
        education.findViewById<View>(R.id.healthy_tv_button).performClick()
        assertOpens(shadowOf(education).nextStartedActivity, WebActivity::class.java, "Health TV", "http://localhost:3000/tv/62", false)
        education.findViewById<View>(R.id.healthy_library_button).performClick()
        assertOpens(shadowOf(education).nextStartedActivity, WebActivity::class.java, "Health Library", "http://localhost:3000/library/62", false)
    }

    @Test
    fun news_bellLoadsTheClinicsPostsAndATapOpensOne() {
        launchAndLoad()
        // The clinic list asks for location permission when it starts, so it is granted first. No
        // fix is set, since distances do not matter here.
        grantLocation()
        val screen = openClinicList()
        screen.supportActionBar!!.customView.findViewById<View>(R.id.notification_bell_icon).performClick()
        val newsIntent = nextStarted(screen)
        assertOpens(newsIntent, NewsPostActivity::class.java, "Posts")
        // The bell loads the posts into prefs.newsList before it opens the news screen. The screen
        // then shows the two posts, ids 61 and 64.
        assertEquals(listOf(61, 64), prefs.newsList.map { it.id })

        val news: NewsPostActivity = start(newsIntent)
        val list = news.findViewById<RecyclerView>(R.id.news_layout)
        idleUntil { list.childCount == 2 }
        val row = list.getChildAt(0)
        assertEquals("Flu season", row.findViewById<TextView>(R.id.news_post_title).text.toString())
        assertEquals("Book your flu shot", row.findViewById<TextView>(R.id.subtitle_text).text.toString())
        assertEquals("Posted on 02.03.2026", row.findViewById<TextView>(R.id.news_post_date).text.toString())
        assertEquals(Color.parseColor("#1976D2"), row.findViewById<TextView>(R.id.news_post_title).currentTextColor)
        row.performClick()
        // A tapped post opens its body as HTML, with its title as the heading.
        assertOpens(shadowOf(news).nextStartedActivity, WebActivity::class.java, "Flu season", "<h1>Flu season</h1><p>Flu shots are here.</p>", true)
    }

    @Test
    fun webPage_showsAnAddressOrHtmlUnderItsHeadingAndUpCloses() {
        val page: WebActivity = start(Intent(app, WebActivity::class.java)
            .putExtra(HEADING, "Online Bookings").putExtra(WEB_URL, "http://localhost:3000/book/61").putExtra(IS_HTML, false))
        assertEquals("Online Bookings", title(page))
        // A plain address goes through loadUrl, so the shadow's lastLoadedUrl records it.
        assertEquals("http://localhost:3000/book/61", shadowOf(webView(page)).lastLoadedUrl)

        val afterHours: AfterHoursActivity = start(Intent(app, AfterHoursActivity::class.java)
            .putExtra(HEADING, "After Hours").putExtra(WEB_URL, "<p>Call 13 74 25</p>").putExtra(IS_HTML, true))
        // HTML goes through loadDataWithBaseURL instead, so its data, and not lastLoadedUrl, holds
        // the text.
        assertEquals("<p>Call 13 74 25</p>", shadowOf(webView(afterHours)).lastLoadDataWithBaseURL.data)
        // The up arrow, android.R.id.home, finishes the page.
        afterHours.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(afterHours.isFinishing)
    }

    /**
     * WebActivity sets a bare WebView as its whole content view, so it is the first child of
     * android.R.id.content.
     */
    private fun webView(page: WebActivity) = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView

    @Test
    fun serviceCalls_answerWhatTheServerHolds() {
        // These three calls run before any activity is launched, straight through the services
        // from Koin against the server.
        assertEquals(listOf(8, 9), services.getClinicsGroupList().blockingGet().map { it.id })
        assertEquals("Coastal Clinics", services.getClinicsGroup().blockingGet().name)
        assertEquals("Flu season", services.getNewsPost().blockingGet().title)
        launchAndLoad()
        // getClinicInfo is called only after launchAndLoad, and it returns the record for id 63.
        assertEquals("Bondi Health Centre", services.getClinicInfo(63).blockingGet().visible_name)
    }
}
