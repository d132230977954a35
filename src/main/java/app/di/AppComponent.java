/*
 * Holds one provider field for each application-wide binding. The constructor gives every field a
 * SwitchingProvider carrying an id; singletons are wrapped in DoubleCheck, so the first get builds
 * and later gets return that instance, while sets, maps, screen contracts and fragment factories
 * are built anew on each get. SwitchingProvider.get switches on its id and reaches each dependency
 * through the component's other fields, so objects come into being lazily in whatever order they
 * are first asked for. Some fields alias another field's provider so one instance serves several
 * types, and the class also builds the retained and service child components, the widget updaters
 * and AppInfo.
 */
package app.di;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;


import app.cash.sqldelight.db.SqlDriver;
import app.cash.sqldelight.driver.android.AndroidSqliteDriver;
import androidx.work.WorkManager;

import java.util.Map;
import java.util.Set;

import app.analytics.AnalyticsTracker;
import app.board.ImageExporter;
import app.content.TempFileManager;
import app.imaging.ImageStore;
import com.quaranix.postit.persistence.export.ExportContentProvider;
import app.analytics.AnalyticsTracker2;
import app.analytics.Placeholder;
import app.animation.EventLogger;
import app.capture4.ToastSink;
import app.content.ActiveStateHolder;
import app.content.ActiveStateListener;
import app.content.EmojiInitializer;
import app.content.MemoryCacheHolder;
import app.json.AdapterKind;
import app.json.NullOnErrorFactory;
import app.lucid.LucidAuthConfig;
import app.lucid.PostItApplicationInjector;
import app.network2.AppInterceptor;
import app.network2.NetworkModule;
import app.network2.NetworkClient;
import app.persistence.Database;
import app.storage.BoardStore;
import app.storage.BoardUpdateListener;
import app.enhance.data.WidgetUpdater;
import app.storage.ResourceCleaner;
import app.remoteconfig.RemoteConfigRepository;
import app.telemetry.Logger2;
import app.telemetry.PerformanceTracer;
import appsupport.AppLocaleManager;
import com.quaranix.postit.app.AppStub;
import com.quaranix.postit.feature.lucid.api.DeleteLucidTokenWorker;
import com.quaranix.postit.feature.lucid.api.LucidApi;
import com.quaranix.postit.feature.lucid.api.LucidApiModule;
import com.quaranix.postit.feature.miro.api.DeleteMiroTokenWorker;
import com.quaranix.postit.feature.miro.api.MiroApi;
import com.quaranix.postit.feature.miro.api.MiroApiConfig;
import com.quaranix.postit.feature.miro.api.MiroApiImpl_Factory;
import com.quaranix.postit.feature.miro.api.MiroApiModule_Companion_ProvideMoshiFactory;
import com.quaranix.postit.feature.miro.api.MiroApiModule_Companion_ProvideRetrofitFactory;
import com.quaranix.postit.feature.miro.api.MiroRequestThrottle;
import com.quaranix.postit.feature.trello.api.DeleteTrelloTokenWorker;
import com.quaranix.postit.feature.trello.api.TrelloApi;
import com.quaranix.postit.feature.trello.api.TrelloApiConfig;
import com.quaranix.postit.feature.trello.api.TrelloApiImpl_Factory;
import com.quaranix.postit.feature.trello.api.TrelloApiModule_Companion_ProvideMoshiFactory;
import com.quaranix.postit.feature.trello.api.TrelloApiModule_Companion_ProvideRetrofitFactory;
import com.quaranix.postit.feature.trello.api.TrelloApiModule_Companion_ProvideTrelloApiTokenInterceptorFactory;
import com.quaranix.postit.persistence.work.GetCurrentLocationWorker;
import com.quaranix.postit.persistence.work.ReverseGeocoderWorker;
import com.quaranix.postit.persistence.work.UpdatePlacemarkWorker;
import com.quaranix.postit.persistence.database.DroppableAndroidSqliteDriver;
import com.quaranix.postit.persistence.accounts.AccountsModule_Companion_ProvideMoshiFactory;
import com.quaranix.postit.persistence.accounts.AccountsRepository;
import com.quaranix.postit.persistence.accounts.AccountsRepositoryImpl;
import com.quaranix.postit.persistence.accounts.AccountsRepositoryImpl_Factory;
import com.quaranix.postit.persistence.accounts.TrelloTokenMigration;
import imageloader.SecureImageLoaderHolder;
import com.quaranix.postit.persistence.settings.SettingsJsonAdapterFactory;
import com.quaranix.postit.persistence.settings.SettingsJsonAdapterFactory2;
import com.quaranix.postit.persistence.settings.SettingsRepository;
import com.quaranix.postit.persistence.settings.SettingsRepositoryImpl_Factory;
import com.squareup.moshi.Moshi;
import app.product.ProductRepository;
import com.quaranix.postit.feature.productlisting.ProductListingModule_Companion_ProvideMoshiFactory;
import com.quaranix.postit.feature.productlisting.ProductListingRepositoryImpl_Factory;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Provider;
import dagger.internal.SetBuilder;
import events.AnalyticsBroadcastReceiverInjector;
import info.AppInfo;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import worker.AppWorkerFactory;
import flags.FeatureFlagsRepository;
import app.whatsnew.WhatsNewScreen;
import app.navigation.SurveysContract;
import com.quaranix.postit.feature.surveys.SurveysContractImpl_Factory;
import com.quaranix.postit.feature.surveys.SurveysModule_Companion_ProvideMoshiFactory;
import com.quaranix.postit.feature.surveys.SurveysRepository;
import com.quaranix.postit.feature.surveys.SurveysRepositoryImpl;
import com.quaranix.postit.feature.surveys.SurveysRepositoryImpl_Factory;
import overrides.FeatureFlagOverrides;

/**
 * The singleton (application-wide) dependency component, written by hand in the form Dagger
 * generates: one provider field a binding, each built by a {@link SwitchingProvider} with the
 * binding's id; singletons are wrapped by DoubleCheck. The application builds it through its
 * ApplicationComponentManager, broadcast receivers reach it through BroadcastReceiverComponentManager,
 * and the activity, fragment, view model and service components hold it as their singletonComponent.
 */
public final class AppComponent implements GeneratedComponent, PostItApplicationInjector,
        AnalyticsBroadcastReceiverInjector, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        ExportContentProvider.ProviderEntryPoint,
        dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint {

    /**
     * Source of applicationContext(), which every case that needs a Context calls again rather
     * than reading a stored Context.
     */
    public final ApplicationContextModule applicationContextModule;
    /**
     * Points at this object, so code that reads a component's singletonComponent field reaches the
     * same bindings here.
     */
    public final AppComponent singletonComponent = this;

    /**
     * Case 0's scope is cached, so every binding that takes a CoroutineScope shares one
     * SupervisorJob on the default dispatcher.
     */
    public final Provider<CoroutineScope> applicationScopeProvider;
    /**
     * Typed as Object: the application and the screens' injectors cast it to the interface they
     * use (callbacks, locale helper).
     */
    public final Provider<Object> localeHelperProvider;
    public final Provider<RemoteConfigRepository> remoteConfigRepositoryProvider;
    /**
     * Cached; secondaryProvider is this same provider object, and the initializer set, the
     * analytics tracker, the HTTP client and the API clients all share the one NetworkClient.
     */
    public final Provider<NetworkClient> networkClientProvider;
    /**
     * Rebuilt by case 2 on each get, so each get yields a new set holding a new AppInitializer.
     */
    public final Provider<Set<EmojiInitializer>> initializablesProvider;
    public final Provider<MemoryCacheHolder> memoryCacheHolderProvider;
    /**
     * One element: the same cached MemoryCacheHolder that memoryCacheHolderProvider gives, so
     * trimming acts on the holder the bitmap loader uses.
     */
    public final Provider<Set<MemoryCacheHolder>> memoryTrimmablesProvider;
    public final Provider<ActiveStateHolder> activeStateHolderProvider;
    public final Provider<Set<ActiveStateListener>> applicationStateListenersProvider;
    /**
     * AppInfo is read from the package manager once, by case 5, and then cached for every binding
     * that takes it.
     */
    public final Provider<AppInfo> appInfoProvider;
    /** The Moshi that reads and writes the settings file (qualified @SettingsSpecific). */
    public final Provider<Moshi> settingsMoshiProvider;
    /** The app's plain Moshi (no qualifier): generated adapters are found by class name. */
    public final Provider<Moshi> moshiProvider;
    /** The product store's catalogue, read from remote config with its own Moshi. */
    public final Provider<Moshi> productListingMoshiProvider;
    /**
     * Case 94 hands the product repository its Moshi only as a lazy value, so
     * productListingMoshiProvider's builder runs at first use, not when the repository is made.
     */
    public final Provider<ProductRepository> productRepositoryProvider;
    public final Provider<SettingsRepository> settingsRepositoryProvider;
    public final Provider<Logger2> crashReportingSpecificationProvider;
    public final Provider<PerformanceTracer> performanceTrackerSpecificationProvider;
    public final Provider<AnalyticsTracker> analyticsProvider;
    public final Provider<AnalyticsTracker2> analyticsImplementationProvider;
    /** Shows each analytics event as a toast while the debug setting for it is on. */
    public final Provider<EventLogger> analyticsToasterProvider;
    /** Resolved by the application in the background after start, so its work begins early. */
    public final Provider<Object> secondaryProvider;
    /**
     * Made with the component itself, not through a provider, so it exists from construction on.
     */
    public final AppStub appStub = new AppStub();
    /**
     * Case 30's two interceptors; the set is made anew on each get, but okHttpClientProvider reads
     * it only once, when it builds its one cached client.
     */
    public final Provider<Set<AppInterceptor>> appInterceptorsProvider;
    /**
     * The one client behind the Trello and Miro Retrofits, the image loader, the OCR client, the
     * identity and cloud sync clients and LucidApi, so all of their requests pass through the
     * interceptor set.
     */
    public final Provider<OkHttpClient> okHttpClientProvider;
    public final Provider<Moshi> trelloMoshiProvider;
    public final Provider<Retrofit> trelloRetrofitProvider;
    public final Provider<TrelloApi> trelloApiProvider;
    public final Provider<Moshi> miroMoshiProvider;
    public final Provider<Retrofit> miroRetrofitProvider;
    public final Provider<MiroRequestThrottle> miroRequestThrottleProvider;
    public final Provider<MiroApi> miroApiProvider;
    public final Provider<LucidApi> lucidApiProvider;
    /** The driver of the "post-it" database file, opened on first use. */
    public final Provider<SqlDriver> sqlDriverProvider;
    public final Provider<Database> databaseProvider;
    /** The worker factory's entries: a worker's class name to the key of the case that builds it. */
    public final Provider<Map<String, javax.inject.Provider<ProviderKey>>> workerProvidersProvider;
    /**
     * Cached, so case 40's worker map is built once, for this one factory.
     */
    public final Provider<AppWorkerFactory> workerFactoryProvider;
    /**
     * Cached WorkManager; several cases take this provider or a lazy over it, so building them
     * does not yet touch WorkManager.
     */
    public final Provider<WorkManager> workManagerProvider;
    /** The Moshi that reads and writes the accounts file (qualified @AccountsSpecific). */
    public final Provider<Moshi> accountsMoshiProvider;
    /** The image loader of the screens that show the account's avatar (over the app's OkHttp client). */
    public final Provider<coil.ImageLoader> imageLoaderProvider;
    public final Provider<AccountsRepositoryImpl> accountsRepositoryImplProvider;
    /**
     * The same provider object as accountsRepositoryImplProvider, cast to the interface, so both
     * names yield one AccountsRepositoryImpl.
     */
    public final Provider<AccountsRepository> accountsRepositoryProvider;
    /** The queue that runs the database operations one after another (NoteRepository's operationsQueue). */
    public final Provider<BoardStore> boardStoreProvider;
    /**
     * Case 84 builds this set anew on each get; BoardStore holds it through a DoubleCheck lazy,
     * which builds it once at first use and keeps that set.
     */
    public final Provider<Set<BoardUpdateListener>> boardUpdateListenersProvider;
    public final Provider<app.archive.importer.BoardImporter> welcomeBoardImporterProvider;
    /**
     * A one-element set around the cached NoteWidgetUpdater, rebuilt on each get.
     */
    public final Provider<Set<WidgetUpdater>> noteListenersProvider;
    /** The one board repository (BoardRepository) and the image repository it hands its tasks. */
    public final Provider<app.sync.NoteRepository> noteRepositoryProvider;
    /**
     * The note repository's provider under another type, so asking for a SyncController gives the
     * same cached NoteRepository.
     */
    public final Provider<app.sync.SyncController> syncControllerProvider;
    public final Provider<app.sync.WelcomeBoardInitializer> welcomeBoardInitializerProvider;
    public final Provider<app.sync.ImageRepository> imageRepositoryProvider;
    public final Provider<app.sync.ImageLoader> bitmapLoaderProvider;
    /**
     * Typed as the persistence BoardRenderer, while case 124 builds app.sync.BoardRenderer; the
     * exporters cast the value back to the class really built.
     */
    public final Provider<com.quaranix.postit.persistence.BoardRenderer> boardRendererProvider;
    public final Provider<app.content.Typefaces> typefacesProvider;
    /** Cloud board sync: the work it enqueues (BoardSynchronizerWorker) talks to the server through the client. */
    public final Provider<app.tormera.TormeRaManager> boardSynchronizerRepositoryProvider;
    public final Provider<app.cloudsync.CloudSyncApiClient> cloudSyncApiClientProvider;
    /** The library's board operations (delete, duplicate, combine), signed-in changes through the cloud sync. */
    public final Provider<app.library.BoardOperations> boardOperationsProvider;
    /** What the queue asks for a sync through after a task that is ready for one. */
    public final Provider<ResourceCleaner> syncRequestProvider;
    /** The files of capture, note and OCR debug images. */
    public final Provider<ImageStore> imageStoreProvider;
    public final Provider<ImageExporter> imageExporterProvider;
    /** Files made for sharing, in the cache's temp directory. */
    public final Provider<TempFileManager> tempFileManagerProvider;
    /**
     * Case 341's cleaner, a different type from the app.storage ResourceCleaner that
     * syncRequestProvider gives.
     */
    public final Provider<app.sync.ResourceCleaner> resourceCleanerProvider;
    /**
     * The board exporters of ExportContentProvider, one a format; each is built only when its
     * format is asked for.
     */
    public final Provider<Object> postItArchiveBoardExporterProvider;
    public final Provider<Object> zipBoardExporterProvider;
    public final Provider<Object> excelBoardExporterProvider;
    public final Provider<Object> powerPointBoardExporterProvider;
    public final Provider<Object> pdfBoardExporterProvider;
    public final Provider<Object> imageBoardExporterProvider;
    public final Provider<Object> ocrRequestsExporterProvider;
    public final Provider<Object> textBoardExporterProvider;
    public final Provider<app.trello.export2.ExportFlowCache> trelloExportFlowCacheProvider;
    /** The Miro export: export progress flows by export id, and the scheduler that revokes unused tokens. */
    public final Provider<app.export2.ProgressFlowRegistry> miroExportFlowsProvider;
    public final Provider<com.quaranix.postit.feature.miro.api.MiroTokenCleanupScheduler> miroTokenDeleterProvider;
    public final Provider<com.quaranix.postit.feature.trello.api.TrelloTokenDeleter> trelloTokenDeleterProvider;
    public final Provider<boards.BoardExporter> lucidExportFlowsProvider;
    public final Provider<app.imagecache.LucidAuthContract> lucidAuthContractProvider;
    public final Provider<app.integration.miro.MiroAuthContract> miroAuthContractProvider;
    public final Provider<auth.TrelloAuthenticationContract> trelloAuthenticationContractProvider;
    public final Provider<app.lucid.LucidTokenDeleter> lucidTokenDeleterProvider;
    /** The Trello export screen that the export screen opens. */
    public final Provider<app.trello.TrelloExportContract> trelloExportContractProvider;
    public final Provider<app.imagecache.LucidExportFragmentFactory> lucidExportFragmentFactoryProvider;
    public final Provider<app.integration.miro.MiroExportFragmentFactory> miroExportFragmentFactoryProvider;
    /** The S Pen (the note editor takes a session of it on Samsung devices). */
    public final Provider<app.core.feature.input.peripheral.PeripheralManager> penManagerProvider;
    public final Provider<FeatureFlagOverrides> featureFlagOverridesProvider;
    public final Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider;
    public final Provider<WhatsNewScreen> whatsNewScreenProvider;
    /** In-app surveys: the survey list from remote config, with its own Moshi, and the prompt results. */
    public final Provider<Moshi> surveysMoshiProvider;
    public final Provider<SurveysRepositoryImpl> surveysRepositoryImplProvider;
    public final Provider<SurveysRepository> surveysRepositoryProvider;
    public final Provider<SurveysContract> surveysContractProvider;
    /**
     * A third name for noteRepositoryProvider, like syncControllerProvider, so it gives the same
     * cached instance.
     */
    public final Provider<app.sync.BoardRepository> boardRepositoryProvider;
    /** Home-screen widgets: their settings file, read with its own Moshi. */
    public final Provider<Moshi> widgetSettingsMoshiProvider;
    public final Provider<com.quaranix.postit.feature.widget.common.WidgetSettingsRepository> widgetSettingsRepositoryProvider;
    public final Provider<app.notewidget.NoteWidgetUpdater> noteWidgetUpdaterProvider;
    public final Provider<app.notewidget.NoteWidgetDependencies> noteWidgetDependenciesProvider;
    /** The cloud-sync conflict dialog that the library opens for a board in conflict. */
    public final Provider<cloudsync.conflict.ConflictResolutionFragmentFactory> conflictResolutionFragmentFactoryProvider;
    /** The capture preview's model: imports and detection. */
    public final Provider<app.capture4.CapturePreviewModelImpl> capturePreviewModelProvider;
    public final Provider<app.identity.IdentityLinker> identityLinkerProvider;
    /** Screens the main settings list opens. */
    public final Provider<app.settings.about.AboutSettingsScreen> aboutSettingsScreenProvider;
    public final Provider<app.settings.theme.ThemeSettingsNavigator> themeSettingsNavigatorProvider;
    public final Provider<app.settings.camera.CameraOptionsFragmentAdapter> cameraOptionsFragmentAdapterProvider;
    public final Provider<app.debugmenu.CaptureHintsSettingsContract> captureHintsSettingsContractProvider;
    public final Provider<app.navigation.ContactContract> contactContractProvider;
    /** The FAQ in a Custom Tab, opened from the main settings and the how-OCR-works screen. */
    public final Provider<faq.FaqContract> faqContractProvider;
    /** The identity server's sign-in, from the developer menu, the account intro and the library. */
    public final Provider<app.identity2.IdentityAuthContract> identityAuthContractProvider;
    /** The identity server's client: the sign-in's token exchange, on the server the setting names. */
    public final Provider<app.net.auth.ApiClient> apiClientProvider;
    /** The sync options screen the main settings' sync row opens when signed in. */
    public final Provider<settings.syncoptions.SyncOptionsFragmentFactory> syncOptionsFragmentFactoryProvider;
    /** The OCR settings screen the main settings' OCR row opens. */
    public final Provider<lanvalia.LanvaLiaFragmentFactory> lanvaLiaFragmentFactoryProvider;
    /** The cloud-sync intro the main settings' sync row opens when signed out. */
    public final Provider<sync.intro.CloudSyncIntroFragmentFactory> cloudSyncIntroFragmentFactoryProvider;
    /** The main settings' profile (237) and linked-services (238) screens. */
    public final Provider<app.fragment.FragmentFactory<Object, Object>> userProfileFragmentFactoryProvider;
    /** The profile's password (241) and account deletion (242) screens. */
    public final Provider<editpassword.EditPasswordScreen> editPasswordScreenProvider;
    public final Provider<app.fragment.FragmentFactory<Object, Object>> accountDeleteFragmentFactoryProvider;
    /** The account intro popup the library shows (243). */
    public final Provider<app.settings.accountintro.AccountIntroScreen> accountIntroScreenProvider;
    public final Provider<app.fragment.FragmentFactory<Object, Object>> galbeVelFragmentFactoryProvider;
    /** The developer menu, which the main settings list in engineering mode. */
    public final Provider<app.debugmenu.DeveloperSettingsContract> developerSettingsContractProvider;
    /**
     * Not cached: each get builds an AppEnvironment from the cached ApiClient's config.
     */
    public final Provider<environment.AppEnvironment> appEnvironmentProvider;
    public final Provider<app.di.AppIntents> appIntentsProvider;
    public final Provider<app.shortcuts.AppShortcuts> appShortcutsProvider;
    public final Provider<app.navigation.ShortcutNavigator> shortcutNavigatorProvider;
    /** Opens the product store from the library. */
    public final Provider<app.fragment.FragmentFactory<Object, ?>> productListingContractProvider;
    /** Opens the main settings from the library. */
    public final Provider<app.fragment.FragmentFactory<Object, Object>> mainSettingsContractProvider;
    /** The export screen (share) the library opens with the selected boards. */
    public final Provider<app.export3.ExportBoardFragmentFactory> exportContractProvider;
    public final Provider<app.captures.CapturesFragmentFactory> capturesFragmentFactoryProvider;
    public final Provider<app.capture.detail.CaptureDetailsFragmentFactory> captureDetailsFragmentFactoryProvider;
    /** The OCR engine: packs notes into sheets, sends them to the cloud OCR endpoint, stores the text. */
    public final Provider<app.notes.OcrService> ocrServiceProvider;
    /** The client of the cloud OCR endpoint (its address is the setting OcrClient.BASE_URL_PROPERTY). */
    public final Provider<app.renderer.OcrClient> ocrClientProvider;
    /** The sprite sheet the OCR engine packs notes into (one shared bitmap). */
    public final Provider<app.notes.SpriteSheetBuilder> spriteSheetBuilderProvider;
    /** The OCR error dialogs that the board, note details and export screens show. */
    public final Provider<ocr.screens.OcrErrorDialogScreen> ocrErrorDialogScreenProvider;
    /** The OCR onboarding screen (note details, capture preview and developer settings open it). */
    public final Provider<ocr.screens.OcrOnboardingScreen> ocrOnboardingScreenProvider;
    /** The how-OCR-works screen, as an activity or a fragment. */
    public final Provider<ocr.screens.HowOcrWorksActivityScreen> howOcrWorksActivityScreenProvider;
    /** The OCR approval dialog (asks before notes are first sent for OCR). */
    public final Provider<ocr.screens.OcrApprovalScreen> ocrApprovalScreenProvider;
    /** The note details screen, the navigator's destination 3. */
    public final Provider<notedetails.NoteDetailsNavigationTarget> noteDetailsNavigationTargetProvider;
    /** Note details' report-a-problem screen. */
    public final Provider<app.notedetails.debuginfo.DebugInfoFragmentFactory> debugInfoFragmentFactoryProvider;
    /** The system share sheet for notes and boards. */
    public final Provider<app.board.ShareIntentContract> shareIntentContractProvider;
    /** Files named by uuid, as note details gives them to its debug info. */
    public final Provider<app.content.UuidFileResolver> uuidFileResolverProvider;

    /**
     * Assignment order matters only for the aliases: a line such as syncControllerProvider =
     * noteRepositoryProvider copies the field's current value, so it must follow the line that
     * sets the field it copies or it would copy null. No provider is called here; each
     * SwitchingProvider only stores the component and its id until its first get.
     */
    @SuppressWarnings("unchecked")
    public AppComponent(ApplicationContextModule applicationContextModule) {
        this.applicationContextModule = applicationContextModule;
        // DoubleCheck.provider builds on the first get under a lock and returns that instance
        // afterwards; a bare SwitchingProvider, as for the sets, builds anew on every get.
        this.applicationScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(this, 0));
        this.localeHelperProvider = DoubleCheck.provider(new SwitchingProvider<Object>(this, 1));
        // Multibound sets are built anew on each get, as Dagger does; their elements are singletons.
        this.initializablesProvider = new SwitchingProvider<Set<EmojiInitializer>>(this, 2);
        this.activeStateHolderProvider = DoubleCheck.provider(new SwitchingProvider<ActiveStateHolder>(this, 3));
        this.applicationStateListenersProvider = new SwitchingProvider<Set<ActiveStateListener>>(this, 4);
        this.appInfoProvider = DoubleCheck.provider(new SwitchingProvider<AppInfo>(this, 5));
        this.crashReportingSpecificationProvider = DoubleCheck.provider(new SwitchingProvider<Logger2>(this, 6));
        this.performanceTrackerSpecificationProvider = DoubleCheck.provider(new SwitchingProvider<PerformanceTracer>(this, 7));
        // Ids need not follow the order of assignment or be contiguous: each field only carries
        // the id that its case in SwitchingProvider.get answers to.
        this.remoteConfigRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<RemoteConfigRepository>(this, 10));
        this.networkClientProvider = DoubleCheck.provider(new SwitchingProvider<NetworkClient>(this, 11));
        this.memoryCacheHolderProvider = DoubleCheck.provider(new SwitchingProvider<MemoryCacheHolder>(this, 12));
        this.memoryTrimmablesProvider = new SwitchingProvider<Set<MemoryCacheHolder>>(this, 13);
        this.settingsMoshiProvider = DoubleCheck.provider(new SwitchingProvider<Moshi>(this, 8));
        this.moshiProvider = DoubleCheck.provider(new SwitchingProvider<Moshi>(this, 60));
        this.productListingMoshiProvider = DoubleCheck.provider(new SwitchingProvider<Moshi>(this, 93));
        this.productRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ProductRepository>(this, 94));
        this.settingsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SettingsRepository>(this, 9));
        this.appInterceptorsProvider = new SwitchingProvider<Set<AppInterceptor>>(this, 30);
        this.okHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(this, 31));
        this.trelloMoshiProvider = DoubleCheck.provider(new SwitchingProvider<Moshi>(this, 32));
        this.trelloRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(this, 33));
        this.trelloApiProvider = DoubleCheck.provider(new SwitchingProvider<TrelloApi>(this, 34));
        this.miroMoshiProvider = DoubleCheck.provider(new SwitchingProvider<Moshi>(this, 35));
        this.miroRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(this, 36));
        this.miroRequestThrottleProvider = DoubleCheck.provider(new SwitchingProvider<MiroRequestThrottle>(this, 37));
        this.miroApiProvider = DoubleCheck.provider(new SwitchingProvider<MiroApi>(this, 38));
        this.lucidApiProvider = DoubleCheck.provider(new SwitchingProvider<LucidApi>(this, 39));
        this.sqlDriverProvider = DoubleCheck.provider(new SwitchingProvider<SqlDriver>(this, 14));
        this.databaseProvider = DoubleCheck.provider(new SwitchingProvider<Database>(this, 15));
        // Rebuilt on each get, but case 41 reads it once for the cached AppWorkerFactory, so in
        // practice the map is built once.
        this.workerProvidersProvider = new SwitchingProvider<Map<String, javax.inject.Provider<ProviderKey>>>(this, 40);
        this.workerFactoryProvider = DoubleCheck.provider(new SwitchingProvider<AppWorkerFactory>(this, 41));
        this.workManagerProvider = DoubleCheck.provider(new SwitchingProvider<WorkManager>(this, 42));
        this.accountsMoshiProvider = DoubleCheck.provider(new SwitchingProvider<Moshi>(this, 80));
        this.imageLoaderProvider = DoubleCheck.provider(new SwitchingProvider<coil.ImageLoader>(this, 81));
        this.accountsRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<AccountsRepositoryImpl>(this, 82));
        // An unchecked cast through Provider<?> lets the interface field share the
        // implementation's DoubleCheck, so both names give one AccountsRepositoryImpl.
        this.accountsRepositoryProvider = (Provider<AccountsRepository>) (Provider<?>) accountsRepositoryImplProvider;
        this.boardUpdateListenersProvider = new SwitchingProvider<Set<BoardUpdateListener>>(this, 84);
        this.welcomeBoardImporterProvider = DoubleCheck.provider(new SwitchingProvider<app.archive.importer.BoardImporter>(this, 110));
        this.noteListenersProvider = new SwitchingProvider<Set<WidgetUpdater>>(this, 85);
        this.syncRequestProvider = DoubleCheck.provider(new SwitchingProvider<ResourceCleaner>(this, 86));
        this.boardStoreProvider = DoubleCheck.provider(new SwitchingProvider<BoardStore>(this, 83));
        this.noteRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<app.sync.NoteRepository>(this, 120));
        // Set after noteRepositoryProvider, so it copies the filled field; both fields then give
        // the one NoteRepository.
        this.syncControllerProvider = (Provider<app.sync.SyncController>) (Provider<?>) noteRepositoryProvider;
        this.welcomeBoardInitializerProvider = DoubleCheck.provider(new SwitchingProvider<app.sync.WelcomeBoardInitializer>(this, 121));
        this.imageRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<app.sync.ImageRepository>(this, 122));
        this.bitmapLoaderProvider = DoubleCheck.provider(new SwitchingProvider<app.sync.ImageLoader>(this, 123));
        this.boardRendererProvider = DoubleCheck.provider(new SwitchingProvider<com.quaranix.postit.persistence.BoardRenderer>(this, 124));
        this.typefacesProvider = DoubleCheck.provider(new SwitchingProvider<app.content.Typefaces>(this, 125));
        this.boardSynchronizerRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<app.tormera.TormeRaManager>(this, 134));
        this.cloudSyncApiClientProvider = DoubleCheck.provider(new SwitchingProvider<app.cloudsync.CloudSyncApiClient>(this, 135));
        this.boardOperationsProvider = DoubleCheck.provider(new SwitchingProvider<app.library.BoardOperations>(this, 150));
        this.analyticsImplementationProvider = DoubleCheck.provider(new SwitchingProvider<AnalyticsTracker2>(this, 71));
        this.analyticsProvider = DoubleCheck.provider(new SwitchingProvider<AnalyticsTracker>(this, 70));
        this.analyticsToasterProvider = DoubleCheck.provider(new SwitchingProvider<EventLogger>(this, 43));
        this.imageStoreProvider = DoubleCheck.provider(new SwitchingProvider<ImageStore>(this, 50));
        this.imageExporterProvider = DoubleCheck.provider(new SwitchingProvider<ImageExporter>(this, 51));
        this.tempFileManagerProvider = DoubleCheck.provider(new SwitchingProvider<TempFileManager>(this, 52));
        // No DoubleCheck for the exporters: every get builds a new exporter with the cached
        // singletons it needs.
        this.postItArchiveBoardExporterProvider = new SwitchingProvider<Object>(this, 53);
        this.zipBoardExporterProvider = new SwitchingProvider<Object>(this, 54);
        this.excelBoardExporterProvider = new SwitchingProvider<Object>(this, 55);
        this.powerPointBoardExporterProvider = new SwitchingProvider<Object>(this, 56);
        this.pdfBoardExporterProvider = new SwitchingProvider<Object>(this, 57);
        this.imageBoardExporterProvider = new SwitchingProvider<Object>(this, 58);
        this.ocrRequestsExporterProvider = new SwitchingProvider<Object>(this, 59);
        this.textBoardExporterProvider = new SwitchingProvider<Object>(this, 99);
        this.trelloExportFlowCacheProvider = DoubleCheck.provider(new SwitchingProvider<app.trello.export2.ExportFlowCache>(this, 160));
        this.miroExportFlowsProvider = DoubleCheck.provider(new SwitchingProvider<app.export2.ProgressFlowRegistry>(this, 210));
        // Token deleters and auth contracts here are not cached: each get builds a new one around
        // cached dependencies.
        this.miroTokenDeleterProvider = new SwitchingProvider<com.quaranix.postit.feature.miro.api.MiroTokenCleanupScheduler>(this, 211);
        this.trelloTokenDeleterProvider = new SwitchingProvider<com.quaranix.postit.feature.trello.api.TrelloTokenDeleter>(this, 254);
        this.lucidExportFlowsProvider = DoubleCheck.provider(new SwitchingProvider<boards.BoardExporter>(this, 255));
        this.lucidAuthContractProvider = new SwitchingProvider<app.imagecache.LucidAuthContract>(this, 256);
        this.miroAuthContractProvider = new SwitchingProvider<app.integration.miro.MiroAuthContract>(this, 257);
        this.trelloAuthenticationContractProvider = new SwitchingProvider<auth.TrelloAuthenticationContract>(this, 258);
        this.lucidTokenDeleterProvider = new SwitchingProvider<app.lucid.LucidTokenDeleter>(this, 259);
        this.trelloExportContractProvider = new SwitchingProvider<app.trello.TrelloExportContract>(this, 405);
        this.lucidExportFragmentFactoryProvider = new SwitchingProvider<app.imagecache.LucidExportFragmentFactory>(this, 413);
        this.miroExportFragmentFactoryProvider = new SwitchingProvider<app.integration.miro.MiroExportFragmentFactory>(this, 406);
        // Cached, so one PeripheralManager serves every session asked of it.
        this.penManagerProvider = DoubleCheck.provider(new SwitchingProvider<app.core.feature.input.peripheral.PeripheralManager>(this, 220));
        this.featureFlagOverridesProvider = DoubleCheck.provider(new SwitchingProvider<FeatureFlagOverrides>(this, 90));
        this.featureFlagsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FeatureFlagsRepository>(this, 91));
        this.whatsNewScreenProvider = new SwitchingProvider<WhatsNewScreen>(this, 100);
        this.surveysMoshiProvider = DoubleCheck.provider(new SwitchingProvider<Moshi>(this, 170));
        this.surveysRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<SurveysRepositoryImpl>(this, 171));
        // Shares surveysRepositoryImplProvider's DoubleCheck, so the repository and its interface
        // name give one instance.
        this.surveysRepositoryProvider = (Provider<SurveysRepository>) (Provider<?>) surveysRepositoryImplProvider;
        this.surveysContractProvider = new SwitchingProvider<SurveysContract>(this, 172);
        // Aliases noteRepositoryProvider, so BoardRepository, SyncController and NoteRepository
        // all resolve to the same object.
        this.boardRepositoryProvider = (Provider<app.sync.BoardRepository>) (Provider<?>) noteRepositoryProvider;
        this.widgetSettingsMoshiProvider = DoubleCheck.provider(new SwitchingProvider<Moshi>(this, 186));
        this.widgetSettingsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<com.quaranix.postit.feature.widget.common.WidgetSettingsRepository>(this, 187));
        this.noteWidgetUpdaterProvider = DoubleCheck.provider(new SwitchingProvider<app.notewidget.NoteWidgetUpdater>(this, 188));
        this.noteWidgetDependenciesProvider = DoubleCheck.provider(new SwitchingProvider<app.notewidget.NoteWidgetDependencies>(this, 360));
        this.conflictResolutionFragmentFactoryProvider = new SwitchingProvider<cloudsync.conflict.ConflictResolutionFragmentFactory>(this, 262);
        this.appIntentsProvider = DoubleCheck.provider(new SwitchingProvider<app.di.AppIntents>(this, 141));
        this.appShortcutsProvider = DoubleCheck.provider(new SwitchingProvider<app.shortcuts.AppShortcuts>(this, 142));
        this.shortcutNavigatorProvider = DoubleCheck.provider(new SwitchingProvider<app.navigation.ShortcutNavigator>(this, 212));
        this.productListingContractProvider = new SwitchingProvider<app.fragment.FragmentFactory<Object, ?>>(this, 173);
        this.mainSettingsContractProvider = new SwitchingProvider<app.fragment.FragmentFactory<Object, Object>>(this, 213);
        this.exportContractProvider = new SwitchingProvider<app.export3.ExportBoardFragmentFactory>(this, 310);
        this.capturesFragmentFactoryProvider = new SwitchingProvider<app.captures.CapturesFragmentFactory>(this, 295);
        this.captureDetailsFragmentFactoryProvider = new SwitchingProvider<app.capture.detail.CaptureDetailsFragmentFactory>(this, 296);
        this.ocrServiceProvider = DoubleCheck.provider(new SwitchingProvider<app.notes.OcrService>(this, 174));
        this.ocrClientProvider = DoubleCheck.provider(new SwitchingProvider<app.renderer.OcrClient>(this, 175));
        this.spriteSheetBuilderProvider = DoubleCheck.provider(new SwitchingProvider<app.notes.SpriteSheetBuilder>(this, 176));
        this.ocrErrorDialogScreenProvider = new SwitchingProvider<ocr.screens.OcrErrorDialogScreen>(this, 177);
        this.ocrOnboardingScreenProvider = new SwitchingProvider<ocr.screens.OcrOnboardingScreen>(this, 136);
        this.howOcrWorksActivityScreenProvider = new SwitchingProvider<ocr.screens.HowOcrWorksActivityScreen>(this, 137);
        this.ocrApprovalScreenProvider = new SwitchingProvider<ocr.screens.OcrApprovalScreen>(this, 139);
        this.noteDetailsNavigationTargetProvider = new SwitchingProvider<notedetails.NoteDetailsNavigationTarget>(this, 228);
        this.debugInfoFragmentFactoryProvider = new SwitchingProvider<app.notedetails.debuginfo.DebugInfoFragmentFactory>(this, 229);
        this.shareIntentContractProvider = new SwitchingProvider<app.board.ShareIntentContract>(this, 230);
        this.capturePreviewModelProvider = new SwitchingProvider<app.capture4.CapturePreviewModelImpl>(this, 185);
        this.identityLinkerProvider = new SwitchingProvider<app.identity.IdentityLinker>(this, 179);
        this.aboutSettingsScreenProvider = new SwitchingProvider<app.settings.about.AboutSettingsScreen>(this, 190);
        this.themeSettingsNavigatorProvider = new SwitchingProvider<app.settings.theme.ThemeSettingsNavigator>(this, 191);
        this.cameraOptionsFragmentAdapterProvider = new SwitchingProvider<app.settings.camera.CameraOptionsFragmentAdapter>(this, 192);
        this.captureHintsSettingsContractProvider = new SwitchingProvider<app.debugmenu.CaptureHintsSettingsContract>(this, 193);
        this.contactContractProvider = new SwitchingProvider<app.navigation.ContactContract>(this, 194);
        this.faqContractProvider = new SwitchingProvider<faq.FaqContract>(this, 195);
        this.identityAuthContractProvider = new SwitchingProvider<app.identity2.IdentityAuthContract>(this, 196);
        // Cached, unlike most screen bindings: the identity linker and the app environment reach
        // this same ApiClient through it.
        this.apiClientProvider = DoubleCheck.provider(new SwitchingProvider<app.net.auth.ApiClient>(this, 197));
        this.syncOptionsFragmentFactoryProvider = new SwitchingProvider<settings.syncoptions.SyncOptionsFragmentFactory>(this, 198);
        this.lanvaLiaFragmentFactoryProvider = new SwitchingProvider<lanvalia.LanvaLiaFragmentFactory>(this, 199);
        this.cloudSyncIntroFragmentFactoryProvider = new SwitchingProvider<sync.intro.CloudSyncIntroFragmentFactory>(this, 236);
        this.userProfileFragmentFactoryProvider = new SwitchingProvider<app.fragment.FragmentFactory<Object, Object>>(this, 237);
        this.galbeVelFragmentFactoryProvider = new SwitchingProvider<app.fragment.FragmentFactory<Object, Object>>(this, 238);
        this.editPasswordScreenProvider = new SwitchingProvider<editpassword.EditPasswordScreen>(this, 241);
        this.accountDeleteFragmentFactoryProvider = new SwitchingProvider<app.fragment.FragmentFactory<Object, Object>>(this, 242);
        this.accountIntroScreenProvider = new SwitchingProvider<app.settings.accountintro.AccountIntroScreen>(this, 243);
        this.developerSettingsContractProvider = new SwitchingProvider<app.debugmenu.DeveloperSettingsContract>(this, 239);
        this.appEnvironmentProvider = new SwitchingProvider<environment.AppEnvironment>(this, 240);
        // Gives the cached TempFileManager under the UuidFileResolver type, so both names share
        // one instance.
        this.uuidFileResolverProvider = (Provider<app.content.UuidFileResolver>) (Provider<?>) tempFileManagerProvider;
        this.resourceCleanerProvider = DoubleCheck.provider(new SwitchingProvider<app.sync.ResourceCleaner>(this, 341));
        // The network client: constructing it starts watching connectivity.
        this.secondaryProvider = (Provider<Object>) (Provider<?>) networkClientProvider;
    }

    /**
     * The provider of a worker's key: the case of {@link AppWorkerFactory} that builds it, with
     * this component as the owner of its dependencies.
     */
    private javax.inject.Provider<ProviderKey> workerKey(int index) {
        // Each get makes a new ProviderKey holding this component and the index; the index picks
        // the worker's case in AppWorkerFactory and is separate from SwitchingProvider's ids,
        // running 0 to 9 for the ten workers.
        return () -> new ProviderKey(this, index);
    }

    /** Redraws the favourites widgets; a widget receiver takes one on its first broadcast. */
    public app.widget.favorites.FavoritesWidgetUpdater createWidgetRefresher() {
        // Builds a new updater on every call; case 120 calls it once, so the note repository keeps
        // its own instance.
        return new app.widget.favorites.FavoritesWidgetUpdater(applicationContext(), widgetSettingsRepositoryProvider.get(),
                appIntentsProvider.get(), applicationScopeProvider.get());
    }

    /** Redraws the board widgets; the widget receiver takes one on its first broadcast. */
    public app.widget.update.BoardWidgetUpdater createWidgetUpdater() {
        // Also new on each call; case 84 calls it each time the board listener set is built, and
        // it takes the cached note and image repositories.
        return new app.widget.update.BoardWidgetUpdater(applicationContext(), applicationScopeProvider.get(), widgetSettingsRepositoryProvider.get(),
                noteRepositoryProvider.get(), imageRepositoryProvider.get(), appIntentsProvider.get());
    }

    /** The @DisableFragmentGetContextFix flag is bound nowhere: Hilt fragments keep the default. */
    @Override
    public java.util.Set<Boolean> getDisableFragmentGetContextFix() {
        return java.util.Collections.emptySet();
    }

    /**
     * Builds the component an activity's retained (configuration-surviving) scope uses:
     * {@link ApplicationComponent}.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        // A new builder for each call; the SavedStateHandleHolder is accepted and not stored, and
        // each build makes a new ApplicationComponent over this component.
        return new ActivityRetainedComponentBuilder() {
            @Override
            public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
                return this;
            }

            @Override
            public ActivityRetainedComponent build() {
                return new ApplicationComponent(AppComponent.this);
            }
        };
    }

    /** Builds the component of an export service (its ServiceComponentManager asks): {@link ServiceComponent}. */
    @Override
    public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
        // The service passed in is not kept; each build gives a new ServiceComponent over this
        // component.
        return new dagger.hilt.android.internal.builders.ServiceComponentBuilder() {
            @Override
            public dagger.hilt.android.internal.builders.ServiceComponentBuilder service(android.app.Service service) {
                return this;
            }

            @Override
            public dagger.hilt.android.components.ServiceComponent build() {
                return new ServiceComponent(AppComponent.this);
            }
        };
    }

    /**
     * Read from the module on each call rather than stored in a field.
     */
    public Context applicationContext() {
        return ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule);
    }

    /**
     * The version code and name come from the package; the source revision and, for special
     * builds, the variant from the manifest's application meta-data.
     */
    static AppInfo createAppInfo(Context context) {
        // The package looked up is the app's own, so NameNotFoundException is rethrown unchecked
        // as IllegalStateException instead of being declared.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            Bundle metaData = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Without application meta-data the revision defaults to an empty string and the
            // variant to null; a missing key inside present meta-data gives the same defaults.
            String revision = metaData != null ? metaData.getString("com.quaranix.postit.REVISION", "") : "";
            String variant = metaData != null ? metaData.getString("com.quaranix.postit.VARIANT") : null;
            // getLongVersionCode puts versionCodeMajor in the high 32 bits and the int cast keeps
            // only versionCode: major 1 with code 5 is 4294967301, giving 5. A null versionName
            // becomes an empty string.
            return new AppInfo((int) info.getLongVersionCode(), info.versionName != null ? info.versionName : "", revision, variant,
                    null, LocaleConfig.SUPPORTED_LOCALES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the binding chosen by {@link #id}.
     */
    static final class SwitchingProvider<T> implements Provider<T> {
        /**
         * The component whose fields each case reads for its dependencies.
         */
        private final AppComponent singletonComponent;
        /**
         * Fixed at construction; it chooses the case in get, and an id with no case throws
         * AssertionError.
         */
        private final int id;

        SwitchingProvider(AppComponent singletonComponent, int id) {
            this.singletonComponent = singletonComponent;
            this.id = id;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            AppComponent sc = singletonComponent;
            // Cases call other fields' get, so building one binding can build its whole chain of
            // dependencies first; the DoubleCheck around most fields keeps each singleton to one
            // instance however many cases ask for it.
            switch (id) {
                case 0:
                    // The application's scope: failures of one job do not cancel the others.
                    return (T) CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getDefault()));
                case 1:
                    // Takes the same locale list as the AppInfo that createAppInfo builds.
                    return (T) new AppLocaleManager(sc.applicationContext(), LocaleConfig.SUPPORTED_LOCALES);
                case 2:
                    // Sized for the six elements added; a new AppInitializer is made each time
                    // this set is built, while the other five come from cached providers.
                    return (T) SetBuilder.<EmojiInitializer>newSetBuilder(6)
                            .add(sc.appShortcutsProvider.get())
                            .add(new app.init.AppInitializer(sc.applicationScopeProvider.get(), sc.analyticsProvider.get(), null, sc.noteWidgetDependenciesProvider.get()))
                            .add(sc.remoteConfigRepositoryProvider.get())
                            .add(sc.networkClientProvider.get())
                            .add(sc.accountsRepositoryImplProvider.get())
                            .add(sc.welcomeBoardInitializerProvider.get())
                            .build();
                case 3:
                    return (T) new ActiveStateHolder();
                case 4:
                    // Three listeners; the remote config repository here is the same cached
                    // instance that case 2 adds to the initializers.
                    return (T) SetBuilder.<ActiveStateListener>newSetBuilder(3)
                            .add(sc.activeStateHolderProvider.get())
                            .add(sc.remoteConfigRepositoryProvider.get())
                            .add(sc.resourceCleanerProvider.get())
                            .build();
                case 5:
                    return (T) createAppInfo(sc.applicationContext());
                case 6:
                    return (T) new Logger2();
                case 7:
                    return (T) new PerformanceTracer();
                case 8:
                    // Moshi asks factories in the order they were added, so where two could handle
                    // a type, the one added earlier wins.
                    return (T) new Moshi.Builder()
                            .add(SettingsJsonAdapterFactory2.INSTANCE)
                            .add(NullOnErrorFactory.FACTORY)
                            .add(AdapterKind.LIST)
                            .add(SettingsJsonAdapterFactory.INSTANCE)
                            .build();
                case 60:
                    return (T) new Moshi.Builder().build();
                case 93:
                    return (T) ProductListingModule_Companion_ProvideMoshiFactory.provideMoshi();
                case 94:
                    // DoubleCheck.lazy over a cached provider delays the Moshi build to first use
                    // and then gives the repository the same instance the field gives.
                    return (T) ProductListingRepositoryImpl_Factory.newInstance(sc.remoteConfigRepositoryProvider.get(), sc.applicationContext(), sc.applicationScopeProvider.get(), DoubleCheck.lazy(sc.productListingMoshiProvider));
                case 9:
                    return (T) SettingsRepositoryImpl_Factory.newInstance(sc.applicationContext(), DoubleCheck.lazy(sc.settingsMoshiProvider));
                case 10:
                    return (T) new RemoteConfigRepository(sc.applicationContext(), sc.applicationScopeProvider.get());
                case 11:
                    return (T) new NetworkClient(sc.applicationContext(), sc.applicationScopeProvider.get());
                case 12:
                    return (T) new MemoryCacheHolder(sc.applicationContext());
                case 13:
                    return (T) SetBuilder.<MemoryCacheHolder>newSetBuilder(1)
                            .add(sc.memoryCacheHolderProvider.get())
                            .build();
                case 14:
                    // Foreign keys on for every connection, so the schema's deletes cascade.
                    return (T) new DroppableAndroidSqliteDriver(sc.applicationContext(), new AndroidSqliteDriver.Callback(Database.Companion.getSchema()) {
                        @Override
                        public void onConfigure(androidx.sqlite.db.SupportSQLiteDatabase db) {
                            // onConfigure runs on each connection before the schema is created,
                            // migrated or opened, so the foreign key setting is already on when
                            // the schema's statements run.
                            db.setForeignKeyConstraintsEnabled(true);
                        }
                    }, () -> kotlin.Unit.INSTANCE);
                case 15:
                    return (T) Database.Companion.invoke(sc.sqlDriverProvider.get());
                // Case 70 passes analyticsImplementationProvider itself, not an instance, so
                // AnalyticsTracker2 is built only when the tracker asks for it.
                case 70:
                    // Collection stays off until the analytics consent setting turns it on (setEnabled).
                    return (T) new AnalyticsTracker(sc.applicationContext(), sc.appInfoProvider.get(), sc.networkClientProvider.get(),
                            sc.analyticsImplementationProvider, new Placeholder());
                case 71:
                    return (T) new AnalyticsTracker2(sc.applicationContext());
                case 43:
                    return (T) new EventLogger(sc.analyticsProvider.get(), new ToastSink(sc.applicationContext()));
                case 30:
                    // Case 31 builds the shared client from this set, so using that client for the
                    // Lucid interceptor's LucidApi would loop back into this case while it builds;
                    // the inner client gets an empty interceptor set instead.
                    return (T) SetBuilder.<AppInterceptor>newSetBuilder(2)
                            .add(TrelloApiModule_Companion_ProvideTrelloApiTokenInterceptorFactory.provideTrelloApiTokenInterceptor(new TrelloApiConfig("YOUR_API_KEY")))
                            // The Lucid token is refreshed through a client of its own, the app's client being
                            // the one this interceptor joins.
                            .add(new app.lucid.LucidInterceptor(LucidApiModule.INSTANCE.getLUCID_BASE_URL().host(), sc.accountsRepositoryProvider.get(),
                                    LucidApiModule.INSTANCE.provideLucidApi(NetworkModule.INSTANCE.provideOkHttpClient(sc.appInfoProvider.get(),
                                            sc.networkClientProvider.get(), java.util.Collections.emptySet()), new LucidAuthConfig(Uri.parse("post-it:/lucid/redirect")))))
                            .build();
                case 31:
                    // The interceptor set is read once here, since this case is cached.
                    return (T) NetworkModule.INSTANCE.provideOkHttpClient(sc.appInfoProvider.get(), sc.networkClientProvider.get(), sc.appInterceptorsProvider.get());
                case 32:
                    return (T) TrelloApiModule_Companion_ProvideMoshiFactory.provideMoshi();
                case 33:
                    return (T) TrelloApiModule_Companion_ProvideRetrofitFactory.provideRetrofit(sc.okHttpClientProvider.get(), sc.trelloMoshiProvider.get());
                case 34:
                    // Retrofit and the client are lazy here, so building the API builds neither;
                    // the Moshi is taken at once.
                    return (T) TrelloApiImpl_Factory.newInstance(sc.networkClientProvider.get(), sc.applicationScopeProvider.get(), DoubleCheck.lazy(sc.trelloRetrofitProvider), DoubleCheck.lazy(sc.okHttpClientProvider), sc.trelloMoshiProvider.get());
                case 35:
                    return (T) MiroApiModule_Companion_ProvideMoshiFactory.provideMoshi();
                case 36:
                    return (T) MiroApiModule_Companion_ProvideRetrofitFactory.provideRetrofit(sc.okHttpClientProvider.get(), sc.miroMoshiProvider.get());
                case 37:
                    return (T) new MiroRequestThrottle(sc.applicationScopeProvider.get());
                case 38:
                    // The throttle goes in as its provider, not an instance. This MiroApiConfig
                    // repeats the one case 257 builds, and the two hold the same values only
                    // because both are written out alike.
                    return (T) MiroApiImpl_Factory.newInstance(sc.networkClientProvider.get(),
                            new MiroApiConfig("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", Uri.parse("https://miro.com/oauth/authorize"), Uri.parse("post-it:/miro/redirect")),
                            sc.applicationScopeProvider.get(), DoubleCheck.lazy(sc.miroMoshiProvider), DoubleCheck.lazy(sc.miroRetrofitProvider), sc.miroRequestThrottleProvider);
                case 39:
                    // This LucidApi runs on the shared client, which includes the Lucid
                    // interceptor, unlike the one inside case 30; its LucidAuthConfig repeats the
                    // redirect of cases 30 and 256.
                    return (T) LucidApiModule.INSTANCE.provideLucidApi(sc.okHttpClientProvider.get(), new LucidAuthConfig(Uri.parse("post-it:/lucid/redirect")));
                case 40:
                    // WorkManager hands a worker factory the worker's class name, which is this
                    // map's key. The key indexes do not follow the put order:
                    // ResourceCleanerWorker maps to 7 and CreatePlacemarkWorker to 2.
                    return (T) MapBuilder.<String, javax.inject.Provider<ProviderKey>>newMapBuilder(10)
                            .put(UpdatePlacemarkWorker.class.getName(), sc.workerKey(0))
                            .put(com.quaranix.postit.persistence.ResourceCleanerWorker.class.getName(), sc.workerKey(7))
                            .put(com.quaranix.postit.feature.cloudsync.work.BoardSynchronizerWorker.class.getName(), sc.workerKey(1))
                            .put(com.quaranix.postit.persistence.accounts.TrelloMigrationWorker.class.getName(), sc.workerKey(9))
                            .put(DeleteLucidTokenWorker.class.getName(), sc.workerKey(3))
                            .put(DeleteMiroTokenWorker.class.getName(), sc.workerKey(4))
                            .put(DeleteTrelloTokenWorker.class.getName(), sc.workerKey(5))
                            .put(GetCurrentLocationWorker.class.getName(), sc.workerKey(6))
                            .put(com.quaranix.postit.persistence.work.CreatePlacemarkWorker.class.getName(), sc.workerKey(2))
                            .put(ReverseGeocoderWorker.class.getName(), sc.workerKey(8))
                            .build();
                case 41:
                    return (T) new AppWorkerFactory(sc.workerProvidersProvider.get());
                case 42:
                    // WorkManager sets itself up on first use from the application's configuration.
                    return (T) WorkManager.getInstance(sc.applicationContext());
                case 80:
                    return (T) AccountsModule_Companion_ProvideMoshiFactory.provideMoshi();
                case 81:
                    // The image loader runs on the shared client, so avatar requests pass the same
                    // interceptors as the API calls.
                    return (T) new coil.ImageLoader.Builder(sc.applicationContext()).okHttpClient(sc.okHttpClientProvider.get()).build();
                case 82:
                    // TrelloTokenMigration takes workManagerProvider rather than WorkManager, and
                    // the image loader is lazy, so building the repository builds neither.
                    return (T) AccountsRepositoryImpl_Factory.newInstance(sc.applicationContext(), sc.applicationScopeProvider.get(),
                            DoubleCheck.lazy(sc.accountsMoshiProvider), new TrelloTokenMigration(sc.applicationContext(), sc.workManagerProvider),
                            new SecureImageLoaderHolder(DoubleCheck.lazy(sc.imageLoaderProvider)));
                case 83:
                    // Listener sets and the sync request are lazy: BoardStore receives them now,
                    // but their cases run at first use, each once.
                    return (T) new BoardStore(sc.applicationContext(), sc.applicationScopeProvider.get(), sc.databaseProvider.get(), sc.appInfoProvider.get(),
                            DoubleCheck.lazy(sc.boardUpdateListenersProvider), DoubleCheck.lazy(sc.noteListenersProvider), DoubleCheck.lazy(sc.syncRequestProvider));
                case 84:
                    // The board and note listeners join these sets as their parts land (SYNC, widgets).
                    // The board widgets are drawn again when their boards change, and the boards' saved
                    // thumbnails are dropped.
                    return (T) SetBuilder.<BoardUpdateListener>newSetBuilder(2).add(sc.createWidgetUpdater())
                            .add(sc.imageRepositoryProvider.get()).build();
                case 85:
                    return (T) SetBuilder.<WidgetUpdater>newSetBuilder(1).add(sc.noteWidgetUpdaterProvider.get()).build();
                case 86:
                    // A ready task's request syncs the signed-in user's boards (when cloud sync is on).
                    return (T) (ResourceCleaner) () -> kotlinx.coroutines.BuildersKt.launch(sc.applicationScopeProvider.get(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                            kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> sc.boardSynchronizerRepositoryProvider.get().requestSync(java.util.Collections.emptySet(), continuation));
                case 50:
                    return (T) new ImageStore(sc.applicationContext());
                case 51:
                    // Shares the cached ImageStore with the exporters, the importer and the
                    // cleaner that take it.
                    return (T) new ImageExporter(sc.imageStoreProvider.get());
                case 341:
                    // Unused images and temp files go when the app turns inactive (the unique work "resource-cleaner").
                    return (T) new app.sync.ResourceCleaner(sc.applicationScopeProvider.get(), sc.settingsRepositoryProvider.get(), sc.databaseProvider.get(),
                            sc.imageRepositoryProvider.get(), sc.tempFileManagerProvider.get(), sc.noteRepositoryProvider.get(), sc.imageStoreProvider.get(),
                            DoubleCheck.lazy(sc.workManagerProvider));
                case 52:
                    return (T) new TempFileManager(sc.applicationContext());
                case 59:
                    return (T) new app.notes.NoteRepository(sc.databaseProvider.get());
                case 55:
                    // These exporter cases run on every get of their fields, making a new exporter
                    // each time.
                    return (T) new app.board.ExcelBoardExporter(sc.applicationContext(), sc.databaseProvider.get(), sc.imageStoreProvider.get());
                case 56:
                    return (T) new app.board.PowerPointBoardExporter(sc.applicationContext(), sc.databaseProvider.get(), sc.imageStoreProvider.get());
                case 54:
                    // boardRendererProvider is typed as the persistence BoardRenderer but case 124
                    // builds app.sync.BoardRenderer, so this cast matches the object really built.
                    return (T) new app.board.BoardBundleExporter(sc.applicationContext(), sc.applicationContext().getContentResolver(), sc.syncControllerProvider.get(),
                            (app.sync.BoardRenderer) sc.boardRendererProvider.get(), sc.imageRepositoryProvider.get(), sc.imageExporterProvider.get(), sc.databaseProvider.get());
                case 58:
                    // Same arguments as case 54, handed to a different exporter class.
                    return (T) new app.board.BoardExporter2(sc.applicationContext(), sc.applicationContext().getContentResolver(), sc.syncControllerProvider.get(),
                            (app.sync.BoardRenderer) sc.boardRendererProvider.get(), sc.imageRepositoryProvider.get(), sc.imageExporterProvider.get(), sc.databaseProvider.get());
                case 53:
                    return (T) new app.board.BoardFileExporter(sc.applicationContext(), sc.databaseProvider.get(), sc.imageExporterProvider.get(),
                            (app.sync.BoardRenderer) sc.boardRendererProvider.get(), sc.appInfoProvider.get());
                case 57:
                    return (T) new app.board.PdfBoardExporter(sc.applicationContext(), sc.syncControllerProvider.get(), sc.databaseProvider.get(),
                            (app.sync.BoardRenderer) sc.boardRendererProvider.get());
                case 160:
                    return (T) new app.trello.export2.ExportFlowCache(sc.applicationContext());
                case 99:
                    return (T) new app.board.BoardTextExporter(sc.applicationContext(), sc.databaseProvider.get());
                case 210:
                    return (T) new app.export2.ProgressFlowRegistry(sc.applicationContext());
                case 211:
                    // Each get wraps the cached WorkManager in a new scheduler.
                    return (T) new com.quaranix.postit.feature.miro.api.MiroTokenCleanupScheduler(sc.workManagerProvider.get());
                case 254:
                    // The trelloTokenDeleterProvider field receives this WorkManagerTokenCleaner.
                    return (T) new com.quaranix.postit.feature.trello.api.WorkManagerTokenCleaner(sc.workManagerProvider.get());
                case 405:
                    return (T) new app.trello.TrelloExportContract();
                case 413:
                    return (T) new app.imagecache.LucidExportFragmentFactory(sc.applicationScopeProvider.get());
                case 406:
                    return (T) new app.integration.miro.MiroExportFragmentFactory(sc.applicationScopeProvider.get());
                case 259:
                    return (T) new app.lucid.LucidTokenDeleter(sc.workManagerProvider.get());
                case 258:
                    // The TrelloApiConfig here repeats the one inside case 30's interceptor; the
                    // auth contract and the interceptor are built separately and stay equal only
                    // by being written alike.
                    return (T) new auth.TrelloAuthenticationContract(new TrelloApiConfig("YOUR_API_KEY"), Uri.parse("post-it:/trello/redirect"));
                case 257:
                    // Must hold the same MiroApiConfig values as case 38.
                    return (T) new app.integration.miro.MiroAuthContract(sc.applicationContext(),
                            new MiroApiConfig("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", Uri.parse("https://miro.com/oauth/authorize"), Uri.parse("post-it:/miro/redirect")));
                case 256:
                    // The same LucidAuthConfig values as cases 30 and 39.
                    return (T) new app.imagecache.LucidAuthContract(sc.applicationContext(), new LucidAuthConfig(Uri.parse("post-it:/lucid/redirect")));
                case 255:
                    return (T) new boards.BoardExporter(sc.applicationContext());
                case 220:
                    return (T) new com.quaranix.postit.feature.stylus.SPenManager();
                case 212:
                    return (T) new app.navigation.ShortcutNavigator();
                case 110:
                    // Cached in welcomeBoardImporterProvider; NoteRepository takes it lazily and
                    // WelcomeBoardInitializer as a provider, while BoardOperations takes it at
                    // once.
                    return (T) new app.archive.importer.WelcomeBoardImporterImpl(sc.applicationContext(), sc.databaseProvider.get(), sc.imageStoreProvider.get());
                case 90:
                    return (T) new FeatureFlagOverrides(sc.applicationContext());
                case 91:
                    // Reads remote config and the local overrides, both cached singletons.
                    return (T) new FeatureFlagsRepository(sc.remoteConfigRepositoryProvider.get(), sc.featureFlagOverridesProvider.get(), sc.applicationScopeProvider.get());
                case 100:
                    return (T) new WhatsNewScreen();
                case 170:
                    return (T) SurveysModule_Companion_ProvideMoshiFactory.provideMoshi();
                case 171:
                    // Takes the cached BoardStore at once, so the first get builds the BoardStore
                    // if nothing has yet.
                    return (T) SurveysRepositoryImpl_Factory.newInstance(sc.applicationScopeProvider.get(), DoubleCheck.lazy(sc.surveysMoshiProvider), sc.databaseProvider.get(),
                            sc.boardStoreProvider.get(), sc.appInfoProvider.get(), sc.remoteConfigRepositoryProvider.get(), sc.analyticsProvider.get());
                case 172:
                    // The contract is new on each get but wraps the one cached
                    // SurveysRepositoryImpl.
                    return (T) SurveysContractImpl_Factory.newInstance(sc.surveysRepositoryImplProvider.get());
                case 141:
                    return (T) new app.di.AppIntents(sc.applicationContext());
                case 142:
                    return (T) new app.shortcuts.AppShortcuts(sc.applicationContext(), sc.applicationScopeProvider.get(), sc.appIntentsProvider.get());
                case 186:
                    // The widget settings' Moshi: as in case 8, factories added earlier take
                    // precedence.
                    return (T) new Moshi.Builder().add(com.quaranix.postit.feature.widget.common.SettingsJsonAdapterFactory2.INSTANCE)
                            .add(AdapterKind.PRIMITIVE).add(AdapterKind.OBJECT).build();
                case 187:
                    return (T) new com.quaranix.postit.feature.widget.common.WidgetSettingsRepositoryImpl(sc.applicationContext(), DoubleCheck.lazy(sc.widgetSettingsMoshiProvider));
                case 188:
                    // Takes the note repository through syncControllerProvider, the same instance
                    // under the SyncController type.
                    return (T) new app.notewidget.NoteWidgetUpdater(sc.applicationContext(), sc.applicationScopeProvider.get(), sc.widgetSettingsRepositoryProvider.get(),
                            sc.syncControllerProvider.get(), sc.imageRepositoryProvider.get(), sc.appIntentsProvider.get());
                case 360:
                    // Cached; case 2's AppInitializer takes it, so building the initializer set
                    // builds the widget updater and the widget settings repository.
                    return (T) new app.notewidget.NoteWidgetDependencies(sc.applicationScopeProvider.get(), sc.noteWidgetUpdaterProvider.get(), sc.widgetSettingsRepositoryProvider.get());
                case 262:
                    return (T) new cloudsync.conflict.ConflictResolutionFragmentFactory(sc.applicationScopeProvider.get());
                case 310:
                    return (T) new app.export3.ExportBoardFragmentFactory();
                case 295:
                    return (T) new app.captures.CapturesFragmentFactory();
                case 296:
                    return (T) new app.capture.detail.CaptureDetailsFragmentFactory();
                case 213:
                    // A fragment factory for MainSettingsFragment's class, made anew on each get.
                    return (T) app.util.FragmentFactoriesKt.fragmentFactory(com.quaranix.postit.feature.settings.main.MainSettingsFragment.class);
                case 173:
                    return (T) com.quaranix.postit.feature.productlisting.ui.ProductListingContractImpl_Factory.newInstance();
                case 174:
                    // The sprite sheet builder goes in as its provider, so case 176 runs only when
                    // OcrService asks; the other eleven arguments are instances taken now.
                    return (T) new app.notes.OcrService(sc.applicationContext(), sc.applicationScopeProvider.get(), sc.spriteSheetBuilderProvider,
                            sc.ocrClientProvider.get(), sc.appInfoProvider.get(), sc.databaseProvider.get(), sc.boardRepositoryProvider.get(),
                            sc.imageRepositoryProvider.get(), sc.settingsRepositoryProvider.get(), sc.analyticsProvider.get(), sc.networkClientProvider.get(),
                            sc.boardSynchronizerRepositoryProvider.get());
                case 175:
                    // The base URL is the system property BASE_URL_PROPERTY, or the default after
                    // it when unset; being cached, this case reads it once, and HttpUrl.get throws
                    // IllegalArgumentException on a value that is not an http or https URL.
                    return (T) app.renderer.OcrClient.Companion.create(sc.okHttpClientProvider.get(), sc.moshiProvider.get(),
                            okhttp3.HttpUrl.get(System.getProperty(app.renderer.OcrClient.BASE_URL_PROPERTY, "http://127.0.0.1:8080/")));
                case 177:
                    return (T) new ocr.screens.OcrErrorDialogScreen();
                case 179:
                    // The identity API client: the sign-in code's exchange for tokens and user.
                    return (T) sc.apiClientProvider.get();
                case 136:
                    return (T) new ocr.screens.OcrOnboardingScreen(sc.settingsRepositoryProvider.get(), sc.applicationScopeProvider.get());
                case 137:
                    return (T) new ocr.screens.HowOcrWorksActivityScreen();
                case 139:
                    return (T) new ocr.screens.OcrApprovalScreen(sc.settingsRepositoryProvider.get(), sc.analyticsProvider.get());
                case 228:
                    return (T) new notedetails.NoteDetailsNavigationTarget(sc.analyticsProvider.get());
                case 229:
                    return (T) new app.notedetails.debuginfo.DebugInfoFragmentFactory();
                case 230:
                    return (T) new app.board.ShareIntentContract(sc.analyticsProvider.get());
                case 176:
                    return (T) new app.notes.SpriteSheetBuilder(sc.imageRepositoryProvider.get(), sc.applicationContext().getContentResolver(), sc.databaseProvider.get());
                case 185:
                    // Not cached: each get makes a new model with its own SyncCoordinator and
                    // LastLocationProvider, and the Optional always holds the cached OcrService.
                    return (T) new app.capture4.CapturePreviewModelImpl(sc.applicationContext(), sc.applicationScopeProvider.get(),
                            sc.imageRepositoryProvider.get(), sc.syncControllerProvider.get(),
                            new app.sync.SyncCoordinator(sc.databaseProvider.get(), sc.boardStoreProvider.get(), sc.workManagerProvider.get(),
                                    sc.settingsRepositoryProvider.get(), sc.accountsRepositoryProvider.get(), DoubleCheck.lazy(sc.boardRepositoryProvider)),
                            new app.sync.LastLocationProvider(sc.applicationContext()), sc.settingsRepositoryProvider.get(), java.util.Optional.of(sc.ocrServiceProvider.get()));
                case 190:
                    return (T) new app.settings.about.AboutSettingsScreen();
                case 191:
                    return (T) new app.settings.theme.ThemeSettingsNavigator();
                case 192:
                    return (T) new app.settings.camera.CameraOptionsFragmentAdapter();
                case 193:
                    return (T) new app.debugmenu.CaptureHintsSettingsContract();
                case 194:
                    return (T) new app.navigation.ContactContract(sc.appInfoProvider.get());
                case 195:
                    return (T) new faq.FaqContract(sc.appInfoProvider.get(), sc.applicationContext());
                case 196:
                    return (T) new app.identity2.IdentityAuthContract(sc.applicationContext());
                case 197:
                    // The config comes from IdentityApiConfig.fromSettings when this cached client
                    // is first built; case 240 reads the same config back from it.
                    return (T) new app.net.auth.ApiClient(sc.okHttpClientProvider.get(), sc.moshiProvider.get(), app.net.auth.IdentityApiConfig.Companion.fromSettings(),
                            DoubleCheck.lazy(sc.accountsRepositoryProvider));
                case 198:
                    return (T) new settings.syncoptions.SyncOptionsFragmentFactory();
                case 199:
                    return (T) new lanvalia.LanvaLiaFragmentFactory();
                case 236:
                    return (T) new sync.intro.CloudSyncIntroFragmentFactory();
                case 237:
                    return (T) new app.settings.profile.UserProfileFragmentFactory();
                case 241:
                    return (T) new editpassword.EditPasswordScreen();
                case 243:
                    return (T) new app.settings.accountintro.AccountIntroScreen();
                case 238:
                    return (T) new galbevel.GalbeVelFragmentFactory();
                case 242:
                    return (T) new app.account.delete.AccountDeleteFragmentFactory();
                case 239:
                    return (T) new app.debugmenu.DeveloperSettingsContract();
                case 240:
                    return (T) new environment.AppEnvironment(sc.apiClientProvider.get().getConfig());
                case 120:
                    // NoteFetcher answers the OCR requests it is asked for; the importer is the one
                    // BoardImportAction gets; the favourites widgets listen to board changes.
                    return (T) new app.sync.NoteRepository(sc.applicationContext(), sc.applicationScopeProvider.get(),
                            DoubleCheck.lazy(sc.boardStoreProvider), DoubleCheck.lazy(sc.imageRepositoryProvider), DoubleCheck.lazy(sc.typefacesProvider),
                            new app.fetch.NoteFetcher(sc.databaseProvider.get()), sc.databaseProvider.get(), SetBuilder.<app.sync.NoteListener>newSetBuilder(1).add(sc.createWidgetRefresher()).build(),
                            sc.settingsRepositoryProvider.get(), sc.accountsRepositoryProvider.get(), DoubleCheck.lazy(sc.welcomeBoardImporterProvider));
                case 121:
                    // The importer goes in as its provider inside Optional.of, so it is always
                    // present and built only when asked for.
                    return (T) new app.sync.WelcomeBoardInitializer(sc.applicationScopeProvider.get(), sc.settingsRepositoryProvider.get(),
                            sc.noteRepositoryProvider.get(), java.util.Optional.of(sc.welcomeBoardImporterProvider));
                case 122:
                    // BoardRenderer must stay lazy: case 124 gets imageRepositoryProvider at once,
                    // so if this case also got boardRendererProvider at once, each construction
                    // would call the other's provider before either finished. The thumbnail size
                    // comes from dimen resources through getDimensionPixelSize, in whole pixels.
                    return (T) new app.sync.ImageRepository(sc.applicationContext(), sc.applicationScopeProvider.get(),
                            DoubleCheck.lazy((Provider<app.sync.BoardRepository>) (Provider<?>) sc.noteRepositoryProvider), DoubleCheck.lazy(sc.boardRendererProvider),
                            sc.bitmapLoaderProvider.get(), sc.databaseProvider.get(), sc.tempFileManagerProvider.get(),
                            new app.sync.ImagesConfig(new android.util.Size(sc.applicationContext().getResources().getDimensionPixelSize(com.quaranix.postit.R.dimen.board_thumbnail_width),
                                    sc.applicationContext().getResources().getDimensionPixelSize(com.quaranix.postit.R.dimen.board_thumbnail_height))),
                            sc.imageStoreProvider.get());
                case 123:
                    // Takes the content resolver and the cached MemoryCacheHolder, the same one
                    // that memoryTrimmablesProvider's set holds.
                    return (T) new app.sync.ImageLoader(sc.applicationContext().getContentResolver(), sc.memoryCacheHolderProvider.get());
                case 124:
                    // Takes the image repository and the note repository at once; case 122 takes
                    // this renderer lazily to keep the two from building each other.
                    return (T) new app.sync.BoardRenderer(sc.imageRepositoryProvider.get(), sc.syncControllerProvider.get());
                case 125:
                    return (T) new app.content.Typefaces(sc.applicationContext());
                case 134:
                    // The sync manager takes the note repository at once; case 86 fetches this
                    // manager only when a sync is requested.
                    return (T) new app.tormera.TormeRaManager(sc.workManagerProvider.get(), sc.settingsRepositoryProvider.get(), sc.moshiProvider.get(),
                            sc.noteRepositoryProvider.get(), sc.accountsRepositoryProvider.get(), sc.databaseProvider.get(), sc.networkClientProvider.get());
                case 135:
                    // Moshi and the client are lazy; the config is read from settings when this
                    // cached case first runs.
                    return (T) app.cloudsync.CloudSyncApiModule.INSTANCE.provideCloudSyncClient(DoubleCheck.lazy(sc.moshiProvider), DoubleCheck.lazy(sc.okHttpClientProvider),
                            app.cloudsync.CloudSyncApiConfig.Companion.fromSettings(), sc.applicationScopeProvider.get(), sc.networkClientProvider.get());
                case 150:
                    // Takes every collaborator at once, so the first get builds the note
                    // repository, importer, sync request and sync manager if nothing has yet.
                    return (T) new app.library.BoardOperations(sc.noteRepositoryProvider.get(), sc.welcomeBoardImporterProvider.get(), sc.syncRequestProvider.get(),
                            sc.imageRepositoryProvider.get(), sc.applicationContext().getContentResolver(), sc.settingsRepositoryProvider.get(),
                            sc.accountsRepositoryProvider.get(), sc.boardSynchronizerRepositoryProvider.get(), sc.analyticsProvider.get());
                default:
                    // Reached only for an id that no case lists, such as a field given an id
                    // without a matching case.
                    throw new AssertionError(id);
            }
        }
    }
}
