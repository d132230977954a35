/*
 * Moves a Trello token out of a legacy encrypted SharedPreferences file as a one-time DataStore
 * migration of Accounts. migrate runs only while accounts.requiresMigration is set. It decrypts
 * the token with two lazily built Tink primitives tied to the file and a keystore master key,
 * hands any token to a WorkManager job, and removes the entry. cleanUp then deletes the master key
 * and the file.
 */
package com.quaranix.postit.persistence.accounts

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.datastore.core.DataMigration
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.google.crypto.tink.Aead
import com.google.crypto.tink.DeterministicAead
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.daead.DeterministicAeadConfig
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import com.google.crypto.tink.subtle.Base64
import app.content.ErrorReporter.Companion.report
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.inject.Provider

class TrelloTokenMigration(
  private val context: Context,
  private val workManager: Provider<WorkManager>
) : DataMigration<Accounts> {

  /**
   * AndroidKeyStore must be loaded, with a null parameter, before aliases can be queried or
   * deleted.
   */
  private val keyStore: Lazy<KeyStore> = lazy {
    KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
  }
  /**
   * Deterministic AES-SIV means encrypting the same key name always gives the same ciphertext, and
   * that is what lets trelloToken find the stored entry.
   */
  private val keyAead: Lazy<DeterministicAead> = lazy {
    AndroidKeysetManager.Builder()
      .withKeyTemplate(KeyTemplates.get("AES256_SIV"))
      .withSharedPref(context, "__androidx_security_crypto_encrypted_prefs_key_keyset__", SHARED_PREFS_NAME)
      .withMasterKeyUri("android-keystore://$MASTER_KEY_ALIAS")
      .build()
      .keysetHandle
      .getPrimitive(DeterministicAead::class.java)
  }
  private val valueAead: Lazy<Aead> = lazy {
    AndroidKeysetManager.Builder()
      .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
      .withSharedPref(context, "__androidx_security_crypto_encrypted_prefs_value_keyset__", SHARED_PREFS_NAME)
      .withMasterKeyUri("android-keystore://$MASTER_KEY_ALIAS")
      .build()
      .keysetHandle
      .getPrimitive(Aead::class.java)
  }

  override suspend fun cleanUp() {
    try {
      keyStore.value.deleteEntry(MASTER_KEY_ALIAS)
    } catch (oops: Exception) {
      report(oops, "Failed to delete keystore alias")
    }
    // Makes up to three attempts and stops at the first one that reports the file deleted. A false
    // result just moves on to the next attempt.
    for (i in 0 until 3) {
      try {
        val deleted = context.deleteSharedPreferences(SHARED_PREFS_NAME)
        if (deleted) break
      } catch (oops: IOException) {
        report(oops, "Attempt %d to delete shared preferences named %s failed", i, SHARED_PREFS_NAME)
      }
    }
  }

  override suspend fun shouldMigrate(accounts: Accounts): Boolean {
    return accounts.requiresMigration
  }

  override suspend fun migrate(accounts: Accounts): Accounts {
    val prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)

    // An empty file has nothing to migrate. Security errors are reported rather than thrown, so
    // the flag below is still cleared.
    if (prefs.all.isNotEmpty()) {
      try {
        migrateLegacyToken(prefs)
      } catch (oops: GeneralSecurityException) {
        report(oops, "Failed to migrate from old preferences")
      }
    }
    // Cleared even when migrateLegacyToken returned early or failed, so shouldMigrate is false
    // afterwards and a failed token is not retried.
    accounts.requiresMigration = false
    return accounts.copy()
  }

  // this mimics the behavior of the androidx encrypted shared preferences
  private val trelloToken: String
    @Throws(GeneralSecurityException::class)
    get() = Base64.encode(
      keyAead.value.encryptDeterministically(
        "trelloToken".toByteArray(Charsets.UTF_8),
        SHARED_PREFS_NAME.toByteArray(Charsets.UTF_8)
      )
    )

  @Throws(GeneralSecurityException::class)
  private fun migrateLegacyToken(prefs: SharedPreferences) {
    // Without the master key nothing in the file can be decrypted, so the method returns without
    // touching the preferences.
    if (!keyStore.value.containsAlias(MASTER_KEY_ALIAS)) {
      return
    }
    DeterministicAeadConfig.register()
    AeadConfig.register()
    val token = trelloToken.let {
      // The value is decrypted with the encrypted key name as associated data, so it only opens
      // under that exact key.
      prefs.getString(it, null)?.let { encryptedString ->
        Base64.decode(encryptedString)
          .let { bytes -> valueAead.value.decrypt(bytes, it.toByteArray(Charsets.UTF_8)) }
          .let { bytes -> ByteBuffer.wrap(bytes) }
          .run {
            // The decrypted bytes start with a four-byte type id, then a four-byte length, then
            // the string's UTF-8 bytes. A non-zero type makes require throw
            // IllegalArgumentException, which the catch in migrate does not cover.
            position(0)
            // the stored value starts with a type id, 0 being a string
            getInt().let { typeId ->
              require(typeId == 0) {
                "Expected value for key trelloToken to be string but was of type $typeId"
              }
            }
            getInt().let { length ->
              slice().let { valueBuffer ->
                limit(length)
                StandardCharsets.UTF_8.decode(valueBuffer).toString()
              }
            }
          }
          .takeIf { value -> value != "__NULL__" }
      }
    }
    if (token != null) {
      // KEEP leaves an already queued job of this name in place. The job waits for a network
      // connection and retries with exponential backoff starting at 30 seconds.
      workManager.get().enqueueUniqueWork(
        "trello-token-migration",
        ExistingWorkPolicy.KEEP,
        OneTimeWorkRequestBuilder<TrelloMigrationWorker>()
          .setInputData(Data.Builder().putString("trelloToken", token).build())
          .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
          .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
          .build()
      )
    }
    // Recomputed deterministically, so this is the same key that was read. The entry is removed
    // whether or not a token was found, and edit(true) commits synchronously.
    val prefKey = trelloToken
    prefs.edit(true) { remove(prefKey) }
  }

  private companion object {
    const val SHARED_PREFS_NAME = "post-it-secure"
    const val MASTER_KEY_ALIAS = "_androidx_security_master_key_"
  }
}
