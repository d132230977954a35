/*
 * Routes callbacks from several framework interfaces to per-case handlers chosen by the integer
 * id, with target holding the object each case works on, cast to the type that case expects.
 * Activity results drive the sign-in flows of two intro fragments and of a sign-in request, whose
 * non-OK result chains a success listener that comes back into this same router. The component
 * factory assembles the crash-reporting core: it reads build-ID resources, derives an instance id,
 * starts settings loading, installs an uncaught-exception handler and then either waits briefly
 * for startup or hands it to a worker. Deferred handlers and success listeners later pass provider
 * values and task results on to their targets.
 */
package app.noteeditor

import analytics.CloudSync
import analytics.SettingsAnalyticsBase
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.emoji2.text.f_2
import androidx.lifecycle.h_2
import androidx.lifecycle.viewModelScope
import app.identity2.AuthResult
import breadcrumbs.AnalyticsHook
import cache.ConfigCache
import callbacks.SuccessHandler
import clock.TimeSource
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.crashlytics.CrashlyticsRegistrar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.quaranix.postit.feature.settings.syncoptions.intro.CloudSyncIntroFragment
import com.quaranix.postit.feature.settings.userprofile.intro.AccountIntroFragment
import configs.RemoteConfigRegistry
import control.SettingsController
import core.AppData
import core.BuildIdInfo
import core.CollectionArbiter
import core.CommonUtils
import core.CoreRunnable
import core.CoreTask
import core.CrashController
import core.CrashCore
import core.CrashHandler
import core.DeviceIdManager
import core.SessionIdGenerator
import core.SessionSubscriber
import core.SettingsEndpoint
import crash.NativeComponent
import crash.NativeComponentProxy
import crash.PlatformInfo
import crash.RolloutsSubscriber
import crashes.CrashCallback
import defaults.DefaultSettings
import delivery.DeliveryMechanisms
import dialogs.DialogLauncher
import errors.ConnectionErrorDialog
import errors.UnexpectedErrorDialog
import handlers.ResultHandler
import installations.InstallationsApi
import interop.RemoteConfigInterop
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.TaskLogger
import logs.LogStore
import markers.MarkerFile
import markers.SettingsContinuation
import measurement.AnalyticsBridge
import network.NetworkMonitor
import popup.PSAPopupHelperImpl
import psa.PSAResult
import rollouts.RemoteConfigProxy
import sessions.SessionDependencies
import sessions.SessionSubscriberName
import settings.SettingsHelper
import settings.SettingsRequest
import signin.SignInRequest
import storage.CrashStore
import strategies.SimpleStrategy
import text.Strings
import trimming.TrimmingStrategy
import workers.CrashWorkers
import workers.TaskCallback
import workers.TaskUtils

/**
 * Nothing checks that id and target belong together when a router is built, so a mismatched pair
 * fails with ClassCastException at the first cast inside whichever callback runs.
 */
public final class CallbackRouter(@JvmField val id: Int, @JvmField val target: Any?) :
  ActivityResultCallback<Any?>, SuccessContinuation<Any?, Any?>, ComponentFactory<Any?>, OnSuccessListener<Any?>,
  Deferred.DeferredHandler<Any?> {

  /**
   * Id 2 serves the cloud-sync intro, id 5 the account intro, and every other id treats target as
   * a SignInRequest and result as an ActivityResult.
   */
  override fun onActivityResult(result: Any?) {
    when (id) {
      2 -> {
        val fragment = target as CloudSyncIntroFragment
        val failureDialog = fragment.signUpFailureDialog
        when (val authResult = result as AuthResult) {
          is AuthResult.Canceled -> {
            (fragment.analytics as SettingsAnalyticsBase).onCloud(CloudSync.Canceled)
            // Cancelling only stops both buttons' loading state, so the user stays on the intro
            // screen and can try again.
            fragment.binding.primaryButton.setLoading(false)
            fragment.binding.secondaryButton.setLoading(false)
          }
          is AuthResult.Success -> {
            val viewModel = fragment.viewModel
            val authCode = authResult.authCode
            // Registration runs on the IO dispatcher inside viewModelScope, so it is cancelled
            // when the view model is cleared rather than outliving the screen.
            viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.register(authCode) }
          }
          is AuthResult.Error -> {
            (fragment.analytics as SettingsAnalyticsBase).onCloud(CloudSync.Error)
            val networking = fragment.networking
            val error = authResult.error
            // Only a non-I/O failure while the device is online counts as an unexpected error.
            if (error !is IOException && (networking as NetworkMonitor).isConnected()) {
              DialogLauncher.show(failureDialog, UnexpectedErrorDialog(error), 14)
              return
            }
            // Example: an IllegalStateException while connected gets the unexpected-error dialog
            // above, while any IOException, or any error while offline, falls through to this
            // connection-error dialog.
            DialogLauncher.show(failureDialog, ConnectionErrorDialog(error), 14)
          }
        }
      }
      5 -> {
        val fragment = target as AccountIntroFragment
        val failureDialog = fragment.failureDialog
        when (val authResult = result as AuthResult) {
          is AuthResult.Canceled -> {
            (fragment.analytics as SettingsAnalyticsBase).onCloud(CloudSync.Canceled)
            // Unlike the cloud-sync case, cancelling here reports the cancelled result and then
            // leaves the screen by popping the back stack.
            PSAPopupHelperImpl.offerCancelled(fragment, PSAResult.CANCELED)
            fragment.parentFragmentManager.popBackStack()
          }
          is AuthResult.Success -> {
            val viewModel = fragment.viewModel
            val authCode = authResult.authCode
            viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.register(authCode) }
          }
          is AuthResult.Error -> {
            (fragment.analytics as SettingsAnalyticsBase).onCloud(CloudSync.Error)
            val networking = fragment.networking
            val error = authResult.error
            // Only a non-I/O failure while the device is online counts as an unexpected error.
            if (error !is IOException && (networking as NetworkMonitor).isConnected()) {
              // Same classification as the cloud-sync case: a non-IOException while connected
              // returns after this dialog, and everything else reaches the connection-error
              // dialog.
              DialogLauncher.show(failureDialog, UnexpectedErrorDialog(error), 14)
              return
            }
            DialogLauncher.show(failureDialog, ConnectionErrorDialog(error), 14)
          }
        }
      }
      else -> {
        val request = target as SignInRequest
        val activityResult = result as ActivityResult
        // The result code is recorded on the request in every case, including RESULT_OK.
        request.resultCode = activityResult.resultCode
        // Anything but RESULT_OK continues once the pending task succeeds.
        if (request.resultCode != Activity.RESULT_OK) {
          val pendingTask = request.task
          val client = request.client
          // The listener is a router with id 9, so when the pending task succeeds, onSuccess takes
          // its non-8 branch and invokes this ResultHandler on the main thread.
          pendingTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, CallbackRouter(9, ResultHandler(request, 12, client)))
        }
      }
    }
  }

  override fun create(container: ComponentContainer): Any? {
    when (id) {
      // Id 4 returns the stored target itself as the component instance, without reading the
      // container.
      4 -> return target
      else -> {
        val registrar = target as CrashlyticsRegistrar
        // Start time for the elapsed-time check made just before returning.
        val startTime = System.currentTimeMillis()
        val app = container.get(FirebaseApp::class.java)
        val installations = container.get(InstallationsApi::class.java)
        val nativeDeferred = container.getDeferred(NativeComponent::class.java)
        val analyticsDeferred = container.getDeferred(AnalyticsBridge::class.java)
        val remoteConfigDeferred = container.getDeferred(RemoteConfigInterop::class.java)
        // The three executors are looked up by keys kept on the registrar; the first two back
        // CrashWorkers, and the third only runs the logging continuation on the settings load.
        val backgroundExecutor = container.get(registrar.a) as ExecutorService
        val blockingExecutor = container.get(registrar.b) as ExecutorService
        val lightweightExecutor = container.get(registrar.c) as ExecutorService
        val context: Context = app.applicationContext
        val packageName: String = context.packageName
        val workers = CrashWorkers(backgroundExecutor, blockingExecutor)
        val store = CrashStore(context)
        val arbiter = CollectionArbiter(app)
        val idManager = DeviceIdManager(context, packageName, installations, arbiter)
        val nativeProxy = NativeComponentProxy(nativeDeferred)
        val analyticsProxy = f_2(analyticsDeferred)
        val sessionSubscriber = SessionSubscriber(arbiter, store)
        val subscriberName = SessionSubscriberName.CRASHLYTICS
        val dependency = SessionDependencies.getDependency(subscriberName)
        // The session dependency for this subscriber name is filled at most once: an existing
        // subscriber is kept, and only a first registration stores this one and releases the
        // dependency's lock.
        if (dependency.subscriber != null) {
          subscriberName.toString()
        } else {
          dependency.subscriber = sessionSubscriber
          subscriberName.toString()
          dependency.lock.unlock(null)
        }
        val remoteConfigProxy = RemoteConfigProxy(remoteConfigDeferred)
        val breadcrumbSource = AnalyticsHook(analyticsProxy)
        val analyticsListener = AnalyticsHook(analyticsProxy)
        val core = CrashCore(
          app, idManager, nativeProxy, arbiter, breadcrumbSource, analyticsListener, store, sessionSubscriber,
          remoteConfigProxy, workers
        )
        val coreWorkers = core.workers
        val applicationId: String = app.options.applicationId
        // The current resource name is tried first and the legacy build_id name only when the
        // first lookup returns 0, which the code treats as missing.
        var mappingResId = CommonUtils.getResourceId(context, "com.google.firebase.crashlytics.mapping_file_id", "string")
        if (mappingResId == 0) {
          mappingResId = CommonUtils.getResourceId(context, "com.crashlytics.android.build_id", "string")
        }
        val mappingFileId: String? = if (mappingResId != 0) context.resources.getString(mappingResId) else null
        val buildIds = ArrayList<BuildIdInfo>()
        val libsResId = CommonUtils.getResourceId(context, "com.google.firebase.crashlytics.build_ids_lib", "array")
        val archsResId = CommonUtils.getResourceId(context, "com.google.firebase.crashlytics.build_ids_arch", "array")
        val idsResId = CommonUtils.getResourceId(context, "com.google.firebase.crashlytics.build_ids_build_id", "array")
        // Build-ID entries are built only when all three arrays resolve and have equal length; for
        // example lengths 2, 2 and 3 produce an empty list, and entry i pairs libs[i], archs[i]
        // and ids[i].
        if (libsResId != 0 && archsResId != 0 && idsResId != 0) {
          val libs = context.resources.getStringArray(libsResId)
          val archs = context.resources.getStringArray(archsResId)
          val ids = context.resources.getStringArray(idsResId)
          if (libs.size == ids.size && archs.size == ids.size) {
            for (i in ids.indices) {
              buildIds.add(BuildIdInfo(libs[i], archs[i], ids[i]))
            }
          } else {
            String.format("Lengths did not match: %d %d %d", libs.size, archs.size, ids.size)
            Log.isLoggable("FirebaseCrashlytics", 3)
          }
        } else {
          String.format("Could not find resources: %d %d %d", libsResId, archsResId, idsResId)
          Log.isLoggable("FirebaseCrashlytics", 3)
        }
        Log.isLoggable("FirebaseCrashlytics", 3)
        for (info in buildIds) {
          info.libraryName
          Log.isLoggable("FirebaseCrashlytics", 3)
        }
        val platformInfo = PlatformInfo(context)
        var crashlytics: FirebaseCrashlytics? = null
        run startup@{
          // If the package info cannot be read, the labelled return leaves crashlytics null, so
          // create returns null instead of throwing.
          val appData = try {
            AppData.create(context, idManager, applicationId, mappingFileId, buildIds, platformInfo)
          } catch (e: PackageManager.NameNotFoundException) {
            return@startup
          }
          Log.isLoggable("FirebaseCrashlytics", 2)
          SimpleStrategy(16)
          val versionName = appData.versionName
          val versionCode = appData.versionCode
          val installerPackage: String? = idManager.getInstallerPackageName()
          val timeSource = TimeSource(5)
          val settingsParser = SettingsHelper(1, timeSource)
          val settingsCache = SettingsHelper(store)
          val url = Strings.concat(
            "https://firebase-settings.crashlytics.com/spi/v2/platforms/android/gmp/",
            applicationId, "/settings"
          )
          val endpoint = SettingsEndpoint()
          // The null check is kept before the endpoint URL is assigned; the URL is the settings
          // path with applicationId inserted between its two fixed parts.
          if (url == null) {
            throw IllegalArgumentException("url must not be null.")
          }
          endpoint.url = url
          val forbiddenChars = Regex(DeviceIdManager.FORBIDDEN_CHARS)
          // Manufacturer, model and both OS version strings are stripped of every character
          // matched by FORBIDDEN_CHARS, and the device string is manufacturer and model joined by
          // a slash.
          val deviceModel = Build.MANUFACTURER.replace(forbiddenChars, "") + "/" + Build.MODEL.replace(forbiddenChars, "")
          val osBuildVersion = Build.VERSION.INCREMENTAL.replace(forbiddenChars, "")
          val osDisplayVersion = Build.VERSION.RELEASE.replace(forbiddenChars, "")
          // The mapping id is resolved again with the same two-name fallback as above, to become
          // the first part of the instance id.
          var idMappingResId = CommonUtils.getResourceId(context, "com.google.firebase.crashlytics.mapping_file_id", "string")
          if (idMappingResId == 0) {
            idMappingResId = CommonUtils.getResourceId(context, "com.crashlytics.android.build_id", "string")
          }
          val idParts = arrayOf(
            if (idMappingResId != 0) context.resources.getString(idMappingResId) else null,
            applicationId, versionCode, versionName
          )
          val normalizedParts = ArrayList<String>()
          // Null parts are skipped; the rest lose their hyphens and are lowercased with Locale.US
          // so the result does not depend on the device locale.
          for (i in 0 until 4) {
            val part = idParts[i]
            if (part != null) {
              normalizedParts.add(part.replace("-", "").lowercase(Locale.US))
            }
          }
          // Sorting makes the joined string independent of part order, e.g. parts "1-A" and "b"
          // become "1a" and "b" and join to "1ab".
          Collections.sort(normalizedParts)
          val builder = StringBuilder()
          for (part in normalizedParts) {
            builder.append(part)
          }
          val joinedParts = builder.toString()
          // When every part was null the joined string is empty and the instance id stays null
          // rather than being a hash of nothing.
          val instanceId: String? = if (joinedParts.length > 0) CommonUtils.hash(joinedParts) else null
          // The delivery mechanism id depends only on whether an installer package name was found.
          val deliveryId = DeliveryMechanisms.idFor(if (installerPackage != null) 4 else 1)
          val settingsRequest = SettingsRequest(
            applicationId, deviceModel, osBuildVersion, osDisplayVersion, idManager, instanceId, versionCode,
            versionName, deliveryId
          )
          val controller = SettingsController()
          val settingsReference = AtomicReference<Any?>()
          controller.settings = settingsReference
          val completionSource = TaskCompletionSource<Any?>()
          controller.settingsTask = AtomicReference(completionSource)
          controller.context = context
          controller.request = settingsRequest
          controller.clock = timeSource
          controller.parser = settingsParser
          controller.cache = settingsCache
          controller.endpoint = endpoint
          controller.arbiter = arbiter
          // Default settings are published before any cache or network read, so readers of the
          // reference never see it empty.
          settingsReference.set(DefaultSettings.create(timeSource))
          val taskReference = controller.settingsTask as AtomicReference<TaskCompletionSource<Any?>>
          val settingsHolder = controller.settings as AtomicReference<Any?>
          // Cached settings are trusted only when the instance identifier stored in shared
          // preferences equals the one just derived; a changed build or version gives a new hash
          // and skips this read.
          val sameInstance = (controller.context as Context).getSharedPreferences("com.google.firebase.crashlytics", 0)
            .getString("existing_instance_identifier", "") == (controller.request as SettingsRequest).instanceId
          val cachedSettings = if (sameInstance) controller.loadCachedSettings(1) else null
          val settingsLoad: Task<Any?>
          // A cache hit resolves the settings task at once and yields an already completed load,
          // so nothing waits on the collection tasks.
          if (cachedSettings != null) {
            settingsHolder.set(cachedSettings)
            taskReference.get().trySetResult(cachedSettings)
            settingsLoad = Tasks.forResult<Any?>(null)
          } else {
            // On a miss, a second cache read with argument 3 may still publish settings
            // immediately, but loading continues through the race below either way.
            val expiredSettings = controller.loadCachedSettings(3)
            if (expiredSettings != null) {
              settingsHolder.set(expiredSettings)
              taskReference.get().trySetResult(expiredSettings)
            }
            val settingsArbiter = controller.arbiter as CollectionArbiter
            val enabledTask = (settingsArbiter.enabledSource as TaskCompletionSource<*>).task
            // The explicit-source task is read under taskLock, the lock that guards that source's
            // task.
            val explicitTask = synchronized(settingsArbiter.taskLock) {
              (settingsArbiter.explicitSource as TaskCompletionSource<*>).task
            }
            // When the combined task succeeds, SettingsContinuation runs on the common worker with
            // the controller to carry the settings load forward.
            settingsLoad = TaskUtils.race(enabledTask, explicitTask)
              .onSuccessTask(workers.common, SettingsContinuation(controller, 12, workers))
          }
          // The continuation on the lightweight executor only passes the outcome to TaskLogger and
          // is not waited on.
          settingsLoad.continueWith(lightweightExecutor, TaskLogger(21))
          val coreStore = core.store
          val coreContext: Context? = core.context
          val requireBuildId: Boolean
          // RequireBuildId defaults to true when there is no context, no resources, or neither
          // resource form; a bool resource wins over a string one.
          if (coreContext != null) {
            val resources: Resources? = coreContext.resources
            if (resources != null) {
              val boolResId = CommonUtils.getResourceId(coreContext, "com.crashlytics.RequireBuildId", "bool")
              if (boolResId > 0) {
                requireBuildId = resources.getBoolean(boolResId)
              } else {
                val stringResId = CommonUtils.getResourceId(coreContext, "com.crashlytics.RequireBuildId", "string")
                requireBuildId = if (stringResId <= 0) {
                  true
                } else {
                  // parseBoolean accepts only "true" in any case, so a string value such as "yes"
                  // turns the requirement off.
                  java.lang.Boolean.parseBoolean(coreContext.getString(stringResId))
                }
              }
            } else {
              requireBuildId = true
            }
          } else {
            requireBuildId = true
          }
          val buildId = appData.buildId
          if (!requireBuildId) {
            Log.isLoggable("FirebaseCrashlytics", 2)
          } else if (TextUtils.isEmpty(buildId)) {
            // This throw sits outside the try below, so a missing build ID makes create fail
            // instead of returning null.
            throw IllegalStateException("The Crashlytics build ID is missing. This occurs when the Crashlytics Gradle plugin is missing from your app's build configuration. Please review the Firebase Crashlytics onboarding instructions at https://firebase.google.com/docs/crashlytics/get-started?platform=android#add-plugin")
          }
          val sessionId = SessionIdGenerator().value
          // Set when the rest of the startup has to run on the common worker instead of being awaited here.
          var finishInBackground = false
          try {
            // Both markers are created before the try's later steps, which read them through the
            // core.
            core.crashMarker = MarkerFile("crash_marker", 4, coreStore)
            core.initializationMarker = MarkerFile("initialization_marker", 4, coreStore)
            val userMetadata = CrashStore(sessionId, coreStore, coreWorkers)
            val logStore = LogStore(coreStore)
            val trimmer = MarkerFile(arrayOf<TrimmingStrategy>(SimpleStrategy(23)))
            val configProxy = core.remoteConfigProxy
            val rolloutsSubscriber = RolloutsSubscriber(userMetadata)
            (configProxy.deferred as Deferred<Any?>).whenAvailable(CallbackRouter(11, rolloutsSubscriber))
            val reportingCoordinator = CrashStore.createReportingCoordinator(
              core.context, core.idManager, core.store, appData, logStore, userMetadata, trimmer, controller,
              core.reportCounter, core.sessionSubscriber, core.workers
            )
            core.controller = CrashController(
              core.context, core.idManager, core.collectionArbiter, core.store, core.crashMarker, appData,
              userMetadata, logStore, reportingCoordinator, core.nativeComponent, core.analyticsEvents,
              core.sessionSubscriber, core.workers
            )
            val initializationMarker = core.initializationMarker
            val markerStore = initializationMarker.fileStore as CrashStore
            val markerName = initializationMarker.fileName as String
            // Whether the initialization marker exists is read before the crash check and handler
            // install, and later decides if startup finishes in the background.
            val markerExists = File(markerStore.filesDir as File, markerName).exists()
            val crashCheck = coreWorkers.common.executor.submit(CoreTask(0, core))
            // The crash check waits at most 3 seconds on the common executor; a timeout or any
            // other exception counts as no crash on the previous run.
            core.didCrashOnPreviousRun = try {
              val crashed = crashCheck.get(3L, TimeUnit.SECONDS) as Boolean?
              java.lang.Boolean.TRUE == crashed
            } catch (e: Exception) {
              false
            }
            val crashController = core.controller!!
            // The previous default handler is captured before it is replaced, so the new
            // CrashHandler receives it.
            val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            crashController.workers.common.submit(h_2(crashController, 1, sessionId))
            val crashCallback = CrashCallback(2, crashController)
            val nativeComponent = crashController.nativeComponent
            val uncaughtHandler = CrashHandler(crashCallback, controller, defaultHandler, nativeComponent)
            crashController.uncaughtHandler = uncaughtHandler
            Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler)
            // Startup moves to the background when there was no initialization marker, or when the
            // network-state permission is granted (0 is PERMISSION_GRANTED) and there is no active
            // network or it is not connected or connecting; otherwise it runs now with a bounded
            // wait.
            if (!markerExists) {
              finishInBackground = true
            } else if (coreContext!!.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0 &&
              ((coreContext.getSystemService("connectivity") as ConnectivityManager).activeNetworkInfo as NetworkInfo?)
                .let { it == null || !it.isConnectedOrConnecting }
            ) {
              finishInBackground = true
            } else {
              Log.isLoggable("FirebaseCrashlytics", 3)
              val startupTask = coreWorkers.common.executor.submit(CoreRunnable(core, controller, 1))
              Log.isLoggable("FirebaseCrashlytics", 3)
              try {
                // The wait is bounded at 3 seconds; a timeout or a failure inside the task is
                // ignored and startup carries on.
                startupTask.get(3L, TimeUnit.SECONDS)
              } catch (e: InterruptedException) {
                // The interrupt flag is restored so callers further up can still see the
                // interruption.
                Thread.currentThread().interrupt()
              } catch (e: ExecutionException) {
                // ignored
              } catch (e: TimeoutException) {
                // ignored
              }
            }
          } catch (e: Exception) {
            // Any failure during core setup drops the controller but still lets the instance below
            // be built.
            core.controller = null
          }
          // finishInBackground is set only at the end of the try, so a failure earlier in it never
          // queues background startup.
          if (finishInBackground) {
            Log.isLoggable("FirebaseCrashlytics", 3)
            // The background run uses mode 0 on the common worker and is not waited on.
            coreWorkers.common.submit(CoreRunnable(core, controller, 0))
          }
          crashlytics = FirebaseCrashlytics(core)
        }
        // Only elapsed time above 16 ms reaches this check; it does not change the returned value.
        if (System.currentTimeMillis() - startTime > 16L) {
          Log.isLoggable("FirebaseCrashlytics", 3)
        }
        return crashlytics
      }
    }
  }

  /**
   * Id 10 is a native-component proxy; every other id, including the 11 used during startup, is a
   * rollouts subscriber.
   */
  override fun handle(provider: Provider<Any?>) {
    when (id) {
      10 -> {
        val proxy = target as NativeComponentProxy
        Log.isLoggable("FirebaseCrashlytics", 3)
        // The provided native component is stored in the proxy's reference once the deferred
        // dependency becomes available.
        proxy.component.set(provider.get() as NativeComponent)
      }
      else -> {
        val subscriber = target as RolloutsSubscriber
        // The subscriber is added to the rollouts handler of the "firebase" namespace, and the
        // active configs are then fetched so it gets current values, not only later changes.
        val rolloutsHandler = (provider.get() as RemoteConfigRegistry).get("firebase").rolloutsHandler
        (rolloutsHandler.subscribers as MutableSet<Any?>).add(subscriber)
        val activeConfigs = (rolloutsHandler.configCache as ConfigCache).get()
        // TaskCallback runs on the handler's own executor once the active configs load, and the 7
        // is passed through to it.
        activeConfigs.addOnSuccessListener(
          rolloutsHandler.executor as Executor,
          TaskCallback(rolloutsHandler, activeConfigs, subscriber, 7)
        )
        Log.isLoggable("FirebaseCrashlytics", 3)
      }
    }
  }

  /**
   * The incoming result is ignored; each continuation yields an already completed task holding the
   * stored target.
   */
  override fun then(result: Any?): Task<Any?> {
    return Tasks.forResult(target)
  }

  /**
   * Id 8 hands the result to a SuccessHandler; every other id, such as the 9 chained from a non-OK
   * sign-in result, invokes a ResultHandler.
   */
  override fun onSuccess(result: Any?) {
    when (id) {
      8 -> (target as SuccessHandler).invoke(result)
      else -> (target as ResultHandler).invoke(result)
    }
  }
}
