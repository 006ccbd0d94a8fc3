/*
 * Loads the active clinic from the clinic services, stores it back into the preference and turns
 * it into sections of cards for the view. Card clicks are mapped to web views, using URLs from the
 * stored clinic, or to activities. News is fetched separately and stored in the preference before
 * the view is told. Both requests run on the io scheduler and deliver on the ui scheduler. The
 * preference's activeClinic is the shared state: its id drives the load, and its URLs drive later
 * clicks.
 */
package base.com.healthsite.view.clinic

import base.com.healthsite.data.HealthsitePreference
import base.com.healthsite.data.json.Clinic
import base.com.healthsite.network.ClinicApplicationServices
import base.com.healthsite.view.common.RxPresenter

import fr.ekito.myweatherapp.util.coroutines.SchedulerProvider

class ClinicPresenter(private val clinicServices: ClinicApplicationServices,
                      private val schedulerProvider: SchedulerProvider,
                      val healthsitePreference: HealthsitePreference) : RxPresenter<ClinicContract.View>(), ClinicContract.Presenter {


    override var clinicCardItems: List<ClinicContract.ClinicCardItem> = arrayListOf()

    /**
     * While this is null, every result and progress call is dropped by the safe calls.
     */
    override var view: ClinicContract.View? = null

    /**
     * URLs are read at click time, so they come from the clinic that getClinicInfo last stored.
     */
    override fun handleClinicItemClick(clinicHeading: ClinicContract.ClinicCardHeading) {
      when (clinicHeading) {
          ClinicContract.ClinicCardHeading.ONLINE_BOOKINGS -> view?.showWebView("Online Bookings", healthsitePreference.activeClinic.online_appt_url)
          ClinicContract.ClinicCardHeading.MOBILE_CHECKIN -> view?.showWebView("Mobile Check-in", healthsitePreference.activeClinic.self_checkin_url)
          ClinicContract.ClinicCardHeading.CLINIC_INFO -> view?.showActivity("Clinic Info", ClinicContract.ClinicCardHeading.CLINIC_INFO)
          ClinicContract.ClinicCardHeading.CONTACT_INFO -> view?.showActivity("Contact Info", ClinicContract.ClinicCardHeading.CONTACT_INFO)
          ClinicContract.ClinicCardHeading.PRESCRIPTION_RENEWAL -> view?.showWebView("Prescription", healthsitePreference.activeClinic.script_renewal)
          ClinicContract.ClinicCardHeading.EDUCATION_CENTER -> view?.showActivity("Education", ClinicContract.ClinicCardHeading.EDUCATION_CENTER)
      }
    }

    /**
     * The view should be attached before this call, or the progress and results are not shown.
     */
    override fun initialize() {
        getClinicInfo()
    }

    override fun getNewsForClinic() {
        // Kept in the presenter's disposables, so unSubscribe cancels it while in flight.
        launch {
            clinicServices.getNewspostList()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    // Stored before the view is notified, so the view can read the list from the
                    // preference.
                    healthsitePreference.newsList = it
                    view?.showNewsSuccess()
                }, {
                    view?.showNewsError()
                })
        }
    }

    private fun getClinicInfo() {
        // Progress is turned off in calculateDisplayItems on success and by the error path.
        view?.showProgress(true)
        // This needs activeClinic to already hold an id; on success the whole clinic object is
        // replaced by the fetched one.
        clinicServices.getClinicInfo(healthsitePreference.activeClinic.id, false)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // Stored before the items are built, so card colours and click URLs come from
                // fresh data.
                healthsitePreference.activeClinic = it
                calculateDisplayItems(it)
            }, {
                view?.showError(it)
                view?.showProgress(false)
            })
    }

    private fun calculateDisplayItems(clinic: Clinic) {
        // One list per section: the first is always added even when empty, and the second is added
        // only when it has cards.
        val items = arrayListOf<ArrayList<ClinicContract.ClinicCardItem>>()

        val firstSectionItems = arrayListOf<ClinicContract.ClinicCardItem>()
        val secondSectionItems = arrayListOf<ClinicContract.ClinicCardItem>()

        // Iterating values() puts cards in the enum's declaration order, whatever order the data
        // arrives in.
        for (clinicCardType in ClinicContract.ClinicCardHeading.values()) {
            when(clinicCardType) {
                ClinicContract.ClinicCardHeading.ONLINE_BOOKINGS -> {
                    // An empty string marks a feature the clinic does not offer, so its card is
                    // left out.
                    if (clinic.online_appt_url != "")
                        firstSectionItems.add(ClinicContract.ClinicCardItem("ONLINE BOOKINGS", clinicCardType))
                }
                ClinicContract.ClinicCardHeading.MOBILE_CHECKIN -> {
                    if (clinic.self_checkin_url != "")
                        firstSectionItems.add(ClinicContract.ClinicCardItem("MOBILE CHECK-IN", clinicCardType))
                }
                ClinicContract.ClinicCardHeading.CLINIC_INFO -> {
                    if (clinic.about_clinic != "")
                        firstSectionItems.add(ClinicContract.ClinicCardItem("CLINIC INFO", clinicCardType))
                }
                ClinicContract.ClinicCardHeading.CONTACT_INFO -> {
                    if (clinic.about_clinic != "")
                        firstSectionItems.add(ClinicContract.ClinicCardItem("CONTACT INFO", clinicCardType))
                }
                ClinicContract.ClinicCardHeading.PRESCRIPTION_RENEWAL -> {
                    if (clinic.script_renewal != "")
                        firstSectionItems.add(ClinicContract.ClinicCardItem("PRESCRIPTION RENEWAL", clinicCardType))
                }
                ClinicContract.ClinicCardHeading.EDUCATION_CENTER -> {
                    // The education card needs both the library and the TV field to be non-empty.
                    if (clinic.health_library != "" && clinic.health_tv != "") {
                        val educationCard = ClinicContract.ClinicCardItem("EDUCATION CENTER", clinicCardType)
                        // A full first section pushes the education card into a second section
                        if (firstSectionItems.size >= 6)
                            secondSectionItems.add(educationCard)
                        else
                            firstSectionItems.add(educationCard)
                    }

                }
            }
        }
        items.add(firstSectionItems)
        if (secondSectionItems.size > 0)
            items.add(secondSectionItems)
        // This is where the success path turns off the progress shown in getClinicInfo.
        view?.showProgress(false)
        view?.displayCardItems(items)
    }

}
