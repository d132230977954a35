package app.network2

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import info.AppInfo
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides @Singleton
    fun provideNetworkClient(context: Context, applicationScope: CoroutineScope): NetworkClient =
        NetworkClient(context, applicationScope)

    @Provides
    fun provideNetworkProvider(client: NetworkClient): NetworkProvider = client

    /**
     * The app's one OkHttp client: calls run on the IO dispatcher, wait for the security provider
     * setup, carry the app's User-Agent, pass the features' interceptors (API keys, tokens), log
     * themselves with masked secrets, and read 204/205 answers as empty successes.
     */
    @Provides @Singleton
    fun provideOkHttpClient(
        appInfo: AppInfo,
        networkClient: NetworkClient,
        appInterceptors: Set<@JvmSuppressWildcards AppInterceptor>,
    ): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .dispatcher(Dispatcher(DispatcherExecutorService(Dispatchers.IO)))
            .addInterceptor(ConnectivityInterceptor(networkClient))
            .addInterceptor(UserAgentInterceptor(appInfo))
        appInterceptors.forEach { builder.addInterceptor(it) }
        return builder
            .addInterceptor(QueryScrubInterceptor())
            .addInterceptor(EmptyBodyInterceptor)
            .build()
    }
}
