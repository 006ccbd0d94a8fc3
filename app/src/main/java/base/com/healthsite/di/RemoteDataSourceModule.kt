package base.com.healthsite.di

import base.com.healthsite.R
import base.com.healthsite.data.HealthDataSource

import com.google.gson.GsonBuilder

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Remote data source module: HealthDataSource built by Retrofit against the server_url setting.
 */
val remoteDataSourceModule = module {

    single<HealthDataSource> {
        Retrofit.Builder()
            .baseUrl(androidContext().getString(R.string.server_url))
            // Newspost dates come as local date and time, such as "2026-11-20T09:30:00".
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(HealthDataSource::class.java)
    }
}
