/*
 * Fetches the news post list for the clinic info screen on the io scheduler and handles the result
 * on the ui scheduler. A successful list is saved to HealthsitePreference.newsList before the view
 * is told, so the view reads the news from preferences. On failure only showNewsError is called,
 * and the Throwable is not passed on.
 */
package base.com.healthsite.view.clinicinfo

import base.com.healthsite.data.HealthsitePreference
import base.com.healthsite.network.ClinicApplicationServices
import base.com.healthsite.view.common.RxPresenter
import fr.ekito.myweatherapp.util.coroutines.SchedulerProvider

class ClinicInfoPresenter(private val clinicServices: ClinicApplicationServices,
                               private val schedulerProvider: SchedulerProvider,
                               val healthsitePreference: HealthsitePreference) : ClinicInfoContract.Presenter, RxPresenter<ClinicInfoContract.View>() {

    /**
     * The activity sets this in onCreate; while it is null, results are discarded.
     */
    override var view: ClinicInfoContract.View? = null

    override fun getNewsForClinic() {
        // Kept in the presenter's disposables, so unSubscribe cancels it while in flight.
        launch {
            clinicServices.getNewspostList()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    healthsitePreference.newsList = it
                    view?.showNewsSuccess()
                }, {
                    view?.showNewsError()
                })
        }
    }

}
