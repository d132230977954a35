/*
 * Sets up the process when the app starts: the Hilt component is built lazily by the component
 * manager, onCreate copies its providers into fields (most wrapped as lazies), and
 * initializeServices then wires global performance tracing, crash reporting, error reporting,
 * logging, locale handling, the injected initializers and a settings collector. Fields must be
 * assigned before initializeServices reads them, so onCreate fills them first and then calls it.
 * Memory trimming and the WorkManager configuration read the same component and fields later in
 * the process lifetime.
 */
package com.quaranix.postit

import android.app.Application
import android.content.ComponentCallbacks
import com.quaranix.postit.app.AppLifecycleTracker
import com.quaranix.postit.app.SettingsCollector
import com.quaranix.postit.persistence.settings.SettingsRepository
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import crashreporting.AppRevision
import crashreporting.GitBranch
import crashreporting.CrashReporting
import crashreporting.CrashlyticsLogTree
import crashreporting.DeviceType
import dagger.Lazy
import androidx.work.Configuration
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.internal.DoubleCheck
import app.di.AppComponent
import app.analytics.AnalyticsTracker
import app.analytics.ScreenUtils
import app.animation.EventLogger
import errors.ErrorReporting
import flows.collectIn
import info.AppInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import appsupport.ActivityTracker
import appsupport.CrashHandler
import app.telemetry.Logger2
import app.telemetry.PerformanceTracer
import app.content.DeviceInfo
import app.content.EmojiInitializer
import app.content.ActiveStateListener
import app.content.MemoryCacheHolder
import reporting.DefaultErrorReporter
import com.quaranix.postit.analytics.performance.AppStartupTracker
import timber.log.Timber

/**
 * The application class. It owns the dependency component, sets up performance tracking, crash reporting and
 * logging, and runs the injected initializers when it is created.
 */
class PostItApplication() : Application(), GeneratedComponentManager<Any>, GeneratedComponentManagerHolder, Configuration.Provider {

    /**
     * Registered in init, so it receives callbacks for activities created before or after onCreate
     * runs.
     */
    val activityLifecycleTracker = ActivityTracker()

    init {
        registerActivityLifecycleCallbacks(activityLifecycleTracker)

        // The type check keeps the handler from being wrapped in a second CrashHandler if one is
        // already installed; the earlier handler is passed to the new one.
        if (Thread.getDefaultUncaughtExceptionHandler() !is CrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(
                CrashHandler(Thread.getDefaultUncaughtExceptionHandler())
            )
        }
    }

    /**
     * All lateinit fields are assigned in onCreate; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var applicationScope: CoroutineScope
    /**
     * Each Lazy comes from DoubleCheck.lazy, so the object is built on the first get() and the
     * same instance is returned afterwards.
     */
    lateinit var initializables: Lazy<Set<EmojiInitializer>>
    lateinit var localeHelper: Lazy<Any>
    lateinit var settingsRepository: Lazy<SettingsRepository>
    lateinit var memoryTrimmables: Lazy<Set<MemoryCacheHolder>>
    lateinit var applicationStateListeners: Lazy<Set<ActiveStateListener>>
    lateinit var secondaryProvider: Lazy<Any>
    lateinit var analytics: Lazy<AnalyticsTracker>
    lateinit var appInfo: AppInfo
    lateinit var analyticsToaster: Lazy<EventLogger>
    lateinit var bonAppUtilsErrorReporter: DefaultErrorReporter
    lateinit var crashReportingSpecification: Logger2
    lateinit var performanceTrackerSpecification: PerformanceTracer
    var started = false

    /**
     * The lambda runs only when the component is first requested, which is the first
     * generatedComponent() call from onCreate or elsewhere.
     */
    val componentManager = ApplicationComponentManager {
        AppComponent(ApplicationContextModule(this))
    }

    /**
     * Starts the app-wide services once the dependencies have been injected.
     */
    fun initializeServices() {
        // Throws IllegalStateException if a tracer is already set, which limits this method to one
        // successful run per process.
        check(PerformanceTracer.implementation == null) { "PerformanceTracker has already be initialized" }
        PerformanceTracer.implementation = performanceTrackerSpecification

        // The startup trace is created only after the global tracer is set, and it follows
        // activities through the lifecycle callbacks registered next.
        val appStartup =
            AppStartupTracker(this, performanceTrackerSpecification.newTrace("PostIt", "appStartup", true))
        registerActivityLifecycleCallbacks(appStartup)

        // The delegate is installed while holding the pendingLogs lock; the check fails if a
        // delegate already exists.
        synchronized(CrashReporting.pendingLogs) {
            check(CrashReporting.delegate == null)
            CrashReporting.delegate = crashReportingSpecification
        }
        // run the actions that were queued before crash reporting was set up
        for (action in CrashReporting.pendingLogs) {
            // Queued actions are replayed in the order they were added, each against the new
            // delegate.
            action(crashReportingSpecification)
        }
        CrashReporting.pendingLogs.clear()
        (CrashReporting.pendingLogs as ArrayList).trimToSize()

        // plant the crash reporting logging tree
        Timber.plant(CrashlyticsLogTree)
        // attach app and device metadata to crash reports
        CrashReporting.setAttribute(AppRevision(appInfo.revision))
        appInfo.variant?.let {
            CrashReporting.setAttribute(GitBranch(it))
        }
        // Chrome OS wins over screen size: a Chromebook with a tablet-sized screen is reported as
        // "chromebook", not "tablet".
        CrashReporting.setAttribute(DeviceType(if (DeviceInfo.isChromeOs) "chromebook" else if (ScreenUtils.isTablet(this)) "tablet" else "phone"))

        ErrorReporting.reporter = bonAppUtilsErrorReporter

        // Runs only after crash reporting and error reporting are in place.
        super.onCreate()
        // The locale helper must implement both ComponentCallbacks and ActivityLifecycleCallbacks,
        // or these casts throw ClassCastException; both get() calls return the same instance.
        registerComponentCallbacks(localeHelper.get() as ComponentCallbacks)
        registerActivityLifecycleCallbacks(localeHelper.get() as Application.ActivityLifecycleCallbacks)
        registerActivityLifecycleCallbacks(AppLifecycleTracker(this))

        // Initializers run one after another on the calling thread, in the set's iteration order.
        initializables.get().forEach {
            Timber.d("Initializing %s", it.javaClass.simpleName)
            it.initialize(this)
        }

        // resolve the remaining lazily injected services in the background
        applicationScope.launch {
            // The results are discarded; the get() calls only force construction of these objects.
            applicationStateListeners.get()
            secondaryProvider.get()
            analyticsToaster.get()
        }

        // The collection lives as long as applicationScope.
        settingsRepository.get().settings
            .collectIn(
                applicationScope,
                SettingsCollector(this)
            )
    }

    override fun onCreate() {
        if (!started) {
            // The flag keeps the fields from being assigned a second time, while
            // initializeServices below runs on every call.
            started = true

            val component =
                componentManager.generatedComponent() as AppComponent

            // The scope, app info and the two specifications are fetched eagerly because
            // initializeServices uses them at once; the rest stay lazy.
            applicationScope = component.applicationScopeProvider.get()

            this.initializables = DoubleCheck.lazy(component.initializablesProvider)

            this.localeHelper = DoubleCheck.lazy(component.localeHelperProvider)

            this.settingsRepository = DoubleCheck.lazy(component.settingsRepositoryProvider)

            this.memoryTrimmables = DoubleCheck.lazy(component.memoryTrimmablesProvider)

            this.applicationStateListeners = DoubleCheck.lazy(component.applicationStateListenersProvider)

            this.secondaryProvider = DoubleCheck.lazy(component.secondaryProvider)

            this.analytics = DoubleCheck.lazy(component.analyticsProvider)

            this.appInfo = component.appInfoProvider.get()

            this.analyticsToaster = DoubleCheck.lazy(component.analyticsToasterProvider)

            this.bonAppUtilsErrorReporter = DefaultErrorReporter(20)

            this.crashReportingSpecification =
                component.crashReportingSpecificationProvider.get()

            this.performanceTrackerSpecification =
                component.performanceTrackerSpecificationProvider.get()
        }
        this.initializeServices()
    }

    /**
     * Called when the operating system has determined that it is a good time
     * for a process to trim unneeded memory from its process.
     * @see [ComponentCallbacks2]
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Example: level 40 or 15 trims every holder's cache; level 20 or 10 trims nothing.
        memoryTrimmables.get().forEach {
            // 15 is TRIM_MEMORY_RUNNING_CRITICAL, 20 is TRIM_MEMORY_UI_HIDDEN
            if (level >= 15 && level != 20) {
                it.cache.trimToSize(-1)
            }
        }
    }

    override fun componentManager(): GeneratedComponentManager<*> = componentManager

    override fun generatedComponent(): Any {
        return componentManager.generatedComponent()
    }

    /**
     * WorkManager sets itself up from this on first use, with the app's worker factory; so it does in a
     * process that the system starts to run scheduled work, where nothing of the app has used it yet.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory((generatedComponent() as AppComponent).workerFactoryProvider.get()).build()
}
