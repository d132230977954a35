/*
 * Reads a 4-byte big-endian key length, then the encapsulated key, then treats the rest as the
 * payload. The key goes to dem with empty associated data. dem's result, together with
 * keysetHandle, yields the ec.a_2 that decrypts the payload with the caller's associated data.
 */
package crypto;

import ec.j_2;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import lc.a1_2;

/**
 * Decrypts envelope ciphertexts: a length-prefixed encrypted key followed by the encrypted payload.
 */
public final class HybridDecryptor implements ec.a_2 {
    public final a1_2 keysetHandle;
    public final BoardUuid dem;
    public static final byte[] EMPTY_BYTES = new byte[0];

    public HybridDecryptor(a1_2 keysetHandle, BoardUuid dem) {
        this.keysetHandle = keysetHandle;
        this.dem = dem;
    }

    @Override
    public final byte[] a(final byte[] ciphertext, final byte[] associatedData)
            throws GeneralSecurityException {
        try {
            ByteBuffer ciphertextByteBuffer = ByteBuffer.wrap(ciphertext);
            int encapsulatedKeyLen = ciphertextByteBuffer.getInt();
            // Example: a 20-byte input with prefix 8 yields an 8-byte key and an 8-byte payload.
            // Prefix 17 exceeds 20 - 4 = 16 and is rejected, prefix 16 leaves an empty payload,
            // and 0 or a negative prefix is rejected.
            if (encapsulatedKeyLen <= 0 || encapsulatedKeyLen > ciphertext.length - Integer.BYTES) {
                throw new GeneralSecurityException("invalid ciphertext");
            }
            byte[] encapsulatedKey = new byte[encapsulatedKeyLen];
            ciphertextByteBuffer.get(encapsulatedKey, 0, encapsulatedKeyLen);
            byte[] requestCiphertext = new byte[ciphertextByteBuffer.remaining()];
            ciphertextByteBuffer.get(requestCiphertext, 0, ciphertextByteBuffer.remaining());

            byte[] demKeySet = dem.a(encapsulatedKey, EMPTY_BYTES);

            ec.a_2 aead = (ec.a_2) j_2.c(keysetHandle.r(), demKeySet);
            return aead.a(requestCiphertext, associatedData);
        } catch (IndexOutOfBoundsException
                | BufferUnderflowException
                | NegativeArraySizeException e) {
            // Inputs shorter than 4 bytes fail in getInt; such runtime errors are rethrown as
            // GeneralSecurityException, so callers handle one type.
            throw new GeneralSecurityException("invalid ciphertext", e);
        }
    }
}
