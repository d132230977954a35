package app.di

import androidx.fragment.app.FragmentActivity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.quaranix.postit.app.AppNavigatorImpl
import com.quaranix.postit.feature.productlisting.ui.ProductListingViewModel
import app.board.BoardQuery
import app.miro.export.MiroExportViewModel
import app.update.InAppUpdate
import app.analytics.SharingAnalytics
import app.board4.BoardViewModel
import app.board4.BoardFragmentFactory
import app.noteeditor.NoteEditorViewModel
import app.trello.export.TrelloExportViewModel
import app.flow.LucidExportViewModel
import app.library.LibraryRoute
import app.sync.NoteImageRenderer
import cloudsync.conflict.ConflictResolutionViewModel
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.DoubleCheck
import java.util.Optional
import javax.inject.Provider

// group 0 builds activity-scoped bindings, any other group builds ViewModels
class ComponentProvider<T>(
    val component: AppComponent,
    val scope: GeneratedComponent,
    val index: Int,
    val group: Int
) : Provider<T> {

    /**
     * The cast to T is unchecked. A caller asking for the wrong T at a given group and index fails
     * only later, at the caller's first use of the value.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (group) {
        // group and index together pick the binding. The same index means different objects in the
        // two groups.
        0 -> when (index) {
            0 -> {
                // Group 0 requires scope to be an ActivityComponent. Any other scope throws
                // ClassCastException here.
                val originalActivity = (scope as ActivityComponent).activity as FragmentActivity
                val libraryRouteProvider = (scope as ActivityComponent).providerOne
                val boardFragmentFactoryProvider = (scope as ActivityComponent).providerTwo
                val noteDetailsNavTargetProvider = (scope as ActivityComponent).providerThree
                val noteEditorFragmentFactoryProvider = (scope as ActivityComponent).providerFour
                // The four destinations are wrapped lazily, so building the navigator does not
                // create them. Each is resolved on first use.
                AppNavigatorImpl(
                    originalActivity,
                    DoubleCheck.lazy(libraryRouteProvider as Provider<Optional<Nothing>>),
                    DoubleCheck.lazy(boardFragmentFactoryProvider as Provider<Optional<Nothing>>),
                    DoubleCheck.lazy(noteDetailsNavTargetProvider as Provider<Optional<Nothing>>),
                    DoubleCheck.lazy(noteEditorFragmentFactoryProvider as Provider<Optional<Nothing>>)
                ) as T
            }

            // Optional.of throws NullPointerException if the provider returns null, so these
            // bindings must never be absent.
            // The note details screen.
            3 -> Optional.of(component.noteDetailsNavigationTargetProvider.get()) as T
            // The library, the start screen.
            1 -> Optional.of(LibraryRoute()) as T
            // The board screen (its container fragment with the board in it).
            2 -> Optional.of(BoardFragmentFactory()) as T
            // The note editor.
            4 -> Optional.of(app.noteeditor.NoteEditorFragmentFactory()) as T
            5 -> {
                // Play's app update manager for the application's context (its factory caches one
                // per process).
                val context = component.applicationContext()
                InAppUpdate(
                    AppUpdateManagerFactory.create(context),
                    (scope as ActivityComponent).activity
                ) as T
            }

            else -> throw AssertionError(index)
        }

        // The ViewModel group: the view models in the build; the others wait on their screens
        // (ComponentProviderRest.viewModel).
        1 -> when (index) {
            // The board screen's view model (BoardFragment), on the foreground state of the app.
            2 -> BoardViewModel(
                component.applicationContext(),
                component.applicationScopeProvider.get(),
                component.activeStateHolderProvider.get().stateChanges,
                (scope as ViewModelComponent).savedStateHandle,
                component.syncControllerProvider.get(),
                component.analyticsProvider.get() as SharingAnalytics,
                component.imageRepositoryProvider.get(),
                component.ocrServiceProvider.get(),
                component.settingsRepositoryProvider.get(),
                component.accountsRepositoryProvider.get(),
                component.boardSynchronizerRepositoryProvider.get()
            ) as T

            // The camera screen's view model (CaptureFragment).
            3 -> app.capture2.CaptureViewModel(component.analyticsProvider.get() as SharingAnalytics) as T

            // Note details' view model (ComponentProviderRest's constructor names the same bindings:
            // the note repository is the sync controller, the image repository the image processor).
            13 -> com.quaranix.postit.feature.notedetails.NoteDetailsViewModel(
                (scope as ViewModelComponent).savedStateHandle,
                component.noteRepositoryProvider.get(),
                component.imageRepositoryProvider.get(),
                component.analyticsProvider.get(),
                widget.Widgets(component.settingsRepositoryProvider.get(), component.applicationScopeProvider.get()),
                component.settingsRepositoryProvider.get(),
                component.uuidFileResolverProvider.get(),
                component.ocrServiceProvider.get()
            ) as T

            // The export screen's (ComponentProviderRest names the same bindings).
            8 -> app.export3.ExportViewModel(
                (scope as ViewModelComponent).savedStateHandle,
                component.settingsRepositoryProvider.get(),
                component.syncControllerProvider.get(),
                component.ocrServiceProvider.get()
            ) as T

            // The captures list's view model (CapturesFragment), over the database.
            4 -> app.captures.BoardViewModel(
                app.notes.NoteRepository(component.databaseProvider.get()),
                (scope as ViewModelComponent).savedStateHandle
            ) as T

            // The note widget's favourites picker (NoteWidgetFavoritesPickerFragment).
            15 -> com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerViewModel(
                (scope as ViewModelComponent).savedStateHandle,
                component.syncControllerProvider.get() as app.sync.NoteRepository
            ) as T

            16 -> ProductListingViewModel(
                component.productRepositoryProvider.get(),
                component.analyticsProvider.get()
            ) as T

            12 -> MiroExportViewModel(
                component.applicationContext(),
                component.applicationScopeProvider.get(),
                (scope as ViewModelComponent).savedStateHandle,
                BoardQuery(component.databaseProvider.get()),
                component.miroApiProvider.get(),
                component.networkClientProvider.get(),
                component.analyticsProvider.get(),
                component.miroExportFlowsProvider.get(),
                component.miroTokenDeleterProvider,
                component.settingsRepositoryProvider.get(),
                component.accountsRepositoryProvider.get(),
                component.syncControllerProvider.get(),
                component.ocrServiceProvider.get()
            ) as T

            // The Lucid export screen's (BoardQuery with 0, as for Miro).
            10 -> LucidExportViewModel(
                component.applicationContext(),
                component.applicationScopeProvider.get(),
                (scope as ViewModelComponent).savedStateHandle,
                BoardQuery(component.databaseProvider.get()),
                component.lucidApiProvider.get(),
                component.networkClientProvider.get(),
                component.analyticsProvider.get(),
                component.lucidExportFlowsProvider.get(),
                component.lucidTokenDeleterProvider,
                component.settingsRepositoryProvider.get(),
                component.accountsRepositoryProvider.get(),
                component.syncControllerProvider.get(),
                component.ocrServiceProvider.get()
            ) as T

            // The Trello export screen's.
            18 -> TrelloExportViewModel(
                component.applicationContext(),
                component.applicationScopeProvider.get(),
                (scope as ViewModelComponent).savedStateHandle,
                component.databaseProvider.get(),
                component.trelloExportFlowCacheProvider.get(),
                component.analyticsProvider.get(),
                component.trelloTokenDeleterProvider,
                component.trelloApiProvider.get(),
                component.networkClientProvider.get(),
                component.settingsRepositoryProvider.get(),
                component.accountsRepositoryProvider.get()
            ) as T

            // The note editor's: OCR always present (wrapped as the view model takes it), the note
            // renderer over the app's typefaces.
            14 -> NoteEditorViewModel(
                (scope as ViewModelComponent).savedStateHandle,
                component.applicationScopeProvider.get(),
                component.typefacesProvider.get(),
                NoteImageRenderer(component.applicationContext(), component.typefacesProvider.get()),
                Optional.of(component.ocrServiceProvider.get()),
                component.analyticsProvider.get(),
                component.settingsRepositoryProvider.get(),
                component.noteRepositoryProvider.get(),
                component.boardSynchronizerRepositoryProvider.get(),
                component.imageRepositoryProvider.get()
            ) as T

            // The cloud-sync conflict dialog's: the local board and the server's index of it.
            5 -> ConflictResolutionViewModel(
                component.applicationContext(),
                component.applicationScopeProvider.get(),
                component.cloudSyncApiClientProvider.get(),
                component.syncControllerProvider.get()
            ) as T

            else -> throw AssertionError(index)
        }

        else -> throw AssertionError(group)
    }
}
