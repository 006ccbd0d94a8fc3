package fr.ekito.myweatherapp.util.coroutines

import io.reactivex.Scheduler

/**
 * Schedulers for the presenters: io() for the requests, ui() for the results that touch views.
 */
interface SchedulerProvider {
    fun io(): Scheduler
    fun ui(): Scheduler
}
