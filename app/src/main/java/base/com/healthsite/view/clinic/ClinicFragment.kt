/*
 * Shows the active clinic's cards in a grid, where each card has an icon and a label and sends
 * clicks to the clinic presenter. The presenter and card list come from the factory, or after the
 * system rebuilds the fragment, from the arguments and the hosting activity. The adapter builds
 * every card on demand. It reads the active clinic from the preference each time to tint the icon
 * and colour the label, so cards follow whichever clinic the preference holds when they are drawn.
 */
package base.com.healthsite.view.clinic

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import base.com.healthsite.R
import base.com.healthsite.data.HealthsitePreference

import org.koin.android.ext.android.inject

class ClinicFragment : Fragment() {

    /**
     * Set either by initialiseFragment or in onViewCreated, and in that second case the hosting
     * activity must implement ClinicContract.View; every card click goes through it.
     */
    lateinit var clinicPresenter: ClinicContract.Presenter

    /**
     * Starts empty, and an empty list leaves the grid with no adapter.
     */
    private var items: List<ClinicContract.ClinicCardItem> = arrayListOf()

    val healthsitePreference: HealthsitePreference by inject()

    companion object {
        private const val CLINIC_ITEMS = "clinic_items"

        // The healthsitePreference argument is never stored; the fragment reads its own injected
        // instance instead. The items are kept in the arguments too, for a fragment that the
        // system rebuilds.
        fun initialiseFragment(presenter: ClinicContract.Presenter, clinicItems: List<ClinicContract.ClinicCardItem>,
                               healthsitePreference: HealthsitePreference): ClinicFragment {
            return ClinicFragment().apply {
                this.clinicPresenter = presenter
                this.items = clinicItems
                // The list is copied into an ArrayList because putSerializable takes a
                // Serializable, which the List interface is not.
                arguments = Bundle().apply { putSerializable(CLINIC_ITEMS, ArrayList(clinicItems)) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_clinic, container, false)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A fragment that the system rebuilds takes its items from its arguments and the presenter
        // from its activity.
        if (!::clinicPresenter.isInitialized) {
            clinicPresenter = (activity as ClinicContract.View).presenter
            // If the key is missing or holds another type, the safe cast gives null and the
            // current (empty) list is kept.
            items = arguments?.getSerializable(CLINIC_ITEMS) as? List<ClinicContract.ClinicCardItem> ?: items
        }
        // For example, if the presenter produced no cards, the method returns here and the grid
        // stays blank.
        if (items.size == 0)
            return

        getView()!!.findViewById<GridView>(R.id.clinic_item_grid).apply {
            adapter = GridAdapter(items)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Positions index straight into cards, so getCount, getItem and getItemId all agree on the
     * same 0-based range.
     */
    inner class GridAdapter(val cards: List<ClinicContract.ClinicCardItem>) : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = cards[position]
            // A new card is inflated on every call, and convertView is not reused.
            val cardLayoutView = layoutInflater.inflate(R.layout.clinic_card_item, null)
            with(cardLayoutView) {
                findViewById<ImageView?>(R.id.clinic_card_image)?.let {
                    // The icon must be set here first, because the tint below wraps whatever
                    // drawable the ImageView then holds.
                    when (item.clinicCardHeading) {
                        ClinicContract.ClinicCardHeading.ONLINE_BOOKINGS -> it.setImageResource(R.drawable.online_bookings)
                        ClinicContract.ClinicCardHeading.MOBILE_CHECKIN -> it.setImageResource(R.drawable.mobile_checkin)
                        ClinicContract.ClinicCardHeading.CLINIC_INFO -> it.setImageResource(R.drawable.clinic_info)
                        ClinicContract.ClinicCardHeading.CONTACT_INFO -> it.setImageResource(R.drawable.contact_info)
                        ClinicContract.ClinicCardHeading.PRESCRIPTION_RENEWAL -> it.setImageResource(R.drawable.presecription_renewal)
                        ClinicContract.ClinicCardHeading.EDUCATION_CENTER -> it.setImageResource(R.drawable.education_center)
                    }
                    val primaryColour = healthsitePreference.activeClinic.primary_colour
                    // Tint the card icon with the clinic's primary colour
                    val wrappedDrawable = DrawableCompat.wrap(it.drawable).mutate()
                    // Because of mutate() above, this card's drawable has its own state, so the
                    // tint does not spread to other drawables loaded from the same resource.
                    DrawableCompat.setTint(wrappedDrawable, Color.parseColor(primaryColour))
                    it.setImageDrawable(wrappedDrawable)
                }
                findViewById<TextView?>(R.id.clinic_card_text)?.let {
                    val buttonTextColour = healthsitePreference.activeClinic.button_text_colour
                    it.text = item.text
                    // The label colour changes only when one is set and is not white; for example,
                    // "#FFFFFF" keeps the colour from the layout.
                    if (buttonTextColour != null &&  Color.parseColor(buttonTextColour) != Color.WHITE)
                        it.setTextColor(Color.parseColor(buttonTextColour))
                }
                // The presenter decides from the heading whether to open a web view or an
                // activity.
                setOnClickListener { clinicPresenter.handleClinicItemClick(item.clinicCardHeading) }
            }
            return cardLayoutView
        }

        override fun getItem(position: Int): Any {
            return cards[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return cards.size
        }

    }
}
