package base.com.healthsite.view.common

/**
 * This is an interface class to represent a presenter object
 * @param <V> - This is a type of view that we are implementing for the presenter
 * */


interface BasePresenter<V> {

    /**
     * Null while no view is attached. RxPresenter sets it in subscribe and clears it in
     * unSubscribe.
     */
    var view: V?

    fun subscribe(view: V)

    fun unSubscribe()

}
