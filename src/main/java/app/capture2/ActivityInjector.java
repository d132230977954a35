/*
 * Performs one-time field injection for an activity as soon as it has a context, acting as the
 * listener that activity registers. kind, set together with the activity, picks which activity
 * class manager is cast to and which fields are filled; a kind matching no case does nothing here.
 * Every case except kind 1 checks the activity's injected flag and sets it before reading any
 * dependency. It then pulls values from the activity's generated component, either directly or
 * through its app-wide singletonComponent. Because the flag is set first, a repeated callback
 * leaves already injected fields alone.
 */
package app.capture2;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;

import com.quaranix.postit.MainActivity;
import com.quaranix.postit.feature.identity.IdentityAuthActivity;
import app.analytics.SharingAnalytics;
import app.di.ActivityComponent;
import app.di.AppComponent;
import app.di.ComponentMarker;
import app.ui2.AppNavigator;
import com.quaranix.postit.feature.capture.CaptureActivity;
import com.quaranix.postit.feature.surveys.SurveyActivity;
import dagger.internal.DoubleCheck;

import java.util.Optional;

public final class ActivityInjector implements OnContextAvailableListener {
   /** Selects which activity {@link #manager} is and how it gets its members injected. */
   public final int kind;
   /**
    * Must be an instance of the activity class that kind names, or the cast in onContextAvailable
    * throws ClassCastException.
    */
   public final AppCompatActivity manager;

   public ActivityInjector(AppCompatActivity manager, int kind) {
      this.kind = kind;
      this.manager = manager;
   }

   @Override
   public final void onContextAvailable(Context context) {
      switch(this.kind) {
         case 4: {
            MainActivity mainActivity = (MainActivity)this.manager;
            // The injected flag makes this block run only once per activity instance even if the
            // callback fires again.
            if (!mainActivity.injected) {
               mainActivity.injected = true;
               // The component is cast to ActivityComponent; singletonComponent exposes the
               // app-wide providers, while activity-scoped ones such as appNavigatorProvider come
               // from the activity component itself.
               ActivityComponent activityComponent = (ActivityComponent)((ComponentMarker)mainActivity.generatedComponent());
               AppComponent appComponent = activityComponent.singletonComponent;
               mainActivity.persistence = appComponent.welcomeBoardInitializerProvider.get();
               mainActivity.appNavigator = (AppNavigator)activityComponent.appNavigatorProvider.get();
               mainActivity.libraryContract = (Optional)activityComponent.providerOne.get();
               mainActivity.settingsRepository = appComponent.settingsRepositoryProvider.get();
               mainActivity.whatsNewContract = appComponent.whatsNewScreenProvider.get();
               // captureContract is read from a static field of CaptureActivity rather than from
               // any provider.
               mainActivity.captureContract = CaptureActivity.contract;
               mainActivity.appContract = appComponent.appIntentsProvider.get();
               // DoubleCheck.lazy wraps a provider so its value is created on the first get and
               // the same instance is returned on every later get; these three fields are filled
               // lazily, the ones above eagerly.
               mainActivity.shortcuts = DoubleCheck.lazy(appComponent.appShortcutsProvider);
               mainActivity.analytics = DoubleCheck.lazy(appComponent.analyticsProvider);
               mainActivity.appUpdate = DoubleCheck.lazy(activityComponent.providerFive);
               DoubleCheck.lazy(activityComponent.emptyOptionalFactory);
               DoubleCheck.lazy(activityComponent.sharedEmptyOptionalFactory);
            }
            break;
         }
         case 12: {
            IdentityAuthActivity identityActivity = (IdentityAuthActivity)manager;
            // These activities expose the flag through getInjected and setInjected instead of a
            // public field, but the run-once rule is the same.
            if (!identityActivity.getInjected()) {
               identityActivity.setInjected(true);
               // Only the analytics provider is used here, and its result is cast to
               // SharingAnalytics.
               identityActivity.analytics = (SharingAnalytics)((ActivityComponent)identityActivity.generatedComponent()).singletonComponent.analyticsProvider.get();
            }
            break;
         }
         case 2: {
            com.quaranix.postit.feature.lucid.auth.LucidAuthActivity lucidActivity = (com.quaranix.postit.feature.lucid.auth.LucidAuthActivity)manager;
            if (!lucidActivity.getInjected()) {
               lucidActivity.setInjected(true);
               lucidActivity.analytics = ((ActivityComponent)lucidActivity.generatedComponent()).singletonComponent.analyticsProvider.get();
            }
            break;
         }
         case 6: {
            com.quaranix.postit.feature.miro.auth.MiroAuthActivity miroActivity = (com.quaranix.postit.feature.miro.auth.MiroAuthActivity)manager;
            if (!miroActivity.getInjected()) {
               miroActivity.setInjected(true);
               miroActivity.analytics = ((ActivityComponent)miroActivity.generatedComponent()).singletonComponent.analyticsProvider.get();
            }
            break;
         }
         case 13: {
            com.quaranix.postit.feature.trello.TrelloAuthActivity trelloActivity = (com.quaranix.postit.feature.trello.TrelloAuthActivity)manager;
            if (!trelloActivity.getInjected()) {
               trelloActivity.setInjected(true);
               trelloActivity.analytics = ((ActivityComponent)trelloActivity.generatedComponent()).singletonComponent.analyticsProvider.get();
            }
            break;
         }
         case 5: {
            com.quaranix.postit.feature.widget.board.BoardWidgetConfigActivity boardWidgetActivity = (com.quaranix.postit.feature.widget.board.BoardWidgetConfigActivity)manager;
            // For kinds 5, 8 and 0 no field is assigned: the flag is set and the generated
            // component is fetched and cast, so a component of the wrong type still throws here.
            if (!boardWidgetActivity.injected) {
               boardWidgetActivity.injected = true;
               ((ActivityComponent)boardWidgetActivity.generatedComponent()).getClass();
            }
            break;
         }
         case 8: {
            com.quaranix.postit.feature.capturepreview.CapturePreviewActivity previewActivity = (com.quaranix.postit.feature.capturepreview.CapturePreviewActivity)manager;
            if (!previewActivity.injected) {
               previewActivity.injected = true;
               ((ActivityComponent)previewActivity.generatedComponent()).getClass();
            }
            break;
         }
         case 0: {
            CaptureActivity captureActivity = (CaptureActivity)this.manager;
            if (!captureActivity.getInjected()) {
               captureActivity.setInjected(true);
               ((ActivityComponent)captureActivity.generatedComponent()).getClass();
            }
            break;
         }
         case 9: {
            com.quaranix.postit.feature.widget.note.NoteWidgetConfigActivity noteWidgetActivity = (com.quaranix.postit.feature.widget.note.NoteWidgetConfigActivity)manager;
            if (!noteWidgetActivity.injected) {
               noteWidgetActivity.injected = true;
               // notePickerHandler comes from the app-wide noteWidgetDependenciesProvider.
               noteWidgetActivity.notePickerHandler = ((ActivityComponent)noteWidgetActivity.generatedComponent()).singletonComponent.noteWidgetDependenciesProvider.get();
            }
            break;
         }
         case 10: {
            com.quaranix.postit.feature.widget.note.picker.NoteWidgetPickerActivity pickerActivity = (com.quaranix.postit.feature.widget.note.picker.NoteWidgetPickerActivity)manager;
            if (!pickerActivity.injected) {
               pickerActivity.injected = true;
               // appNavigator comes from the activity-scoped appNavigatorProvider, not from
               // singletonComponent.
               pickerActivity.appNavigator = (app.ui2.AppNavigator)((ActivityComponent)pickerActivity.generatedComponent()).appNavigatorProvider.get();
            }
            break;
         }
         // Kind 1 hands injection to the activity's own inject method; no injected flag is checked
         // in this class.
         case 1:
            ((SurveyActivity)manager).inject();
            break;
         // The other kinds wait on their activities (ActivityInjectorRest.java).
      }

   }
}
