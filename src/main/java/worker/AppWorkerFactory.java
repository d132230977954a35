/*
 * Creates background workers for WorkManager by looking up the requested worker class name in an
 * injected map of providers. Each provider yields a ProviderKey. Its index selects a switch case,
 * and that case gathers the worker's dependencies from key.owner.singletonComponent before
 * constructing the worker. An unknown name makes createWorker return null, and so does an index
 * with no case.
 */
package worker;

import android.content.Context;
import android.location.Geocoder;

import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import java.util.Map;

import javax.inject.Provider;

import com.quaranix.postit.app.AppStub;
import com.quaranix.postit.feature.lucid.api.DeleteLucidTokenWorker;
import com.quaranix.postit.feature.miro.api.DeleteMiroTokenWorker;
import com.quaranix.postit.feature.miro.api.MiroApi;
import com.quaranix.postit.feature.trello.api.DeleteTrelloTokenWorker;
import com.quaranix.postit.feature.trello.api.TrelloApi;
import com.quaranix.postit.persistence.work.GetCurrentLocationWorker;
import com.quaranix.postit.persistence.work.ReverseGeocoderWorker;
import com.quaranix.postit.persistence.work.UpdatePlacemarkWorker;
import com.quaranix.postit.persistence.work.CreatePlacemarkWorker;
import com.quaranix.postit.persistence.ResourceCleanerWorker;
import app.sync.ResourceCleaner;

import com.quaranix.postit.feature.lucid.api.LucidApi;

import app.di.ProviderKey;
import com.quaranix.postit.feature.trello.api.WorkManagerTokenCleaner;
import com.quaranix.postit.persistence.accounts.TrelloMigrationWorker;
import app.di.AppComponent;

import app.sync.LastLocationProvider;

import app.persistence.Database;

import app.cloudsync.CloudSyncApiClient;
import app.tormera.TormeRaManager;
import app.sync.SyncController;
import com.quaranix.postit.feature.cloudsync.work.BoardSynchronizerWorker;
import com.quaranix.postit.persistence.accounts.AccountsRepository;
import com.squareup.moshi.Moshi;

public final class AppWorkerFactory extends WorkerFactory {
    /**
     * Keyed by the worker class name that WorkManager passes to createWorker; this class only
     * reads the map.
     */
    public final Map<String, Provider<ProviderKey>> providers;

    public AppWorkerFactory(Map<String, Provider<ProviderKey>> map) {
        this.providers = map;
    }

    @Override
    public final ListenableWorker createWorker(Context context, String workerClassName, WorkerParameters parameters) {
        // A name with no entry returns null before any provider is called.
        Provider<ProviderKey> provider = this.providers.get(workerClassName);
        if(provider == null) {
            return null;
        }

        // A fresh get() call happens on every request, and the switch reads only key.index and
        // key.owner.
        ProviderKey key = provider.get();
        ListenableWorker worker;
        // Cases match by value, so their order in the source does not matter (2 comes after 5);
        // indexes 0 through 9 each have a case.
        switch(key.index) {
            case 0: {
                Database database = key.owner.singletonComponent.databaseProvider.get();
                // The update case needs only the database, unlike case 2, which also takes the
                // sync controller.
                worker = new UpdatePlacemarkWorker(context, parameters, database);
                break;
            }
            case 1: {
                AppComponent component = key.owner.singletonComponent;
                // Six dependencies are resolved now, while the exporter and importer are passed as
                // providers and are resolved only when the worker calls get on them.
                worker = new BoardSynchronizerWorker(context, parameters, (SyncController)component.syncControllerProvider.get(), (AccountsRepository)component.accountsRepositoryProvider.get(), (Database)component.databaseProvider.get(), (Moshi)component.moshiProvider.get(), (TormeRaManager)component.boardSynchronizerRepositoryProvider.get(), (CloudSyncApiClient)component.cloudSyncApiClientProvider.get(), (Provider)component.postItArchiveBoardExporterProvider, (Provider)component.welcomeBoardImporterProvider);
                break;
            }
            case 3: {
                // Cases 3, 4 and 5 share one shape: a token-deleting worker built with the API
                // client of its own service.
                LucidApi api = key.owner.singletonComponent.lucidApiProvider.get();
                worker = new DeleteLucidTokenWorker(context, parameters, api);
                break;
            }
            case 4: {
                MiroApi api = key.owner.singletonComponent.miroApiProvider.get();
                worker = new DeleteMiroTokenWorker(context, parameters, api);
                break;
            }
            case 5: {
                TrelloApi api = key.owner.singletonComponent.trelloApiProvider.get();
                worker = new DeleteTrelloTokenWorker(context, parameters, api);
                break;
            }
            case 2: {
                AppComponent component = key.owner.singletonComponent;
                Database database = component.databaseProvider.get();
                SyncController syncController = component.syncControllerProvider.get();
                worker = new CreatePlacemarkWorker(context, parameters, database, syncController);
                break;
            }
            case 6: {
                AppComponent component = key.owner.singletonComponent;
                component.getClass();
                // A new LastLocationProvider is built from the application context on each request
                // instead of coming from a provider.
                LastLocationProvider locationProvider = new LastLocationProvider(component.applicationContext());
                worker = new GetCurrentLocationWorker(context, parameters, locationProvider);
                break;
            }
            case 7: {
                ResourceCleaner resourceCleaner = key.owner.singletonComponent.resourceCleanerProvider.get();
                worker = new ResourceCleanerWorker(context, parameters, resourceCleaner);
                break;
            }
            case 8: {
                AppComponent component = key.owner.singletonComponent;
                AppStub appStub = component.appStub;
                Context applicationContext = component.applicationContext();
                // Each request gets a new Geocoder on the application context, while the worker
                // receives its own context argument separately.
                Geocoder geocoder = new Geocoder(applicationContext);
                worker = new ReverseGeocoderWorker(context, parameters, geocoder);
                break;
            }
            case 9: {
                AppComponent component = key.owner.singletonComponent;
                TrelloApi api = component.trelloApiProvider.get();
                // The token cleaner is passed as a lambda, so a new WorkManagerTokenCleaner is
                // built, with workManagerProvider.get() called, only each time the worker invokes
                // it.
                worker = new TrelloMigrationWorker(context, parameters, component.analyticsProvider.get(), api,
                        () -> new WorkManagerTokenCleaner(component.workManagerProvider.get()), component.accountsRepositoryProvider.get());
                break;
            }
            default: {
                // A worker name with no case here is left to WorkManager's default factory.
                return null;
            }
        }

        return worker;
    }
}
