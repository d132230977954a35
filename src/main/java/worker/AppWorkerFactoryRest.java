package worker;

import android.content.Context;
import android.location.Geocoder;

import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import java.util.Map;

import javax.inject.Provider;

import com.quaranix.postit.app.AppStub;
import com.quaranix.postit.feature.cloudsync.work.BoardSynchronizerWorker;
import com.quaranix.postit.feature.lucid.api.DeleteLucidTokenWorker;
import com.quaranix.postit.feature.miro.api.DeleteMiroTokenWorker;
import com.quaranix.postit.feature.miro.api.MiroApi;
import com.quaranix.postit.feature.trello.api.DeleteTrelloTokenWorker;
import com.quaranix.postit.feature.trello.api.TrelloApi;
import com.quaranix.postit.persistence.ResourceCleanerWorker;
import com.quaranix.postit.persistence.accounts.AccountsRepository;
import com.quaranix.postit.persistence.accounts.TrelloMigrationWorker;
import com.quaranix.postit.persistence.work.GetCurrentLocationWorker;
import com.quaranix.postit.persistence.work.ReverseGeocoderWorker;

import com.quaranix.postit.feature.lucid.api.LucidApi;

import app.di.ProviderKey;
import app.di.AppComponent;
import app.di.SwitchingProvider2;

import app.analytics.SharingAnalytics;

import app.sync.BoardSynchronizerRepository;

import app.sync.ResourceCleaner;
import app.sync.ImageProcessor;
import app.sync.SyncController;
import app.sync.LastLocationProvider;

import rl.d0_2;

import app.persistence.Database;

import app.content.UuidFileResolver;

/**
 * The cases of {@link AppWorkerFactory#createWorker} whose workers are not in the build yet (resource-cleaner and Trello-migration
 * workers wait on their parts). Move each case back into AppWorkerFactory as its worker lands.
 */
final class AppWorkerFactoryRest {
    static ListenableWorker createWorker(Context context, ProviderKey key, WorkerParameters parameters) {
        ListenableWorker worker;
        switch(key.index) {
            case 7: {
                ResourceCleaner resourceCleaner = (ResourceCleaner)key.owner.singletonComponent.resourceCleanerProvider.get();
                worker = new ResourceCleanerWorker(context, parameters, resourceCleaner);
                break;
            }
            default:
                // TrelloMigrationWorker (case 9 upward) is built by AppWorkerFactory.
                return null;
        }
        return worker;
    }
}
