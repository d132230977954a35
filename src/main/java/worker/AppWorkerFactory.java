package worker;

import android.content.Context;
import android.location.Geocoder;

import androidx.work.WorkerParameters;

import cc.s_2;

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
import com.quaranix.postit.persistence.work.CreatePlacemarkWorker;
import com.quaranix.postit.persistence.work.GetCurrentLocationWorker;
import com.quaranix.postit.persistence.work.ReverseGeocoderWorker;
import com.quaranix.postit.persistence.work.UpdatePlacemarkWorker;

import app.lucid.LucidApi;

import app.di.ProviderKey;
import app.di.SingletonComponent;
import app.di.SwitchingProvider2;

import app.analytics.SharingAnalytics;

import i5.b0_2;
import i5.p_2;

import mh.BoardSynchronizerRepository;

import app.sync.ResourceCleaner;
import app.sync.ImageProcessor;
import app.sync.SyncController;
import app.sync.LastLocationProvider;

import rl.d0_2;

import app.persistence.Database;

import app.content.UuidFileResolver;

/**
 * WorkManager factory that builds app workers with their dependencies taken from the singleton
 * component.
 */
public final class AppWorkerFactory extends b0_2 {
    public final s_2 providers;

    public AppWorkerFactory(s_2 map) {
        this.providers = map;
    }

    @Override  // i5.b0_2
    public final p_2 a(Context context, String workerClassName, WorkerParameters parameters) {
        lm.a_2 provider = (lm.a_2)this.providers.get(workerClassName);
        if(provider == null) {
            return null;
        }

        // The provider's key selects a case by index; every index from 9 upward builds a
        // TrelloMigrationWorker.
        ProviderKey key = (ProviderKey)provider.get();
        p_2 worker;
        switch(key.index) {
            case 0: {
                Database database = (Database)key.owner.singletonComponent.databaseProvider.get();
                worker = new UpdatePlacemarkWorker(context, parameters, database);
                break;
            }
            case 1: {
                SingletonComponent component = key.owner.singletonComponent;
                // The notification helper is made new on every call, while the board sync provider
                // itself is handed over, not a fetched instance.
                worker = new BoardSynchronizerWorker(context, parameters, SingletonComponent.createNotificationHelper(component), (SyncController)component.syncControllerProvider.get(), (AccountsRepository)component.accountsRepositoryProvider.get(), (Database)component.databaseProvider.get(), component.tormeRaProvider, (UuidFileResolver)component.uuidFileResolverProvider.get(), (d0_2)component.syncSupportProvider.get(), (BoardSynchronizerRepository)component.boardSynchronizerRepositoryProvider.get(), (ImageProcessor)component.imageProcessorProvider.get());
                break;
            }
            case 2: {
                SingletonComponent component = key.owner.singletonComponent;
                Database database = (Database)component.databaseProvider.get();
                SyncController syncController = (SyncController)component.syncControllerProvider.get();
                worker = new CreatePlacemarkWorker(context, parameters, database, syncController);
                break;
            }
            case 3: {
                LucidApi api = (LucidApi)key.owner.singletonComponent.lucidApiProvider.get();
                worker = new DeleteLucidTokenWorker(context, parameters, api);
                break;
            }
            case 4: {
                MiroApi api = (MiroApi)key.owner.singletonComponent.miroApiProvider.get();
                worker = new DeleteMiroTokenWorker(context, parameters, api);
                break;
            }
            case 5: {
                TrelloApi api = (TrelloApi)key.owner.singletonComponent.trelloApiProvider.get();
                worker = new DeleteTrelloTokenWorker(context, parameters, api);
                break;
            }
            case 6: {
                SingletonComponent component = key.owner.singletonComponent;
                component.getClass();
                // Location and geocoder helpers are made new per worker from the application
                // context, not the worker's context.
                LastLocationProvider locationProvider = new LastLocationProvider(component.applicationContextModule.applicationContext);
                worker = new GetCurrentLocationWorker(context, parameters, locationProvider);
                break;
            }
            case 7: {
                ResourceCleaner resourceCleaner = (ResourceCleaner)key.owner.singletonComponent.resourceCleanerProvider.get();
                worker = new ResourceCleanerWorker(context, parameters, resourceCleaner);
                break;
            }
            case 8: {
                SingletonComponent component = key.owner.singletonComponent;
                AppStub appStub = component.appStub;
                Context applicationContext = component.applicationContextModule.applicationContext;
                Geocoder geocoder = new Geocoder(applicationContext);
                worker = new ReverseGeocoderWorker(context, parameters, geocoder);
                break;
            }
            default: {
                SingletonComponent component = key.owner.singletonComponent;
                SharingAnalytics analytics = (SharingAnalytics)component.sharingAnalyticsProvider.get();
                TrelloApi api = (TrelloApi)component.trelloApiProvider.get();
                SwitchingProvider2 switchingProvider = component.switchingProvider;
                AccountsRepository repository = (AccountsRepository)component.accountsRepositoryProvider.get();
                worker = new TrelloMigrationWorker(context, parameters, analytics, api, switchingProvider, repository);
                break;
            }
        }

        return worker;
    }
}
