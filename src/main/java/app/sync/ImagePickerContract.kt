/*
 * Activity result contract that launches an intent built by CacheConfig(3) for the JPEG media
 * type. It returns the result's Uri, or null when the result code is not RESULT_OK or no intent
 * comes back.
 */
package app.sync

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import app.callbacks.CacheConfig
import app.content.MediaType2

object ImagePickerContract : ActivityResultContract<Void?, Uri?>() {

    private val intentBuilder = CacheConfig(3)

    override fun createIntent(
        context: Context,
        input: Void?,
    ) = intentBuilder.build(
        context = context,
        type = MediaType2.jpeg.toString(),
    )

    override fun parseResult(
        resultCode: Int,
        intent: Intent?,
    ) = intent?.takeIf { resultCode == Activity.RESULT_OK }?.data
}
