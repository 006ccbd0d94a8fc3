package base.com.healthsite

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.widget.GridView
import android.widget.TextView
import base.com.healthsite.data.json.Clinic
import base.com.healthsite.view.clinic.ClinicActivity
import base.com.healthsite.view.common.BaseActivity.Companion.HEADING
import base.com.healthsite.data.HealthDataSource
import base.com.healthsite.data.HealthsitePreference
import base.com.healthsite.network.ClinicApplicationServiceImpl
import base.com.healthsite.network.ClinicApplicationServices
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.net.Socket

/**
 * Runs the app as its host does: the Application from the manifest starts Koin's real modules,
 * whose Retrofit client talks to the stub server of stubs/server, started here when not running.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = KoinJavaComponent.get(HealthsitePreference::class.java)
    val services get() = KoinJavaComponent.get(ClinicApplicationServices::class.java)

    /** Android creates the manifest's content providers (Picasso's among them) at start; Robolectric doesn't. */
    @Before
    fun installManifestProviders() {
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    @After
    fun stopKoinAfterTest() {
        stopKoin()
    }

    /** Idles the main looper until [done] holds, giving the io threads time to answer. */
    fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /** Idles the main looper for about a second of real time, for an answer that must not come. */
    fun idleAWhile() = repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }

    /** Starts the launcher activity of the manifest, as the launcher does. */
    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** Idles until [activity] starts another activity and returns that Intent. */
    fun nextStarted(activity: Activity): Intent {
        var next: Intent? = null
        idleUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    /** Launches the app and follows the splash until it has loaded the clinics and left. */
    fun launchAndLoad(): Intent = nextStarted(launch())

    /** Opens the home of [clinic] as the active clinic and waits for its cards. */
    fun openClinicHome(clinic: Clinic): Pair<ClinicActivity, GridView> {
        prefs.activeClinic = clinic
        val home: ClinicActivity = start(Intent(app, ClinicActivity::class.java).putExtra(HEADING, clinic.visible_name))
        var grid: GridView? = null
        idleUntil { grid = home.findViewById(R.id.clinic_item_grid); grid?.adapter != null }
        return Pair(home, grid!!)
    }

    fun title(activity: Activity) =
        (activity as AppCompatActivity).supportActionBar!!.customView.findViewById<TextView>(R.id.title_text).text.toString()

    fun grantLocation(lat: Double? = null, lng: Double = 0.0) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        if (lat != null) {
            val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = 1 }
            shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        }
    }

    /** Points the clinic services at a port where no server listens. */
    fun serverDown() {
        val deadSource = Retrofit.Builder().baseUrl("http://localhost:9/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(HealthDataSource::class.java)
        loadKoinModules(module(override = true) {
            single<ClinicApplicationServices> { ClinicApplicationServiceImpl(deadSource) }
        })
    }

    companion object {
        const val PORT = 3000 // the port of res/values server_url and stubs/server/package.json

        @BeforeClass
        @JvmStatic
        fun startStubServer() {
            if (answers()) return
            val dir = File("../stubs/server")
            val script = Regex("\"start\": \"([^\"]+)\"").find(File(dir, "package.json").readText())!!.groupValues[1]
            val process = ProcessBuilder("sh", "-c", "PATH=node_modules/.bin:\$PATH exec $script")
                .directory(dir).redirectErrorStream(true).redirectOutput(File(dir, "server.log")).start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            repeat(150) { if (answers()) return; Thread.sleep(100) }
            throw IllegalStateException("stub server did not start")
        }

        private fun answers() = try { Socket("localhost", PORT).close(); true } catch (e: Exception) { false }
    }
}
