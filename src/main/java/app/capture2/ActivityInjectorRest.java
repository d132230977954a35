/*
 * Does per-activity setup chosen by a kind number. Kind 3 installs the AppCompat delegate as the
 * layout inflater's factory when none is set, consumes the "androidx:appcompat" saved state and
 * calls the delegate's onCreate. Kinds 7 and 11 inject their activity once, guarded by its
 * injected flag; kind 7 fills the widget dependencies from the singleton component. Any other kind
 * does nothing.
 */
package app.capture2;

import android.view.LayoutInflater;

import androidx.activity.ComponentActivity;

import app.analytics.SharingAnalytics;
import com.quaranix.postit.MainActivity;
import com.quaranix.postit.feature.identity.IdentityAuthActivity;
import com.quaranix.postit.feature.ocr.HowOcrWorksActivity;
import com.quaranix.postit.feature.widget.common.WidgetSettingsRepository;
import com.quaranix.postit.feature.widget.favorites.FavoritesWidgetConfigActivity;
import com.quaranix.postit.persistence.settings.SettingsRepository;
import compat.ActivityDelegate;
import compat.BaseComponentActivity;
import compat.PageStage;
import context.ContextListener;
import app.di.ActivityComponent;
import app.di.AppComponent;
import app.di.AppIntents;
import app.di.ComponentMarker;
import favorites.FavoritesComponent;
import identity.IdentityComponent;
import inject.LazyProviders;
import lucid.LucidComponent;
import miro.MiroAuthComponent;
import ocr.OcrComponent;
import app.sync.SyncController;
import app.sync.WelcomeBoardInitializer;
import trello.TrelloComponent;
import app.whatsnew.WhatsNewScreen;

import java.util.Optional;

/**
 * The cases of {@link ActivityInjector} that nothing in the build constructs (the favourites
 * widget's configuration, OCR's how-it-works) and the AppCompat delegate case.
 */
final class ActivityInjectorRest {
   /**
    * manager is cast to the activity class the kind expects, so a mismatch throws
    * ClassCastException.
    */
   static void onAvailable(int kind, BaseComponentActivity manager) {
      switch(kind) {
         case 3: {
            BaseComponentActivity baseActivity = manager;
            final PageStage delegate = baseActivity.getDelegate();
            ActivityDelegate delegateImpl = (ActivityDelegate)delegate;
            LayoutInflater inflater = LayoutInflater.from(delegateImpl.context);
            // A LayoutInflater accepts a factory only once, so the delegate is installed only when
            // no factory is present.
            if (inflater.getFactory() == null) {
               inflater.setFactory2(delegateImpl);
            } else {
               inflater.getFactory2();
            }
            // Consuming the restored state under this key removes it from the registry.
            baseActivity.getSavedStateRegistry().consumeRestoredState("androidx:appcompat");
            delegate.onCreate();
            break;
         }
         case 7: {
            FavoritesWidgetConfigActivity favoritesActivity = (FavoritesWidgetConfigActivity)manager;
            // The flag makes repeated calls inject only once.
            if (!favoritesActivity.injected) {
               favoritesActivity.injected = true;
               AppComponent appComponent = ((ActivityComponent)(FavoritesComponent)favoritesActivity.generatedComponent()).singletonComponent;
               favoritesActivity.widgetRefresher = appComponent.getWidgetRefresher();
               // Each dependency is taken from its provider at injection time.
               favoritesActivity.widgetSettingsRepository = (WidgetSettingsRepository)appComponent.widgetSettingsRepositoryProvider.get();
               favoritesActivity.boardRepository = (SyncController)appComponent.syncControllerProvider.get();
            }
            break;
         }
         case 11: {
            HowOcrWorksActivity ocrActivity = (HowOcrWorksActivity)manager;
            if (!ocrActivity.injected) {
               ocrActivity.injected = true;
               ((OcrComponent)ocrActivity.generatedComponent()).getClass();
            }
            break;
         }
      }
   }
}
