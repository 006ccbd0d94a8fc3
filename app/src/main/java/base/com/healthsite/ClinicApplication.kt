package base.com.healthsite

import android.app.Application

import base.com.healthsite.di.onlineHealthApp

import org.koin.android.ext.koin.androidContext
import org.koin.android.logger.AndroidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class ClinicApplication: Application() {

    override fun onCreate() {
        super.onCreate()
        // Koin is started in onCreate so the modules in onlineHealthApp are available before any
        // activity or service asks for a dependency.
        startKoin {
            // Koin 2.2.3 times its work at levels INFO and DEBUG with a kotlin.time API that today's
            // Kotlin no longer has, so only errors are logged.
            logger(AndroidLogger(Level.ERROR))
            androidContext(this@ClinicApplication)
            modules(onlineHealthApp)
        }

    }
}
