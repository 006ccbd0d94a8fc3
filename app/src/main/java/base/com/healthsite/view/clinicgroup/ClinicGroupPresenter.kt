/*
 * Loads the clinic list for the clinic group screen, orders it alphabetically or by distance from
 * the device, and records choices in HealthsitePreference. initialize fetches clinics on the io
 * scheduler and delivers them on the ui scheduler. Only then does it ask FusedMapServices for the
 * last location, so the first ordering waits on both the network and the location lookup. The
 * stored isGeographical flag decides which order appears first, and each ordering writes that flag
 * back. The presenter is its own location callback for showGeographical, while the first load uses
 * a separate anonymous callback.
 */
package base.com.healthsite.view.clinicgroup

import base.com.healthsite.data.HealthsitePreference
import base.com.healthsite.data.json.Clinic
import base.com.healthsite.maps.FusedMapServices
import base.com.healthsite.network.ClinicApplicationServices
import base.com.healthsite.view.common.RxPresenter
import base.com.healthsite.view.common.SortAlphabetical
import base.com.healthsite.view.common.SortClinicLocation
import com.google.android.gms.maps.model.LatLng
import fr.ekito.myweatherapp.util.coroutines.SchedulerProvider
import java.util.Collections

class ClinicGroupPresenter(private val clinicServices: ClinicApplicationServices,
                           private val schedulerProvider: SchedulerProvider,
                           val healthsitePreference: HealthsitePreference,
                           val fusedMapServices: FusedMapServices) : ClinicGroupContract.Presenter, RxPresenter<ClinicGroupContract.View>(), FusedMapServices.CallBack{

    override var view: ClinicGroupContract.View? = null
    /**
     * Sorted in place by the show methods, so its order is whatever mode ran last.
     */
    override var clinics: List<Clinic> = mutableListOf()
    override var selectionType: ClinicGroupContract.SelectionType = ClinicGroupContract.SelectionType.NONE
    /**
     * Holds only a fix whose coordinates both differ from -1.0; stays null until one arrives, and
     * a later unknown result does not clear it.
     */
    private var currentLatLng:LatLng? = null

    override fun initialize() {
        view?.showProgress(true)
        clinicServices.getClinicsList(true)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    clinics = it
                    // Stores the list on the service as well as on the presenter.
                    clinicServices.clinics = it
                    view?.showProgress(false)
                    // Location is requested only after the list arrives; on error no location
                    // lookup happens at all.
                    getGeographicalForFirstTime()
                }, {
                    view?.showProgress(false)
                    // clinics keeps its previous contents, which is the empty list on a first
                    // failure.
                    view?.showError(it)
                })
    }

    override fun showAlphabetical() {

        // If no valid location has been obtained yet, distances are measured from (-1, -1), as in
        // the geographical order.
        Collections.sort(clinics,SortAlphabetical())

        (currentLatLng ?: LatLng(-1.0, -1.0)).let {
            selectionType = ClinicGroupContract.SelectionType.ALPHABETICAL
            view?.showClinicItems(clinics,it)
            healthsitePreference.isGeographical = false
        }

    }

    private fun getGeographicalForFirstTime() {
        fusedMapServices.obtainLastLocation(object : FusedMapServices.CallBack {
            override fun lastKnownLocation(latLng: LatLng) {
                // -1.0 coordinates mean no location is known
                if (latLng.latitude != -1.0 && latLng.longitude != -1.0){
                    currentLatLng = latLng
                }
                // The stored flag picks the first ordering; for example, false goes to
                // showAlphabetical, which ignores this latLng and uses currentLatLng instead.
                if (healthsitePreference.isGeographical)
                {
                    // Sorting uses the raw latLng even when it is (-1, -1), unlike currentLatLng,
                    // which keeps only real fixes.
                    Collections.sort(clinics, SortClinicLocation(latLng))
                    selectionType = ClinicGroupContract.SelectionType.GEOGRAPHICAL
                    view?.showClinicItems(clinics, latLng)
                    healthsitePreference.isGeographical = true
                }
                else
                {
                    showAlphabetical()
                }
            }
        })
    }

    override fun showGeographical() {
        // The result arrives in lastKnownLocation below, which always sorts by distance without
        // checking the stored flag.
        fusedMapServices.obtainLastLocation(this)
    }

    override fun onClinicClick(clinic: Clinic) {
        // Saved in preferences so later screens can read the chosen clinic from there.
        healthsitePreference.activeClinic = clinic
        // The name is read back from the stored active clinic.
        view?.launchClinicActivity(healthsitePreference.activeClinic.visible_name)
    }

    override fun lastKnownLocation(latLng: LatLng) {
        // -1.0 coordinates mean no location is known
        if (latLng.latitude != -1.0 && latLng.longitude != -1.0){
            // Because both coordinates must differ from -1.0, a point such as (-1.0, 18.4) is also
            // dropped and the previous fix is kept.
            currentLatLng = latLng
        }
        Collections.sort(clinics, SortClinicLocation(latLng))
        selectionType = ClinicGroupContract.SelectionType.GEOGRAPHICAL
        view?.showClinicItems(clinics, latLng)
        // Remembering geographical mode makes the next first load sort by distance again.
        healthsitePreference.isGeographical = true
    }

    override fun getNewsForClinic() {
        // Kept in the presenter's disposables, so unSubscribe cancels it while in flight.
        launch {
            clinicServices.getNewspostList()
                    .subscribeOn(schedulerProvider.io())
                    .observeOn(schedulerProvider.ui())
                    .subscribe({
                        // The list goes into preferences, and the view is only told that loading
                        // succeeded.
                        healthsitePreference.newsList = it
                        view?.showNewsSuccess()
                    }, {
                        view?.showNewsError()
                    })
        }
    }
}
