package base.com.healthsite

import android.app.Application

import base.com.healthsite.di.onlineHealthApp

import org.koin.android.ext.android.startKoin
import org.koin.android.logger.AndroidLogger

class ClinicApplication: Application() {

    override fun onCreate() {
        super.onCreate()
        // Koin is started in onCreate so the modules in onlineHealthApp are available before any
        // activity or service asks for a dependency.
        startKoin(this, onlineHealthApp, logger = AndroidLogger(true))

    }
}
