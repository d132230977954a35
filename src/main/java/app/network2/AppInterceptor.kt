package app.network2

import okhttp3.Interceptor

/**
 * An interceptor that a feature joins into the app's set of interceptors (a Dagger set binding)
 * rather than binding it to one client.
 */
interface AppInterceptor : Interceptor
