package crypto.streaming;

import app.core.ConnectivityMonitor;

import cipher.PrimitiveFactory;
import cipher.StreamingCipher;

import java.security.GeneralSecurityException;

/**
 * An implementation of {@link PrimitiveFactory} that produces
 * StreamingAeadPrimitive instances from a {@link ConnectivityMonitor} of
 * {@link StreamingCipher} instances.
 */
public final class StreamingAeadFactory implements PrimitiveFactory {
  /**
   * No-argument constructor, used when StreamingAeadRegistry registers the factory.
   */
  public StreamingAeadFactory() {}

  /**
   * @param primitiveSet set of StreamingCipher entries to be wrapped in this instance.
   * @return An instance of StreamingAeadPrimitive that is backed by primitiveSet.
   * @throws GeneralSecurityException if primitiveSet does not contain any primary primitive.
   */
  @Override
  public Object createPrimitive(ConnectivityMonitor primitiveSet)
      throws GeneralSecurityException {
    // The check below throws GeneralSecurityException before the set is attached. No instance with
    // a missing primary is ever returned.
    StreamingAeadPrimitive result = new StreamingAeadPrimitive();
    if (primitiveSet.primary == null) {
      throw new GeneralSecurityException("Missing primary primitive.");
    }
    result.primitiveSet = primitiveSet;
    return result;
  }

  /**
   * Both keyClass and primitiveClass report StreamingCipher.
   */
  @Override
  public Class keyClass() {
    return StreamingCipher.class;
  }

  @Override
  public Class primitiveClass() {
    return StreamingCipher.class;
  }

}
