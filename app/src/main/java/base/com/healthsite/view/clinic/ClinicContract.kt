/*
 * Sets the contract between the clinic screen and its presenter: the presenter holds the card
 * items and handles clicks and news loading, while the view renders pages of cards and opens
 * screens.
 */
package base.com.healthsite.view.clinic

import base.com.healthsite.view.common.BasePresenter
import base.com.healthsite.view.common.BaseView
import java.io.Serializable

interface ClinicContract {
    /**
     * Serializable, so a card can be stored in a Bundle.
     */
    data class ClinicCardItem(val text:String,val clinicCardHeading: ClinicCardHeading) : Serializable

    interface View: BaseView<Presenter> {
        /**
         * The outer list holds the pages and each inner list holds one page's cards.
         */
        fun displayCardItems(displayItems: ArrayList<ArrayList<ClinicCardItem>>)
        fun showActivity(activity: String, clinicCardHeading: ClinicCardHeading)
        fun showWebView(title: String, url: String)
        fun showNewsSuccess()
        fun showNewsError()
        fun showProgress(show: Boolean)
    }

    interface Presenter: BasePresenter<View> {
        var clinicCardItems: List<ClinicCardItem>
        fun initialize()
        fun handleClinicItemClick(clinicHeading: ClinicCardHeading)
        fun getNewsForClinic()
    }

    enum class ClinicCardHeading {ONLINE_BOOKINGS,MOBILE_CHECKIN,CLINIC_INFO,CONTACT_INFO,PRESCRIPTION_RENEWAL,EDUCATION_CENTER}

}
