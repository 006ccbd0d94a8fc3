/*
 * Checks the rules behind the jobs in JobsTest, namely sort order, which cards show, the intro
 * timer, saved preferences and what happens with empty fields. It also covers the failure paths: a
 * server that is down, refused location, activities rebuilt by the system and a splash left
 * mid-load. Several tests swap Koin bindings through serverDown or requestsRunOn before starting a
 * screen, so those bindings must be replaced before the screen resolves them. Other tests give
 * prefs.activeClinic or services.clinics hand-built Clinic values instead of loading them.
 */
package base.com.healthsite

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.GridView
import android.widget.RadioGroup
import android.widget.TextView
import base.com.healthsite.data.HealtsitePreferenceImpl
import base.com.healthsite.data.json.Clinic
import base.com.healthsite.view.clinic.ClinicActivity
import base.com.healthsite.view.clinic.ClinicContract
import base.com.healthsite.view.clinicgroup.ClinicGroupActivity
import base.com.healthsite.view.clinicinfo.ClinicInfoActivity
import base.com.healthsite.view.common.SortAlphabetical
import base.com.healthsite.view.common.SortClinicLocation
import base.com.healthsite.view.welcome.IntroFragment
import base.com.healthsite.view.welcome.SplashActivity
import base.com.healthsite.view.welcome.SplashContract
import base.com.healthsite.view.welcome.WelcomeActivity
import base.com.healthsite.view.webview.WebActivity
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import fr.ekito.myweatherapp.util.coroutines.SchedulerProvider
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The rules and error paths that the jobs rest on. */
class RulesTest : AppTest() {

    @Test
    fun sorts_orderClinicsByVisibleNameOrByDistanceFromTheLocation() {
        // Positions are "lat,lng" strings, the form that SortClinicLocation is expected to parse.
        val bondi = Clinic(visible_name = "Bondi", position = "-33.8915,151.2767")
        val harbour = Clinic(visible_name = "Harbour", position = "-33.8688,151.2093")
        val parramatta = Clinic(visible_name = "Parramatta", position = "-33.8150,151.0011")
        assertEquals(listOf(bondi, harbour, parramatta), listOf(parramatta, harbour, bondi).sortedWith(SortAlphabetical()))
        // From -33.87,151.21, Harbour is off by 0.0012° and 0.0007°, Bondi by 0.0215° and 0.0667°,
        // and Parramatta by 0.055° and 0.2089°. That gives the order Harbour, Bondi, Parramatta.
        assertEquals(listOf(harbour, bondi, parramatta),
            listOf(parramatta, bondi, harbour).sortedWith(SortClinicLocation(LatLng(-33.87, 151.21))))
        // From -33.80,150.90, the longitude gaps are 0.1011° to Parramatta, 0.3093° to Harbour and
        // 0.3767° to Bondi, and the latitude gaps are small. So the order reverses to Parramatta,
        // Harbour, Bondi.
        assertEquals(listOf(parramatta, harbour, bondi),
            listOf(bondi, harbour, parramatta).sortedWith(SortClinicLocation(LatLng(-33.80, 150.90))))
    }

    private fun cards(clinic: Clinic): List<ClinicContract.ClinicCardHeading> {
        // Replaces the loaded list with this one clinic before its home opens, and makes it active
        // through openClinicHome.
        services.clinics = listOf(clinic)
        val grid = openClinicHome(clinic).second
        return (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as ClinicContract.ClinicCardItem).clinicCardHeading }
    }

    @Test
    fun clinicCards_dropEmptyFieldsTieContactToAboutAndNeedBothHealthFields() {
        val full = Clinic(id = 1, online_appt_url = "b", self_checkin_url = "c", about_clinic = "a", script_renewal = "s",
            health_tv = "t", health_library = "l", primary_colour = "#00796B")
        // With every field filled, all the card headings appear, in declaration order.
        assertEquals(ClinicContract.ClinicCardHeading.values().toList(), cards(full))
        assertEquals(listOf("ONLINE_BOOKINGS", "CLINIC_INFO", "CONTACT_INFO", "EDUCATION_CENTER"),
            cards(full.copy(self_checkin_url = "", script_renewal = "")).map { it.name })
        assertEquals(listOf("ONLINE_BOOKINGS", "MOBILE_CHECKIN", "PRESCRIPTION_RENEWAL", "EDUCATION_CENTER"),
            cards(full.copy(about_clinic = "")).map { it.name })
        // EDUCATION_CENTER needs both health fields. Clearing either one removes the card.
        assertFalse(ClinicContract.ClinicCardHeading.EDUCATION_CENTER in cards(full.copy(health_library = "")))
        assertFalse(ClinicContract.ClinicCardHeading.EDUCATION_CENTER in cards(full.copy(health_tv = "")))
    }

    @Test
    fun intro_indicatorMovesEvery500msWrapsAfterTheThirdAndStops() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Hosts the intro in a plain FragmentActivity, with the presenter taken from Koin, so only
        // the fragment's own timer is tested.
        val intro = IntroFragment.initialiseFragment(KoinJavaComponent.get(SplashContract.Presenter::class.java))
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, intro).commitNow()
        val group = intro.view!!.findViewById<RadioGroup>(R.id.radioGroup)
        val checkedTag = { group.findViewById<View>(group.checkedRadioButtonId).tag }
        // Moves the main looper's clock ahead by one 500 ms tick and reads the checked tag.
        val afterHalfASecond = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); checkedTag() }
        assertEquals("0", checkedTag())
        intro.showProgress(true)
        // While progress shows, the tag advances 0, 1, 2 and then wraps to 0 after the third
        // button.
        assertEquals(listOf("1", "2", "0", "1"), (1..4).map { afterHalfASecond() })
        intro.showProgress(false)
        // After showProgress(false), a further tick leaves the indicator on "1", so the cycle has
        // stopped.
        assertEquals("1", afterHalfASecond())
    }

    @Test
    fun preferences_distanceOrderByDefaultWelcomeAndOrderSurviveARestart() {
        // Two separate instances over the same app context stand for a restart. Values set on the
        // first must be read back by the second.
        val first = HealtsitePreferenceImpl(app)
        assertTrue(first.isGeographical)
        assertFalse(first.isWelcomeShown)
        first.isGeographical = false
        first.isWelcomeShown = true
        val restarted = HealtsitePreferenceImpl(app)
        assertFalse(restarted.isGeographical)
        assertTrue(restarted.isWelcomeShown)
    }

    private fun latestDialog(): Dialog {
        var dialog: Dialog? = null
        // The dialog is shown after an asynchronous failure or callback, so the test polls until
        // Robolectric has recorded one.
        idleUntil { dialog = ShadowDialog.getLatestDialog(); dialog != null }
        return dialog!!
    }

    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun serverDown_splashShowsTheErrorThatClosesItAndNewsOpensNothing() {
        // Must run before launch, so the splash resolves the services that point at the dead port.
        serverDown()
        val splash = launch()
        val dialog = latestDialog() as AlertDialog
        assertEquals("Unable to get data from server", message(dialog))
        // The error dialog's only action is the neutral button, which finishes the splash once the
        // looper idles.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)

        grantLocation()
        val screen: ClinicGroupActivity = start(Intent(app, ClinicGroupActivity::class.java))
        screen.supportActionBar!!.customView.findViewById<View>(R.id.notification_bell_icon).performClick()
        // Waits about a second of real time, then expects that the failed news load started no
        // screen.
        idleAWhile()
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun location_refusedClosesTheClinicListGrantedWithoutAFixUsesMinusOne() {
        val refused: ClinicGroupActivity = start(Intent(app, ClinicGroupActivity::class.java))
        val request = shadowOf(refused).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())
        // Denial is delivered by hand, using the request the activity made when it started.
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = latestDialog() as AlertDialog
        assertEquals("App Cannot function without location permission", message(dialog))
        // The negative button of the refusal dialog finishes the list, since the app cannot run
        // without location.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(refused.isFinishing)

        // With the rationale flag set, a new list still asks for the permission again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        val askedAgain: ClinicGroupActivity = start(Intent(app, ClinicGroupActivity::class.java))
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(askedAgain).lastRequestedPermission.requestedPermissions.single())

        val granted: ClinicGroupActivity = start(Intent(app, ClinicGroupActivity::class.java))
        grantLocation()
        // Permission is granted but no last location is set, so the screen falls back to -1,-1 as
        // its centre and still places all three markers.
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val map = (granted.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map
        idleUntil { map.cameraTarget != null }
        assertEquals(LatLng(-1.0, -1.0), map.cameraTarget)
        assertEquals(3, map.markers.size)

        prefs.isGeographical = false
        // With the sort by name, the order holds even without a location fix.
        val byName = start<ClinicGroupActivity>(Intent(app, ClinicGroupActivity::class.java)).findViewById<RecyclerView>(R.id.clinics_list)
        idleUntil { byName.childCount == 3 }
        assertEquals("Bondi Health Centre", byName.getChildAt(0).findViewById<TextView>(R.id.clinic_title).text.toString())
    }

    /**
     * Overrides only the io scheduler in Koin. Results still come back on the main thread, so
     * views are touched there.
     */
    private fun requestsRunOn(io: Scheduler) = loadKoinModules(module(override = true) {
        single<SchedulerProvider> { object : SchedulerProvider { override fun io() = io; override fun ui() = AndroidSchedulers.mainThread() } }
    })

    @Test
    fun rebuiltBySystem_splashLoadsOnceAndClinicHomeKeepsItsCards() {
        val held = ArrayList<Runnable>()
        // This scheduler only collects its tasks, so the first splash's request is held back until
        // the test runs it.
        requestsRunOn(Schedulers.from { held += it })
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Switches back to real io before recreate, so the rebuilt splash's request runs at once.
        requestsRunOn(Schedulers.io())
        splash.recreate()
        // The held requests are released only after the rebuild. The test then expects Welcome to
        // open once and no second start to follow.
        held.forEach { Thread(it).start() }
        assertEquals(WelcomeActivity::class.java.name, nextStarted(splash.get()).component!!.className)
        idleAWhile()
        assertNull(shadowOf(splash.get()).nextStartedActivity)

        prefs.activeClinic = services.clinics.first { it.id == 61 }
        val home = Robolectric.buildActivity(ClinicActivity::class.java).setup()
        var grid: GridView? = null
        val cardsShown = { grid = home.get().findViewById(R.id.clinic_item_grid); grid?.adapter != null }
        idleUntil(cardsShown)
        // After a rebuild, the home must show its cards again and keep all six working.
        home.recreate()
        idleUntil(cardsShown)
        assertEquals(6, grid!!.adapter.count)
        grid!!.adapter.getView(0, null, grid).performClick()
        assertEquals(WebActivity::class.java.name, shadowOf(home.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun leavingTheSplashWhileTheClinicsLoad_stopsTheIntroCycle() {
        // This scheduler drops every task, so the clinics never load and the intro keeps cycling
        // until the splash is destroyed.
        requestsRunOn(Schedulers.from { })
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
        // There is no assertion: the test only requires that idling two seconds of looper time,
        // four intro ticks, throws nothing after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun clinicInfo_rowWithoutTextOpensNothingAndAnEmptyTeamIsHidden() {
        // A hand-built clinic with one filled field and two empty ones; no load is needed, since
        // only the info screen reads it.
        prefs.activeClinic = Clinic(primary_colour = "#00796B", about_clinic = "<p>About</p>", our_services = "", our_team = "")
        val info: ClinicInfoActivity = start(Intent(app, ClinicInfoActivity::class.java))
        info.findViewById<View>(R.id.services_clinic_selection).performClick()
        // A row whose HTML is empty opens no page.
        assertNull(shadowOf(info).nextStartedActivity)
        // An empty team field hides its row as INVISIBLE, which keeps its space in the layout.
        assertEquals(View.INVISIBLE, info.findViewById<View>(R.id.team_clinic_selection).visibility)
    }
}
