/*
 * Produces objects that need only an Android context, selected by the id fixed at construction.
 * The results are data-store files for widget settings, accounts and app settings; an Aead built
 * from a keyset; two debug crash actions; a pen pointer icon; and two session data stores. Nothing
 * is stored in this object between calls, so each invoke repeats its branch's work. Case 2
 * registers the crypto configuration, builds a keyset and reads its handle before returning.
 */
package com.quaranix.postit.feature.widget.common;

import android.content.Context;

import content.ItemFrame;
import app.debugmenu.ConfigurationException;
import app.sync.DispatchWrapper;
import app.telemetry.Logger2;

import helpers.MathUtils;

import com.google.android.gms.internal.measurement.UiUtils;
import com.google.crypto.tink.shaded.protobuf.v_2;
import com.quaranix.postit.R;
import com.quaranix.postit.feature.noteeditor.NoteEditorView;
import com.quaranix.postit.persistence.accounts.AccountsRepositoryImpl;
import com.quaranix.postit.persistence.settings.SettingsLambdaDispatcher;
import com.quaranix.postit.persistence.settings.SettingsRepositoryImpl;

import functions.Action0;

import crashreporting.CrashReporting;

import cryptoconfig.TinkConfig;
import dimensions.DimensionResolver;
import handles.KeyHandle;
import keyformats.KeyEntry;
import keyformats.Keyset;
import keymanagers.PrimitiveFactory;
import keysets.KeysetBuilder;
import primitives.Aead;
import results.Unit;

import java.util.Collections;
import java.util.HashMap;

public final class WidgetServicesProvider implements Action0 {
    public final Context context;

    public WidgetServicesProvider(Context context, int providerId) {
        this.context = context;
        this.providerId = providerId;
    }

    @Override
    public final Object invoke() {
        // Any id above 7, or below 0, reaches the default branch and gets the session data store.
        switch (this.providerId) {
            case 0:
                return WidgetSettingsRepositoryImpl.settingsFile(this.context);
            case 1:
                return AccountsRepositoryImpl.resolveDataStoreFile(this.context);
            case 2:
                Context context = this.context;
                TinkConfig.register();
                // One key entry gets its type, output prefix and status set through the builder's
                // message. It is then added to a keyset whose key list was cleared first, so the
                // template holds exactly that one key.
                KeysetBuilder keysetBuilder = new KeysetBuilder(1);
                v_2 newBuilder = KeyEntry.newBuilder();
                newBuilder.c();
                KeyEntry.setKeyType((KeyEntry) newBuilder.p);
                newBuilder.c();
                KeyEntry.setOutputPrefix((KeyEntry) newBuilder.p);
                newBuilder.c();
                KeyEntry.setStatus((KeyEntry) newBuilder.p);
                KeyEntry keyEntry = (KeyEntry) newBuilder.a();
                v_2 newBuilder2 = Keyset.newBuilder();
                newBuilder2.c();
                Keyset.clearKeys((Keyset) newBuilder2.p);
                newBuilder2.c();
                Keyset.addKey((Keyset) newBuilder2.p, keyEntry);
                com.google.crypto.tink.shaded.protobuf.a_2 keyFormat = (Keyset) newBuilder2.a();
                PrimitiveFactory[] primitiveFactoryArr = {new PrimitiveFactory(13, Aead.class)};
                HashMap hashMap = new HashMap<>();
                PrimitiveFactory primitiveFactory = primitiveFactoryArr[0];
                Class cls = primitiveFactory.primitiveType;
                // The map rejects a second factory for the same primitive class. With the single
                // Aead factory here, the check passes.
                if (hashMap.containsKey(cls)) {
                    throw new IllegalArgumentException(DimensionResolver.appendClassName(cls, new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
                }
                hashMap.put(cls, primitiveFactory);
                Class cls2 = primitiveFactoryArr[0].primitiveType;
                Collections.unmodifiableMap(hashMap);
                // The serialized keyset template is paired with the streaming key type URL to form
                // the builder's key data.
                keysetBuilder.keyData = DispatchWrapper.fromKeyParts("type.googleapis.com/google.crypto.tink.AesGcmHkdfStreamingKey", keyFormat.c(), 3);
                keysetBuilder.withSharedPref(context, "accounts-keyset", "key-sets");
                keysetBuilder.withMasterKeyUri("android-keystore://".concat("post-it-accounts-master-key"));
                DispatchWrapper build = keysetBuilder.build();
                KeyHandle keysetHandle;
                // The handle is read from the built object's delegate while holding the built
                // object's lock, so threads sharing that instance read it one at a time.
                synchronized (build) {
                    keysetHandle = ((DispatchWrapper) build.delegate).getKeysetHandle();
                }
                // The cast matches the class requested from the handle, so the caller receives an
                // Aead.
                return (Aead) keysetHandle.getPrimitive(Aead.class);
            case 3:
                return SettingsRepositoryImpl.settingsFile(this.context);
            case 4:
                Context context2 = this.context;
                try {
                    // The exception is caught at once, so this branch never lets it escape. It
                    // records an annotation config, shows a toast and returns Unit.
                    throw new ConfigurationException("Test exception which can be ignored.");
                } catch (Throwable throwable) {
                    CrashReporting.addAnnotationConfig(new SettingsLambdaDispatcher(2));
                    UiUtils.showToast(context2, "Exception caught");
                    return Unit.INSTANCE;
                }
            case 5:
                Context context3 = this.context;
                Logger2 logger2 = CrashReporting.delegate;
                // Unlike case 4, nothing is thrown: a new exception is logged with a null first
                // argument, then a toast confirms it.
                CrashReporting.logException(null, new ConfigurationException("User initiated crash report for debugging purposes"));
                UiUtils.showToast(context3, "Crash report sent");
                return Unit.INSTANCE;
            case 6:
                Context context4 = this.context;
                int defaultFlags = NoteEditorView.DEFAULT_FLAGS;
                // Loads the pen pointer icon from its XML resource using the stored context.
                return ItemFrame.loadIcon(context4, R.xml.pointer_pen_icon);
            case 7:
                // Case 7 and the default branch differ only in the data-store file path under
                // aqs/.
                return MathUtils.createDataStore(this.context, "aqs/sessionConfigsDataStore.data");
            default:
                return MathUtils.createDataStore(this.context, "aqs/sessionDataStore.data");
        }
    }

    public final int providerId;
}
