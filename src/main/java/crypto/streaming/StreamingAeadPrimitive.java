package crypto.streaming;

import app.core.ConnectivityMonitor;

import cipher.PrimitiveEntry;
import cipher.StreamingCipher;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

/**
 * Streaming cipher that encrypts with the primary entry of its primitive set and hands
 * decryption to an {@link ImageCopier} over the whole set.
 */
public final class StreamingAeadPrimitive implements StreamingCipher {

  /**
   * Set by StreamingAeadFactory only after its primary entry is checked to be non-null.
   */
  public ConnectivityMonitor primitiveSet;

  @Override
  public OutputStream encryptStream(
      final OutputStream ciphertextDestination, byte[] associatedData)
      throws IOException, GeneralSecurityException {
    // Encryption always uses the primary entry. A primary that is not a PrimitiveEntry holding a
    // StreamingCipher fails here with ClassCastException.
    StreamingCipher streamingAead = (StreamingCipher) ((PrimitiveEntry) primitiveSet.primary).primitive;
    return streamingAead.encryptStream(ciphertextDestination, associatedData);
  }

  @Override
  public InputStream decryptStream(InputStream ciphertextSource, byte[] associatedData) {
    ConnectivityMonitor primitiveSet = this.primitiveSet;
    ImageCopier decrypter = new ImageCopier();
    decrypter.attempted = false;
    decrypter.selectedStream = null;
    decrypter.primitiveSet = primitiveSet;
    // Trying entries needs mark and reset, so a source without mark support is wrapped in a
    // buffer.
    if (ciphertextSource.markSupported()) {
      decrypter.ciphertextSource = ciphertextSource;
    } else {
      decrypter.ciphertextSource = new BufferedInputStream(ciphertextSource);
    }
    // Allows the source to be reset while trying entries of the set.
    decrypter.ciphertextSource.mark(Integer.MAX_VALUE);
    // Cloned so later changes to the caller's array do not reach decryption. A null array throws
    // NullPointerException here.
    decrypter.associatedData = associatedData.clone();
    return decrypter;
  }
}
