/*
 * Builds the cloud-sync client as a Hilt singleton. The client gets a lambda rather than a ready
 * Retrofit, so the OkHttpClient and Moshi are taken from their Lazy handles only when that lambda
 * runs.
 */
package app.cloudsync

import app.network2.NetworkClient
import com.squareup.moshi.Moshi
import dagger.Lazy
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import json.retrofit.MoshiConverterFactory
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object CloudSyncApiModule {

    /**
     * The cloud-sync Retrofit: the app's client, the base URL from [CloudSyncApiConfig] and the
     * app's Moshi for the response models.
     */
    fun provideRetrofit(okhttp: OkHttpClient, moshi: Moshi, config: CloudSyncApiConfig): Retrofit =
        Retrofit.Builder()
            .client(okhttp)
            .baseUrl(config.baseUrl)
            .addConverterFactory(MoshiConverterFactory(moshi))
            .build()

    @Provides @Singleton
    fun provideCloudSyncClient(
        moshi: Lazy<Moshi>,
        okhttp: Lazy<OkHttpClient>,
        config: CloudSyncApiConfig,
        applicationScope: CoroutineScope,
        networking: NetworkClient,
    ): CloudSyncApiClient =
        CloudSyncApiClient(moshi, { provideRetrofit(okhttp.get(), moshi.get(), config) }, applicationScope, networking)
}
