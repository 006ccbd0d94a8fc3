package base.com.healthsite.view.common

/**
 * This is an interface class to represent base of an mvp View object
 * @param <T> - This is the type of presenter that we are implementing for the view
 * */

interface BaseView<T : BasePresenter<*>> {

    fun initialize()

    /**
     * The presenter this view works with, bound to a BasePresenter type.
     */
    val presenter: T

    fun showError(error: Throwable)

}
