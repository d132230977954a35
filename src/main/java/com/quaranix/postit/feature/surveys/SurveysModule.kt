/*
 * Binds the repository and contract implementations into the singleton graph. It also provides a
 * Moshi instance, qualified with SurveysSpecific, for survey JSON.
 */
package com.quaranix.postit.feature.surveys

import app.json.HttpUrlAdapter
import app.json.NullOnErrorFactory
import app.json.PlatformTypeAdapter
import app.json.QualifiedJsonAdapterFactory
import app.navigation.SurveysContract
import com.squareup.moshi.Moshi
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.time.Instant
import okhttp3.HttpUrl

@Module
@InstallIn(SingletonComponent::class)
internal abstract class SurveysModule {

    @Binds
    abstract fun bindRepository(impl: SurveysRepositoryImpl): SurveysRepository

    @Binds
    abstract fun bindContract(impl: SurveysContractImpl): SurveysContract

    companion object {
        @Provides
        @SurveysSpecific
        fun provideMoshi(): Moshi = Moshi.Builder()
            .add(HttpUrl::class.java, HttpUrlAdapter)
            .add(Instant::class.java, PlatformTypeAdapter.ZONED_DATE_TIME)
            .add(QualifiedJsonAdapterFactory.skipNullsFactory)
            .add(QualifiedJsonAdapterFactory.qualifiedFactory)
            .add(NullOnErrorFactory.FACTORY)
            .add(SurveyJsonAdapterFactory)
            .build()
    }
}
