/*
 * Sets up the Koin dependency graph for the app. Each presenter is built anew on every request,
 * while the service, scheduler, preference and map objects are singletons created when Koin
 * starts. All presenters get the same service, scheduler and preference instances, so any state
 * those hold is shared between screens.
 */
package base.com.healthsite.di

import android.content.Context

import base.com.healthsite.data.HealthDataSource
import base.com.healthsite.data.HealthsitePreference
import base.com.healthsite.data.HealtsitePreferenceImpl
import base.com.healthsite.maps.FusedMapServices
import base.com.healthsite.maps.FusedMapServicesImpl
import base.com.healthsite.network.ClinicApplicationServiceImpl
import base.com.healthsite.network.ClinicApplicationServices
import base.com.healthsite.view.clinic.ClinicContract
import base.com.healthsite.view.clinic.ClinicPresenter
import base.com.healthsite.view.clinicgroup.ClinicGroupContract
import base.com.healthsite.view.clinicgroup.ClinicGroupPresenter
import base.com.healthsite.view.clinicinfo.ClinicInfoContract
import base.com.healthsite.view.clinicinfo.ClinicInfoPresenter
import base.com.healthsite.view.welcome.SplashContract
import base.com.healthsite.view.welcome.SplashPresenter

import fr.ekito.myweatherapp.util.coroutines.ApplicationSchedulerProvider
import fr.ekito.myweatherapp.util.coroutines.SchedulerProvider

import org.koin.dsl.module

/**
 * Application module
 */
val healthAppModule = module {

    /**
     * Splash Presenter Module
     */
    factory<SplashContract.Presenter> {
        // Because this is a factory, every injection gets a new presenter, so no presenter state
        // carries over between views.
        SplashPresenter(get<ClinicApplicationServices>(), get<SchedulerProvider>(), get<HealthsitePreference>())
    }

    /**
     * Clinic Presenter Module
     */
    factory<ClinicContract.Presenter> {
        ClinicPresenter(get<ClinicApplicationServices>(), get<SchedulerProvider>(), get<HealthsitePreference>())
    }

    /**
     * Clinic Info Presenter Module
     */
    factory<ClinicInfoContract.Presenter> {
        ClinicInfoPresenter(get<ClinicApplicationServices>(), get<SchedulerProvider>(), get<HealthsitePreference>())
    }

    /**
     * Clinic Group Presenter Module
     */
    factory<ClinicGroupContract.Presenter> {
        // This is the only presenter that also needs the map service. The arguments are matched by
        // position, so their order must follow the constructor.
        ClinicGroupPresenter(get<ClinicApplicationServices>(), get<SchedulerProvider>(), get<HealthsitePreference>(), get<FusedMapServices>())
    }

    //Data
    single<ClinicApplicationServices>(createdAtStart = true)  { ClinicApplicationServiceImpl(get<HealthDataSource>()) }
    // This one scheduler instance is passed to all four presenters.
    single<SchedulerProvider>(createdAtStart = true)  { ApplicationSchedulerProvider() }
    // Both Context-based singletons need a Context definition in Koin; with createdAtStart a
    // missing one fails when Koin starts, not at first use.
    single<HealthsitePreference>(createdAtStart = true)  { HealtsitePreferenceImpl(get<Context>()) }
    single<FusedMapServices>(createdAtStart = true)  { FusedMapServicesImpl(get<Context>()) }

}

/**
 * HealthDataSource has no definition in healthAppModule, so the module list loaded into Koin must
 * supply it, or the eager service singleton fails at startup.
 */
val onlineHealthApp = listOf(healthAppModule, remoteDataSourceModule)
