/*
 * Loads the clinic list behind the splash screen and tells its view what to show. initialize shows
 * the current stage and turns progress on; getClinicInfo, called from IntroFragment, fetches on
 * the io scheduler, handles the result on the ui scheduler, stores the clinics and active clinic,
 * then moves to END. A failure stops progress and reports the error.
 */
package base.com.healthsite.view.welcome

import base.com.healthsite.data.HealthsitePreference
import base.com.healthsite.data.json.Clinic
import base.com.healthsite.network.ClinicApplicationServices
import base.com.healthsite.view.common.RxPresenter

import fr.ekito.myweatherapp.util.coroutines.SchedulerProvider

class SplashPresenter(
    private val clinicServices: ClinicApplicationServices,
    private val schedulerProvider: SchedulerProvider,
    val healthsitePreference: HealthsitePreference
) : RxPresenter<SplashContract.View>(),
    SplashContract.Presenter {
    /**
     * Every call goes through ?., so with no view attached, results are dropped.
     */
    override var view: SplashContract.View? = null

    /**
     * Starts at INTRO, so the first showNextScreen from initialize shows the intro.
     */
    override var stage: SplashContract.Stage = SplashContract.Stage.INTRO

    override fun initialize() {
        view?.showNextScreen(stage)
        view?.showProgress(true)
    }

    override fun getClinicInfo() {
        view?.showProgress(true)
        clinicServices.getClinicsList(true)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                clinicServices.clinics = it
                // An empty list still sets an active clinic: a placeholder with id 0 and Clinic's
                // defaults.
                healthsitePreference.activeClinic =
                    if (it.size > 0) it[0] else Clinic(0)
                view?.showProgress(false)
                // Setting END before showNextScreen makes SplashActivity leave for the next
                // screen.
                stage = SplashContract.Stage.END

                view?.showNextScreen(stage)
            }, {
                view?.showProgress(false)
                view?.showError(it)
            })
    }
}
