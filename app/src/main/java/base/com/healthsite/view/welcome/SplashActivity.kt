/*
 * Runs the splash flow as the view of a Koin-injected presenter. onCreate goes fullscreen,
 * attaches itself and starts the presenter, whose first stage, INTRO, places an IntroFragment
 * tagged "SplashFragment" that starts the clinic load. Progress calls go to the fragment found by
 * that tag. Any later stage leaves for ClinicGroupActivity or WelcomeActivity, chosen by
 * prefs.isWelcomeShown, and finishes the splash.
 */
package base.com.healthsite.view.welcome

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager

import base.com.healthsite.R
import base.com.healthsite.data.HealthsitePreference
import base.com.healthsite.view.clinicgroup.ClinicGroupActivity
import base.com.healthsite.view.common.BaseActivity
import base.com.healthsite.view.common.BaseFragment

import org.koin.android.ext.android.inject

class SplashActivity : AppCompatActivity(), SplashContract.View {
    override val presenter: SplashContract.Presenter by inject()
    private val prefs: HealthsitePreference by inject()

    override fun initialize() {
    }

    override fun showError(error: Throwable) {
        // Pressing OK finishes the activity, so a failed load closes the splash screen.
        AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage("Unable to get data from server")
            .setNeutralButton("OK") { _, _ -> finish() }
            .show()

    }

    override fun showProgress(show: Boolean) {
        // Uses the same tag that showNextScreen gives the IntroFragment; if no fragment has it, or
        // it is not a BaseFragment, the call does nothing.
        val splashScreenFragment =
            supportFragmentManager.findFragmentByTag("SplashFragment") as? BaseFragment
        splashScreenFragment?.showProgress(show)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)
        // The view is attached before presenter.initialize() so the first showNextScreen reaches
        // this activity.
        presenter.view = this
        presenter.initialize()
    }

    override fun onDestroy() {
        // A load still in flight must not move on from a splash that is gone.
        presenter.unSubscribe()
        super.onDestroy()
    }

    override fun showNextScreen(stage: SplashContract.Stage) {
        if (stage == SplashContract.Stage.INTRO) {
            // The fragment gets the presenter itself and calls getClinicInfo from onViewCreated.
            val splashFragment = IntroFragment.initialiseFragment(presenter)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_layout, splashFragment, "SplashFragment").commit()
        } else if (prefs.isWelcomeShown) {
            startActivity(Intent(this, ClinicGroupActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putString(BaseActivity.HEADING, "Choose your clinic")
                putExtras(bundle)
            })
            finish()
        } else {
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
        }
    }

}
