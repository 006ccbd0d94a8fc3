package base.com.healthsite

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import base.com.healthsite.data.HealtsitePreferenceImpl
import base.com.healthsite.data.json.Clinic
import base.com.healthsite.view.clinic.ClinicContract
import base.com.healthsite.view.clinicgroup.ClinicGroupActivity
import base.com.healthsite.view.clinicinfo.ClinicInfoActivity
import base.com.healthsite.view.common.SortAlphabetical
import base.com.healthsite.view.common.SortClinicLocation
import base.com.healthsite.view.welcome.IntroFragment
import base.com.healthsite.view.welcome.SplashContract
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The rules and error paths that the jobs rest on. */
class RulesTest : AppTest() {

    @Test
    fun sorts_orderClinicsByVisibleNameOrByDistanceFromTheLocation() {
        val bondi = Clinic(visible_name = "Bondi", position = "-33.8915,151.2767")
        val harbour = Clinic(visible_name = "Harbour", position = "-33.8688,151.2093")
        val parramatta = Clinic(visible_name = "Parramatta", position = "-33.8150,151.0011")
        assertEquals(listOf(bondi, harbour, parramatta), listOf(parramatta, harbour, bondi).sortedWith(SortAlphabetical()))
        assertEquals(listOf(harbour, bondi, parramatta),
            listOf(parramatta, bondi, harbour).sortedWith(SortClinicLocation(LatLng(-33.87, 151.21))))
        assertEquals(listOf(parramatta, harbour, bondi),
            listOf(bondi, harbour, parramatta).sortedWith(SortClinicLocation(LatLng(-33.80, 150.90))))
    }

    private fun cards(clinic: Clinic): List<ClinicContract.ClinicCardHeading> {
        services.clinics = listOf(clinic)
        val grid = openClinicHome(clinic).second
        return (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as ClinicContract.ClinicCardItem).clinicCardHeading }
    }

    @Test
    fun clinicCards_dropEmptyFieldsTieContactToAboutAndNeedBothHealthFields() {
        val full = Clinic(id = 1, online_appt_url = "b", self_checkin_url = "c", about_clinic = "a", script_renewal = "s",
            health_tv = "t", health_library = "l", primary_colour = "#00796B")
        assertEquals(ClinicContract.ClinicCardHeading.values().toList(), cards(full))
        assertEquals(listOf("ONLINE_BOOKINGS", "CLINIC_INFO", "CONTACT_INFO", "EDUCATION_CENTER"),
            cards(full.copy(self_checkin_url = "", script_renewal = "")).map { it.name })
        assertEquals(listOf("ONLINE_BOOKINGS", "MOBILE_CHECKIN", "PRESCRIPTION_RENEWAL", "EDUCATION_CENTER"),
            cards(full.copy(about_clinic = "")).map { it.name })
        assertFalse(ClinicContract.ClinicCardHeading.EDUCATION_CENTER in cards(full.copy(health_library = "")))
        assertFalse(ClinicContract.ClinicCardHeading.EDUCATION_CENTER in cards(full.copy(health_tv = "")))
    }

    @Test
    fun intro_indicatorMovesEvery500msWrapsAfterTheThirdAndStops() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val intro = IntroFragment.initialiseFragment(KoinJavaComponent.get(SplashContract.Presenter::class.java))
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, intro).commitNow()
        val group = intro.view!!.findViewById<RadioGroup>(R.id.radioGroup)
        val checkedTag = { group.findViewById<View>(group.checkedRadioButtonId).tag }
        val afterHalfASecond = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); checkedTag() }
        assertEquals("0", checkedTag())
        intro.showProgress(true)
        assertEquals(listOf("1", "2", "0", "1"), (1..4).map { afterHalfASecond() })
        intro.showProgress(false)
        assertEquals("1", afterHalfASecond())
    }

    @Test
    fun preferences_distanceOrderByDefaultWelcomeAndOrderSurviveARestart() {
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
        idleUntil { dialog = ShadowDialog.getLatestDialog(); dialog != null }
        return dialog!!
    }

    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun serverDown_splashShowsTheErrorThatClosesItAndNewsOpensNothing() {
        serverDown()
        val splash = launch()
        val dialog = latestDialog() as AlertDialog
        assertEquals("Unable to get data from server", message(dialog))
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)

        grantLocation()
        val screen: ClinicGroupActivity = start(Intent(app, ClinicGroupActivity::class.java))
        screen.supportActionBar!!.customView.findViewById<View>(R.id.notification_bell_icon).performClick()
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun location_refusedClosesTheClinicListGrantedWithoutAFixUsesMinusOne() {
        val refused: ClinicGroupActivity = start(Intent(app, ClinicGroupActivity::class.java))
        val request = shadowOf(refused).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = latestDialog() as AlertDialog
        assertEquals("App Cannot function without location permission", message(dialog))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(refused.isFinishing)

        val granted: ClinicGroupActivity = start(Intent(app, ClinicGroupActivity::class.java))
        grantLocation()
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val map = (granted.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map
        idleUntil { map.cameraTarget != null }
        assertEquals(LatLng(-1.0, -1.0), map.cameraTarget)
        assertEquals(3, map.markers.size)
    }

    @Test
    fun clinicInfo_rowWithoutTextOpensNothingAndAnEmptyTeamIsHidden() {
        prefs.activeClinic = Clinic(primary_colour = "#00796B", about_clinic = "<p>About</p>", our_services = "", our_team = "")
        val info: ClinicInfoActivity = start(Intent(app, ClinicInfoActivity::class.java))
        info.findViewById<View>(R.id.services_clinic_selection).performClick()
        assertNull(shadowOf(info).nextStartedActivity)
        assertEquals(View.INVISIBLE, info.findViewById<View>(R.id.team_clinic_selection).visibility)
    }
}
