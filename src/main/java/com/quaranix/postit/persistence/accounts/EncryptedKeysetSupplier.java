/*
 * Produces one of two keyset-backed objects for the encrypted account preferences, chosen by kind.
 * invoke() builds a key format, hands the builder a value made from a type URL and that format,
 * the owner's Android context, a keyset name and a second name, and the android-keystore master
 * key URI. It then reads a handle under a lock and returns what the handle's n call gives for the
 * requested class, cast to that class.
 */
package com.quaranix.postit.persistence.accounts;

import com.google.crypto.tink.shaded.protobuf.v_2;

import java.util.Collections;
import java.util.HashMap;

import lc.d0_2;
import lc.k0_2;

import app.sync.j3_2;

public final class EncryptedKeysetSupplier implements an.a_2 {
    /**
     * Selects the branch in invoke: 0 takes the AES-SIV branch returning ec.c_2, and every other
     * value takes the AES-GCM branch returning ec.a_2, so kind 1 and kind 7 build the same value
     * keyset.
     */
    public final int kind;

    /**
     * Only its context field is read, and it is passed to n0 together with the keyset name.
     */
    public final TrelloTokenMigration owner;

    public EncryptedKeysetSupplier(TrelloTokenMigration trelloTokenMigration, int i) {
        this.kind = i;
        owner = trelloTokenMigration;
    }

    @Override
    public final Object invoke() {
        // Both branches run the same steps and differ only in the format class (k0_2 or d0_2), the
        // tag and class given to fc.d_2, the type URL, the keyset name and the final cast, so a
        // change to the shared steps has to be made in both.
        switch (kind) {
            case 0:
                {
                    // Deterministic AEAD (AES-SIV) keyset for the encrypted preference keys
                    TrelloTokenMigration trelloTokenMigration = owner;
                    bh.h_2 builder = new bh.h_2(1);
                    v_2 formatBuilder = k0_2.o();
                    formatBuilder.c();
                    k0_2.m((k0_2) formatBuilder.p);
                    com.google.crypto.tink.shaded.protobuf.a_2 keyFormat = (k0_2) formatBuilder.a();
                    fc.d_2[] factories = {new fc.d_2(9, ec.c_2.class)};
                    HashMap map = new HashMap<>();
                    fc.d_2 factory = factories[0];
                    Class primitiveClass = factory.a;
                    if (map.containsKey(primitiveClass)) {
                        throw new IllegalArgumentException(m4.a_2.p(primitiveClass,
                                new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
                    }
                    map.put(primitiveClass, factory);
                    Class firstPrimitiveClass = factories[0].a;
                    Collections.unmodifiableMap(map);
                    // The format from keyFormat.c() and the third argument 1 go with the AES-SIV
                    // type URL, and the builder keeps the result in its s field until the later
                    // s() call.
                    builder.s = j3_2.s("type.googleapis.com/google.crypto.tink.AesSivKey", keyFormat.c(), 1);
                    // Only the first name string differs between the branches; the second name and
                    // the master key URI passed next are the same in both.
                    builder.n0(trelloTokenMigration.context, "__androidx_security_crypto_encrypted_prefs_key_keyset__", "post-it-secure");
                    builder.m0("android-keystore://_androidx_security_master_key_");
                    j3_2 manager;
                    j3_2 managerRef = manager = builder.s();
                    a1.c_2 keysetHandle;
                    // The handle is read from manager.p while holding the lock of the object s()
                    // returned, so threads sharing that object take turns here.
                    synchronized (manager) {
                        keysetHandle = ((j3_2) managerRef.p).z();
                    }
                    return (ec.c_2) keysetHandle.n(ec.c_2.class);
                }
            default:
                {
                    // AEAD (AES-GCM) keyset for the encrypted preference values
                    TrelloTokenMigration trelloTokenMigration = owner;
                    bh.h_2 builder = new bh.h_2(1);
                    v_2 formatBuilder = d0_2.o();
                    formatBuilder.c();
                    d0_2.m((d0_2) formatBuilder.p);
                    com.google.crypto.tink.shaded.protobuf.a_2 keyFormat = (d0_2) formatBuilder.a();
                    fc.d_2[] factories = {new fc.d_2(3, ec.a_2.class)};
                    HashMap map = new HashMap<>();
                    fc.d_2 factory = factories[0];
                    Class primitiveClass = factory.a;
                    if (map.containsKey(primitiveClass)) {
                        throw new IllegalArgumentException(m4.a_2.p(primitiveClass,
                                new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
                    }
                    map.put(primitiveClass, factory);
                    Class firstPrimitiveClass = factories[0].a;
                    Collections.unmodifiableMap(map);
                    builder.s = j3_2.s("type.googleapis.com/google.crypto.tink.AesGcmKey", keyFormat.c(), 1);
                    builder.n0(trelloTokenMigration.context, "__androidx_security_crypto_encrypted_prefs_value_keyset__", "post-it-secure");
                    builder.m0("android-keystore://_androidx_security_master_key_");
                    j3_2 manager;
                    j3_2 managerRef = manager = builder.s();
                    a1.c_2 keysetHandle;
                    synchronized (manager) {
                        keysetHandle = ((j3_2) managerRef.p).z();
                    }
                    return (ec.a_2) keysetHandle.n(ec.a_2.class);
                }
        }
    }
}
