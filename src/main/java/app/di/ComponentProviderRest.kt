/*
 * Builds objects for a dependency-injection component by integer index. screenFactory returns a
 * screen factory wrapped in an Optional. viewModel constructs a ViewModel whose constructor
 * arguments come from the shared AppComponent. Each instance is fixed to one index at
 * construction, so repeated calls always build the same kind of object, and T is met only through
 * unchecked casts; the caller must ask for the type that matches the index. Most dependencies are
 * fetched with get() and cast to concrete types, while some go in as lazy providers or Optionals
 * as each constructor requires.
 */
package app.di

// The ViewModel group (group 1) of ComponentProvider and the screen factories of group 0: their view
// models and screens are not in the build yet (BOARD, LIBRARY, DETAILS, EDITOR, SETTINGS, EXPORT...);
// move each case back into ComponentProvider as its part lands.

import app.identity.AccountViewModel
import app.account.delete.AccountDeleteViewModel
import app.settings.accountintro.AccountIntroViewModel
import activity.BaseComponentActivity
import app.analytics.SharingAnalytics
import androidx.emoji2.text.o_2
import appinfo.AppInfo
import appupdate.ServiceHandle
import appupdate.ServiceHandleCache
import app.board4.BoardFragmentFactory
import board.BoardViewModel
import boardstate.BoardStateViewModel
import app.sync.BoardSynchronizerRepository
import com.google.android.gms.internal.measurement.c5_2
import com.quaranix.postit.app.AppNavigatorImpl
import com.quaranix.postit.feature.miro.api.MiroApi
import com.quaranix.postit.feature.productlisting.ui.ProductListingViewModel
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.persistence.accounts.AccountsRepository
import com.quaranix.postit.persistence.settings.SettingsRepository
import components.GeneratedComponentManager
import cloudsync.conflict.ConflictResolutionViewModel
import app.content.ActiveStateHolder
import app.content.Typefaces
import app.content.UuidFileResolver
import app.persistence.Database
import app.debugmenu.DeveloperSettingsViewModel
import editpassword.EditPasswordViewModel
import export.ExportViewModel
import app.update.InAppUpdate
import inject.Provider
import inject.ProviderFactory
import app.library.LibraryRoute
import galbevel.GalbeVelViewModel
import app.lucid.LucidAuthSource
import boards.BoardExporter
import app.integration.miro.MiroExportFragmentFactory
import mirocache.MiroExportFlowCache
import app.miro.export.MiroExportViewModel
import app.network2.NetworkProvider
import app.noteeditor.NoteEditorFragmentFactory
import app.noteeditor.NoteEditorViewModel
import app.notes.OcrService
import app.product.ProductRepository
import app.settings.profile.UserProfileViewModel
import app.board.BoardQuery
import app.renderer.DescriptorRenderer
import scopes.ApplicationScope
import supply.ServiceSupplier
import app.sync.ImageProcessor
import app.sync.NoteImageRenderer
import app.sync.SyncController
import settings.syncoptions.SyncOptionsViewModel
import app.trello.export2.ExportFlowCache
import java.util.Optional

/**
 * component supplies every binding used here, and scope matters only to viewModel, which casts it
 * to ViewModelComponent. index alone picks the when branch in both methods, so the same index can
 * mean a screen factory in one method and a ViewModel in the other: 1 is LibraryRoute in
 * screenFactory but AccountIntroViewModel in viewModel. Fields are public vals and are never
 * reassigned.
 */
internal class ComponentProviderRest<T>(val component: AppComponent, val scope: GeneratedComponentManager, val index: Int) {
    /**
     * screenFactory never touches scope, so any GeneratedComponentManager will do here. Only
     * indices 1, 2 and 4 produce a value. For index 2 the result is
     * Optional.of(BoardFragmentFactory) cast to T, while index 0 or 3 throws
     * AssertionError(index).
     */
    @Suppress("UNCHECKED_CAST")
    fun screenFactory(): T = when (index) {
            // The inner cast throws ClassCastException if the binding yields another type, and
            // Optional.of throws NullPointerException if get() returns null, so the result is
            // never an empty Optional.
            1 -> Optional.of(component.libraryRoute.get() as LibraryRoute) as T
            2 -> Optional.of(component.boardFragmentFactory.get() as BoardFragmentFactory) as T
            4 -> Optional.of(component.noteEditorFragmentFactory.get() as NoteEditorFragmentFactory) as T
            else -> throw AssertionError(index)
    }

    /**
     * Every branch calls a constructor, so each call returns a new ViewModel rather than a cached
     * one. The final cast to T is unchecked and erased, so a caller expecting another type gets
     * the failure at its own use site, not here.
     */
    @Suppress("UNCHECKED_CAST")
    fun viewModel(): T {
            // Every ViewModel index casts scope to ViewModelComponent here, even those that never
            // read savedStateHandle. A non-ViewModel scope throws before any index is checked.
            val viewModelComponent = scope as ViewModelComponent
            // Indices with no branch here, such as 3, 10, 13 and 16, fall through to else and
            // throw AssertionError carrying the index.
            return when (index) {
                // The share and notification helpers come from factory calls on the component
                // rather than from a provider get(), unlike the other four arguments.
                0 -> {
                    val shareHelper = component.createShareHelper()
                    val notificationHelper = AppComponent.createNotificationHelper(component)
                    // accountsProvider is cast to AccountsRepository; nearly every branch makes
                    // this same fetch and cast.
                    val accountsRepository = component.accountsProvider.get() as AccountsRepository
                    val syncController = component.syncController.get() as SyncController
                    val tormeRaRepository =
                        component.boardSynchronizerRepository.get() as BoardSynchronizerRepository
                    val sharingAnalytics = component.analytics.get() as SharingAnalytics

                    // Argument order must match the constructor exactly, since several parameters
                    // are interfaces and repositories that a reordering could mismatch.
                    AccountDeleteViewModel(
                        shareHelper,
                        notificationHelper,
                        accountsRepository,
                        syncController,
                        tormeRaRepository,
                        sharingAnalytics
                    ) as T
                }

                // Index 1 takes the same dependency kinds as index 0, minus the notification
                // helper and sync controller.
                1 -> {
                    val shareHelper = component.createShareHelper()
                    val accountsRepository = component.accountsProvider.get() as AccountsRepository
                    val analyticsService = component.analytics.get() as SharingAnalytics
                    val boardSynchronizerRepository =
                        component.boardSynchronizerRepository.get() as BoardSynchronizerRepository

                    AccountIntroViewModel(
                        shareHelper,
                        accountsRepository,
                        analyticsService,
                        boardSynchronizerRepository
                    ) as T
                }

                // Index 2 is the widest branch. It is one of the branches that needs
                // savedStateHandle from the ViewModel scope, alongside 8, 12, 14 and 15.
                2 -> {
                    val applicationModule = component.applicationModule
                    // The application context is read from applicationModule directly, not through
                    // a provider.
                    val context = applicationModule.context
                    val applicationScope =
                        component.applicationScope.get() as ApplicationScope
                    val activeStateHolder =
                        component.activeStateHolder.get() as ActiveStateHolder
                    // Only the stateChanges value is passed on. BoardViewModel never receives the
                    // ActiveStateHolder itself, so it sees the value as it was when this branch
                    // ran.
                    val stateChangedListeners = activeStateHolder.stateChanges
                    // c5_2.checkNotNullFromProvides is called on the listeners before they are handed to BoardViewModel.
                    c5_2.checkNotNullFromProvides(stateChangedListeners)
                    // savedStateHandle comes from the ViewModelComponent cast above, which ties
                    // this ViewModel to the saved state of its own scope.
                    val savedStateHandle = viewModelComponent.savedStateHandle
                    val syncController = component.syncController.get() as SyncController
                    val sharingAnalytics = component.analytics.get() as SharingAnalytics
                    val imageProcessor = component.imageProcessor.get() as ImageProcessor
                    val ocrService = component.ocrService.get() as OcrService
                    val settingsRepository =
                        component.settingsRepository.get() as SettingsRepository
                    val accountsRepository = component.accountsProvider.get() as AccountsRepository
                    val boardSynchronizerRepository =
                        component.boardSynchronizerRepository.get() as BoardSynchronizerRepository

                    // Eleven arguments in a fixed order; context and applicationScope lead, and
                    // the repositories follow last.
                    BoardViewModel(
                        context,
                        applicationScope,
                        stateChangedListeners,
                        savedStateHandle,
                        syncController,
                        sharingAnalytics,
                        imageProcessor,
                        ocrService,
                        settingsRepository,
                        accountsRepository,
                        boardSynchronizerRepository
                    ) as T
                }

                // Index 5 builds the conflict-resolution ViewModel from the context, application
                // scope, a freshly created notification helper and the sync controller.
                5 -> {
                    val applicationModule = component.applicationModule
                    val context = applicationModule.context
                    val applicationScope =
                        component.applicationScope.get() as ApplicationScope
                    val notificationHelper =
                        AppComponent.createNotificationHelper(component)
                    val syncController = component.syncController.get() as SyncController

                    ConflictResolutionViewModel(
                        context,
                        applicationScope,
                        notificationHelper,
                        syncController
                    ) as T
                }

                // In index 6, seven constructor slots receive ProviderFactory.lazy wrappers, some
                // also in Optional. No get() is called on those providers here, so building this
                // ViewModel requests nothing from them. The last five arguments are fetched
                // eagerly.
                6 -> {
                    val imageLoaderProvider = component.imageLoaderProvider
                    // Some dependencies are passed as Optional of a lazy provider and others as a
                    // bare lazy provider. The constructor's parameter types fix which form each
                    // position needs.
                    val imageLoaderOptional = Optional.of(ProviderFactory.lazy(imageLoaderProvider))
                    // diskCacheProvider is wrapped lazily but not placed in an Optional, unlike
                    // the image loader before it.
                    val diskCacheProvider = component.diskCacheProvider
                    val imageLoaderPoolProvider = ProviderFactory.lazy(diskCacheProvider)
                    val remoteConfigProvider = component.remoteConfigProvider
                    val remoteConfigOptional = Optional.of(ProviderFactory.lazy(remoteConfigProvider))
                    val databaseProvider = component.databaseProvider
                    val databaseProviderProvider = ProviderFactory.lazy(databaseProvider)
                    val resourceCleanerProvider = component.resourceCleanerProvider
                    val resourceCleaner = ProviderFactory.lazy(resourceCleanerProvider)
                    val resourceCleanerListProvider = component.welcomeBoardImporterProvider
                    // welcomeBoardImporterProvider goes into the slot after the resource cleaner,
                    // wrapped in both lazy and Optional.
                    val resourceCleanerListOptional = Optional.of(ProviderFactory.lazy(resourceCleanerListProvider))
                    val updateListenersProvider = component.boardUpdateListenersProvider
                    val updateListeners = ProviderFactory.lazy(updateListenersProvider)
                    // This constructor slot is always filled with an empty Optional.
                    val emptyOptional = Optional.empty<Any>()
                    // From here on the dependencies are fetched eagerly with get() and cast, like
                    // in the other branches.
                    val shareHelper = component.createShareHelper()
                    val accountsRepository = component.accountsProvider.get() as AccountsRepository
                    val sharingAnalytics = component.analytics.get() as SharingAnalytics
                    val uuidFileResolver = component.uuidFileResolver.get() as UuidFileResolver
                    val appInfo = component.appInfo.get() as AppInfo

                    // Thirteen arguments: the first eight are wrappers and the empty Optional, in
                    // the order the constructor declares them.
                    DeveloperSettingsViewModel(
                        imageLoaderOptional,
                        imageLoaderPoolProvider,
                        remoteConfigOptional,
                        databaseProviderProvider,
                        resourceCleaner,
                        resourceCleanerListOptional,
                        updateListeners,
                        emptyOptional,
                        shareHelper,
                        accountsRepository,
                        sharingAnalytics,
                        uuidFileResolver,
                        appInfo
                    ) as T
                }

                // Index 7 mirrors index 1 except for its fourth argument.
                7 -> {
                    val shareHelper = component.createShareHelper()
                    val accountsRepository = component.accountsProvider.get() as AccountsRepository
                    val analyticsService = component.analytics.get() as SharingAnalytics
                    // Despite the name, this holds the NetworkProvider from notificationManager,
                    // which EditPasswordViewModel receives as its fourth argument.
                    val boardSynchronizerRepository =
                        component.notificationManager.get() as NetworkProvider

                    EditPasswordViewModel(
                        shareHelper,
                        accountsRepository,
                        analyticsService,
                        boardSynchronizerRepository
                    ) as T
                }

                // Index 8 needs no application context, only saved state and three services.
                8 -> {
                    val savedStateHandle = viewModelComponent.savedStateHandle
                    val settingsRepository =
                        component.settingsRepository.get() as SettingsRepository
                    val syncController = component.syncController.get() as SyncController
                    val ocrService = component.ocrService.get() as OcrService

                    // The argument order differs from BoardViewModel's: savedStateHandle comes
                    // first here.
                    ExportViewModel(
                        savedStateHandle,
                        settingsRepository,
                        syncController,
                        ocrService
                    ) as T
                }

                // Index 9 gathers API clients for the Trello, Miro and Lucid integrations along
                // with account and analytics services.
                9 -> {
                    val applicationModule = component.applicationModule
                    val context = applicationModule.context
                    val accountsRepository = component.accountsProvider.get() as AccountsRepository
                    val analyticsService = component.analytics.get() as SharingAnalytics
                    val trelloApiProvider = component.trelloApi.get() as TrelloApi
                    val miroApi = component.miroApi.get() as MiroApi
                    val lucidAuthSource = component.lucidAuthSource.get() as LucidAuthSource
                    val miroExportFragmentFactory =
                        component.miroExportFragmentFactory.get() as MiroExportFragmentFactory
                    // The notificationManager binding is cast to NetworkProvider here, as in
                    // indices 7 and 12.
                    val notificationManager = component.notificationManager.get() as NetworkProvider
                    // GalbeVelViewModel gets all three switching providers wrapped lazily.
                    // The export ViewModels below each get only one, passed unwrapped.
                    val switchingProvider0 = ProviderFactory.lazy(component.switchingProvider0)
                    val switchingProvider1 = ProviderFactory.lazy(component.switchingProvider1)
                    val switchingProvider2 = ProviderFactory.lazy(component.switchingProvider2)

                    // The three lazy switching providers fill the last three slots in numeric
                    // order, 0 through 2.
                    GalbeVelViewModel(
                        context,
                        accountsRepository,
                        analyticsService,
                        trelloApiProvider,
                        miroApi,
                        lucidAuthSource,
                        miroExportFragmentFactory,
                        notificationManager,
                        switchingProvider0,
                        switchingProvider1,
                        switchingProvider2
                    ) as T
                }

                // Index 11 uses the same dependency set as index 0 minus the notification helper
                // and sync controller, with the context placed first.
                11 -> {
                    val applicationModule = component.applicationModule
                    val context = applicationModule.context
                    val accountsRepository = component.accountsProvider.get() as AccountsRepository
                    val shareHelper = component.createShareHelper()
                    val tormeRaRepository =
                        component.boardSynchronizerRepository.get() as BoardSynchronizerRepository
                    val sharingAnalytics = component.analytics.get() as SharingAnalytics

                    AccountViewModel(
                        context,
                        accountsRepository,
                        shareHelper,
                        tormeRaRepository,
                        sharingAnalytics
                    ) as T
                }

                // Index 12 builds MiroExportViewModel from thirteen arguments.
                12 -> {
                    val exportState = MiroExportViewModel.exportState
                    val applicationModule = component.applicationModule
                    val context = applicationModule.context
                    val applicationScope =
                        component.applicationScope.get() as ApplicationScope
                    val savedStateHandle = viewModelComponent.savedStateHandle
                    val databaseProvider = component.databaseProvider.get() as Database
                    // A new BoardQuery is constructed here on each call from the fetched Database,
                    // rather than taken from the component.
                    val boardQuery = BoardQuery(databaseProvider, 0)
                    val miroApi = component.miroApi.get() as MiroApi
                    val networkProvider = component.notificationManager.get() as NetworkProvider
                    val sharingAnalytics = component.analytics.get() as SharingAnalytics
                    val miroExportFlowCacheFlow =
                        component.miroExportFlowCache.get() as MiroExportFlowCache
                    // switchingProvider1 is passed as the provider itself, with no lazy wrapper
                    // and no get(), unlike index 9.
                    val switchingProvider1 = component.switchingProvider1
                    val settingsRepository =
                        component.settingsRepository.get() as SettingsRepository
                    val accountsRepository = component.accountsProvider.get() as AccountsRepository
                    val syncController = component.syncController.get() as SyncController
                    val ocrService = component.ocrService.get() as OcrService

                    // Argument order here places the query, API and network objects between
                    // savedStateHandle and the remaining services.
                    MiroExportViewModel(
                        context,
                        applicationScope,
                        savedStateHandle,
                        boardQuery,
                        miroApi,
                        networkProvider,
                        sharingAnalytics,
                        miroExportFlowCacheFlow,
                        switchingProvider1,
                        settingsRepository,
                        accountsRepository,
                        syncController,
                        ocrService
                    ) as T
                }

                // Index 14 builds NoteEditorViewModel and a NoteImageRenderer that it owns.
                14 -> {
                    val properties = NoteEditorViewModel.properties
                    val savedStateHandle = viewModelComponent.savedStateHandle
                    val applicationScope =
                        component.applicationScope.get() as ApplicationScope
                    // typefaces is fetched twice. Whether both calls return the same instance
                    // depends on how component scopes that binding.
                    val typefaces = component.typefaces.get() as Typefaces
                    val moduleContext = component.applicationModule.context
                    val typefaces2 = component.typefaces.get() as Typefaces
                    // The renderer is constructed here from the application context and the second
                    // typefaces fetch, so it is created anew on each call to this branch.
                    val noteImageRenderer = NoteImageRenderer(moduleContext, typefaces2)
                    // Only NoteEditorViewModel takes OcrService wrapped in an Optional. The
                    // wrapping fails with NullPointerException if the provider returns null.
                    val ocrService =
                        Optional.of(component.ocrService.get() as OcrService)
                    val sharingAnalytics = component.analytics.get() as SharingAnalytics
                    val settingsRepository =
                        component.settingsRepository.get() as SettingsRepository
                    val syncController = component.syncController.get() as SyncController
                    val boardSynchronizerRepository =
                        component.boardSynchronizerRepository.get() as BoardSynchronizerRepository
                    val imageProcessor = component.imageProcessor.get() as ImageProcessor

                    // The first typefaces fetch goes straight to the ViewModel, while the second
                    // reaches it only inside noteImageRenderer.
                    NoteEditorViewModel(
                        savedStateHandle,
                        applicationScope,
                        typefaces,
                        noteImageRenderer,
                        ocrService,
                        sharingAnalytics,
                        settingsRepository,
                        syncController,
                        boardSynchronizerRepository,
                        imageProcessor
                    ) as T
                }

                // Index 15 needs only the saved state and the sync controller.
                15 -> {
                    // The sentinel is read before construction but not passed to
                    // BoardStateViewModel.
                    val contract = BoardStateViewModel.sentinel
                    // Like the other branches that read savedStateHandle, this depends on the
                    // ViewModelComponent cast at the top of viewModel.
                    val savedStateHandle = viewModelComponent.savedStateHandle
                    val syncController = component.syncController.get() as SyncController

                    BoardStateViewModel(
                        savedStateHandle,
                        syncController
                    ) as T
                }

                // 16 (ProductListingViewModel) is built by ComponentProvider.

                17 -> {
                    // Index 17 adds settingsRepository to the share, account, analytics and
                    // board-synchronizer dependencies used by index 1.
                    val shareHelper = component.createShareHelper()
                    val accountsRepository = component.accountsProvider.get() as AccountsRepository
                    val sharingAnalytics = component.analytics.get() as SharingAnalytics
                    val boardSynchronizerRepository =
                        component.boardSynchronizerRepository.get() as BoardSynchronizerRepository
                    val settingsRepository =
                        component.settingsRepository.get() as SettingsRepository

                    SyncOptionsViewModel(
                        shareHelper,
                        accountsRepository,
                        sharingAnalytics,
                        boardSynchronizerRepository,
                        settingsRepository
                    ) as T
                }

                // Index 19 is the smallest branch: a share helper, the accounts repository and
                // analytics.
                19 -> {
                    val shareHelper = component.createShareHelper()
                    val accountsRepository = component.accountsProvider.get() as AccountsRepository
                    val sharingAnalytics = component.analytics.get() as SharingAnalytics

                    // Three arguments in the order share helper, accounts, analytics, the same
                    // leading order used by indices 0, 1, 7 and 17.
                    UserProfileViewModel(
                        shareHelper,
                        accountsRepository,
                        sharingAnalytics
                    ) as T
                }

                else -> throw AssertionError(index)
            }
    }
}
