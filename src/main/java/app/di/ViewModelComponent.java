/*
 * Dagger component for view models. ActivityComponent makes a new one through its view-model
 * builder, passing a saved-state handle. The constructor creates 20 ComponentProviders with
 * indices 0 through 19, all with the same depth argument of 1. getHiltViewModelMap exposes 12 of
 * them, keyed by view-model class. hiltViewModelKeys lists the same 12 classes and is what
 * ActivityComponent hands to the factory, so keep the two in step when a view model is added or
 * removed.
 */
package app.di;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.noteeditor.NoteEditorViewModel;
import com.quaranix.postit.feature.productlisting.ui.ProductListingViewModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

public final class ViewModelComponent extends ComponentBase {

    /**
     * The handle the builder passed in; it is null if savedStateHandle was never called on that
     * builder.
     */
    public final SavedStateHandle savedStateHandle;
    public final ComponentProvider providerB;
    public final ComponentProvider providerC;
    public final ComponentProvider providerD;
    public final ComponentProvider providerE;
    public final ComponentProvider providerF;
    public final ComponentProvider providerG;
    public final ComponentProvider providerH;
    public final ComponentProvider providerI;
    public final ComponentProvider providerJ;
    public final ComponentProvider providerK;
    public final ComponentProvider providerL;
    public final ComponentProvider providerM;
    public final ComponentProvider providerN;
    public final ComponentProvider providerO;
    public final ComponentProvider providerP;
    public final ComponentProvider providerQ;
    public final ComponentProvider providerR;
    public final ComponentProvider providerS;
    public final ComponentProvider providerT;
    public final ComponentProvider providerU;

        public ViewModelComponent(AppComponent singletonComponent, ApplicationComponent applicationComponent, SavedStateHandle savedStateHandle) {
        this.savedStateHandle = savedStateHandle;
        // Every provider here gets depth 1 where ActivityComponent passes 0, and the index is the
        // only argument that differs between fields.
        int DepthMore=1;
        providerB = new ComponentProvider(singletonComponent, this, 0, DepthMore);
        providerC = new ComponentProvider(singletonComponent, this, 1, DepthMore);
        providerD = new ComponentProvider(singletonComponent, this, 2, DepthMore);
        providerE = new ComponentProvider(singletonComponent, this, 3, DepthMore);
        providerF = new ComponentProvider(singletonComponent, this, 4, DepthMore);
        providerG = new ComponentProvider(singletonComponent, this, 5, DepthMore);
        providerH = new ComponentProvider(singletonComponent, this, 6, DepthMore);
        providerI = new ComponentProvider(singletonComponent, this, 7, DepthMore);
        providerJ = new ComponentProvider(singletonComponent, this, 8, DepthMore);
        providerK = new ComponentProvider(singletonComponent, this, 9, DepthMore);
        providerL = new ComponentProvider(singletonComponent, this, 10, DepthMore);
        providerM = new ComponentProvider(singletonComponent, this, 11, DepthMore);
        providerN = new ComponentProvider(singletonComponent, this, 12, DepthMore);
        providerO = new ComponentProvider(singletonComponent, this, 13, DepthMore);
        providerP = new ComponentProvider(singletonComponent, this, 14, DepthMore);
        providerQ = new ComponentProvider(singletonComponent, this, 15, DepthMore);
        providerR = new ComponentProvider(singletonComponent, this, 16, DepthMore);
        providerS = new ComponentProvider(singletonComponent, this, 17, DepthMore);
        providerT = new ComponentProvider(singletonComponent, this, 18, DepthMore);
        providerU = new ComponentProvider(singletonComponent, this, 19, DepthMore);
    }

    /** The classes of {@link #getHiltViewModelMap()}: HiltViewModelFactory builds these through this component. */
    public static Map<Class<?>, Boolean> hiltViewModelKeys() {
        // Keys are Class objects, so app.board4.BoardViewModel and app.captures.BoardViewModel
        // stay separate entries even though they share a simple name. A fresh mutable HashMap is
        // built on every call.
        Map<Class<?>, Boolean> keys = new HashMap<>();
        keys.put(ProductListingViewModel.class, true);
        keys.put(app.board4.BoardViewModel.class, true);
        keys.put(app.miro.export.MiroExportViewModel.class, true);
        keys.put(NoteEditorViewModel.class, true);
        keys.put(com.quaranix.postit.feature.notedetails.NoteDetailsViewModel.class, true);
        keys.put(app.trello.export.TrelloExportViewModel.class, true);
        keys.put(app.flow.LucidExportViewModel.class, true);
        keys.put(app.export3.ExportViewModel.class, true);
        keys.put(cloudsync.conflict.ConflictResolutionViewModel.class, true);
        keys.put(app.capture2.CaptureViewModel.class, true);
        keys.put(app.captures.BoardViewModel.class, true);
        keys.put(com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerViewModel.class, true);
        return keys;
    }

    /**
     * The Hilt view models in the build, each with its provider (the index ComponentProvider builds
     * it under); the others are added as their screens land.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
        // Example: ProductListingViewModel maps to providerR, built with index 16, and
        // NoteEditorViewModel to providerP, index 14. A class not put here gets null from get.
        Map<Class<?>, Provider<ViewModel>> map = new HashMap<>();
        // The double cast is unchecked: because generics are erased, nothing about the provider's
        // result type is checked here, and the method's annotation silences the warning.
        map.put(ProductListingViewModel.class, (Provider<ViewModel>) (Provider<?>) providerR);
        map.put(app.board4.BoardViewModel.class, (Provider<ViewModel>) (Provider<?>) providerD);
        map.put(app.miro.export.MiroExportViewModel.class, (Provider<ViewModel>) (Provider<?>) providerN);
        map.put(NoteEditorViewModel.class, (Provider<ViewModel>) (Provider<?>) providerP);
        map.put(com.quaranix.postit.feature.notedetails.NoteDetailsViewModel.class, (Provider<ViewModel>) (Provider<?>) providerO);
        map.put(app.trello.export.TrelloExportViewModel.class, (Provider<ViewModel>) (Provider<?>) providerT);
        map.put(app.flow.LucidExportViewModel.class, (Provider<ViewModel>) (Provider<?>) providerL);
        map.put(app.export3.ExportViewModel.class, (Provider<ViewModel>) (Provider<?>) providerJ);
        map.put(cloudsync.conflict.ConflictResolutionViewModel.class, (Provider<ViewModel>) (Provider<?>) providerG);
        map.put(app.capture2.CaptureViewModel.class, (Provider<ViewModel>) (Provider<?>) providerE);
        map.put(app.captures.BoardViewModel.class, (Provider<ViewModel>) (Provider<?>) providerF);
        map.put(com.quaranix.postit.feature.widget.note.favorites.NoteWidgetFavoritesPickerViewModel.class, (Provider<ViewModel>) (Provider<?>) providerQ);
        return map;
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        // The assisted map is always empty; the map returned is immutable and shared.
        return Collections.emptyMap();
    }
}
