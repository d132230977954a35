/*
 * Registers two key managers and a StreamingAeadFactory with KeyManagerRegistry when the class is
 * first initialized. Before that, the static block rebuilds each manager's factory table in a
 * HashMap keyed by primitive class and throws IllegalArgumentException if a class repeats.
 * registerFactories then does the registration; a GeneralSecurityException there is wrapped in
 * ExceptionInInitializerError, so the class fails to initialize.
 */
package crypto.streaming;

import cipher.KeyManagerRegistry;
import cipher.StreamingCipher;

import crypto.ContentUuid;
import crypto.ImageOrientation;

import format.DimensionResolver;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

import proto.ExtrasHolder;
import proto.NoteBase;
import proto.NoteUuid;

/**
 * Static methods to register the key managers and the primitive factory for
 * {@link StreamingCipher}.
 */
public abstract class StreamingAeadRegistry {
  static {
    // Factory table of the first key manager, checked for duplicate primitives.
    ImageOrientation[] factories = {new ImageOrientation(12, StreamingCipher.class)};
    // Keyed by primitive class, so a second factory for the same class is detected by containsKey
    // before put.
    HashMap map = new HashMap<>();
    for (ImageOrientation factory : factories) {
      Class primitiveClass = factory.primitiveClass;
      if (map.containsKey(primitiveClass)) {
        throw new IllegalArgumentException(DimensionResolver.appendClassName(primitiveClass,
            new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
      }
      map.put(primitiveClass, factory);
    }
    if (factories.length > 0) {
      Class firstPrimitiveClass = factories[0].primitiveClass;
    }
    Collections.unmodifiableMap(map);
    // Factory table of the second key manager, checked the same way.
    ImageOrientation[] secondFactories = {new ImageOrientation(13, StreamingCipher.class)};
    // Same check for the second manager's table, with its own map, so the two tables are never
    // compared with each other.
    HashMap secondMap = new HashMap<>();
    for (ImageOrientation factory : secondFactories) {
      Class primitiveClass = factory.primitiveClass;
      if (secondMap.containsKey(primitiveClass)) {
        throw new IllegalArgumentException(DimensionResolver.appendClassName(primitiveClass,
            new StringBuilder("KeyTypeManager constructed with duplicate factories for primitive ")));
      }
      secondMap.put(primitiveClass, factory);
    }
    if (secondFactories.length > 0) {
      Class firstPrimitiveClass = secondFactories[0].primitiveClass;
    }
    Collections.unmodifiableMap(secondMap);
    int configNameField = ExtrasHolder.CONFIG_NAME_FIELD_NUMBER;
    try {
      registerFactories();
    } catch (GeneralSecurityException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * Each ContentUuid couples a proto class, a one-entry factory table for StreamingCipher and an
   * integer; both registrations pass true.
   */
  public static void registerFactories() throws GeneralSecurityException {
    KeyManagerRegistry.registerKeyManager(
        new ContentUuid(
            NoteBase.class,
            new ImageOrientation[] {new ImageOrientation(12, StreamingCipher.class)},
            11),
        true);
    KeyManagerRegistry.registerKeyManager(
        new ContentUuid(
            NoteUuid.class,
            new ImageOrientation[] {new ImageOrientation(13, StreamingCipher.class)},
            12),
        true);
    // Registered last, after both key managers; a GeneralSecurityException from any of these calls
    // propagates to the caller, or to the static block on first load.
    KeyManagerRegistry.registerPrimitiveFactory(new StreamingAeadFactory());
  }
}
