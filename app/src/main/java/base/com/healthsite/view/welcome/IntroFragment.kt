package base.com.healthsite.view.welcome

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import base.com.healthsite.R
import base.com.healthsite.view.common.BaseFragment

/**
 * Intro screen that cycles through its pages while the splash data loads.
 */
class IntroFragment : BaseFragment() {
    /**
     * Only while this is true does the runnable re-post itself, so stop() can end the cycle even
     * if a tick is already running.
     */
    private var started: Boolean = false
    override fun showProgress(isShow: Boolean) {
        if (isShow) {
            start()
        } else {
            stop()
        }
    }

    /**
     * Created on the main thread, so the runnable runs there and may touch views.
     */
    private val handler = Handler()
    // Checks the next of the three radio buttons, wrapping around after the last one
    private val runnable = Runnable {
        // A button's tag is read as its page index, and no checked button or tag counts as 0. Tag
        // "1" moves to 2, and "2" wraps to 0.
        val previousItemId: Int =
            view!!.findViewById<RadioGroup>(R.id.radioGroup).findViewById<RadioButton>(view!!.findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId)?.tag?.toString()?.toInt() ?: 0
        val nextItemId = if (previousItemId == 2) 0 else previousItemId + 1
        view!!.findViewById<RadioGroup>(R.id.radioGroup).check(view!!.findViewById<RadioGroup>(R.id.radioGroup).getChildAt(nextItemId).id)
        if (started) {
            start()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the intro layout
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }

    private lateinit var splashPresenter: SplashContract.Presenter
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // splashPresenter is set only by initialiseFragment. A fragment that the system rebuilds
        // has none and loads nothing: SplashActivity replaces it with a new one that loads.
        if (::splashPresenter.isInitialized)
            splashPresenter.getClinicInfo()
        this.view!!.findViewById<RadioGroup>(R.id.radioGroup).check(this.view!!.findViewById<RadioGroup>(R.id.radioGroup).getChildAt(0).id)
    }

    override fun onDestroyView() {
        // The cycle reads the view, so it ends with it.
        stop()
        super.onDestroyView()
    }

    fun stop() {
        started = false
        handler.removeCallbacks(runnable)
    }

    fun start() {
        started = true
        // Each page stays for 500 ms.
        handler.postDelayed(runnable, 500)
    }

    companion object {

        /**
         * Use this factory rather than the constructor, because it supplies the presenter that
         * onViewCreated needs.
         */
        fun initialiseFragment(presenter: SplashContract.Presenter): IntroFragment {
            val fragment = IntroFragment()
            fragment.splashPresenter = presenter
            return fragment
        }
    }
}
