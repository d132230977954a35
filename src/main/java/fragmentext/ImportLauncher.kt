package fragmentext

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

/**
 * Registers the image import picker: launching it lets the user pick one or more images, and
 * [callback] gets their uris (empty when the picker was cancelled).
 */
fun Fragment.registerImportLauncher(callback: (List<Uri>) -> Unit): ActivityResultLauncher<Unit> =
    registerForActivityResult(
        object : ActivityResultContract<Unit, List<Uri>>() {
            private val picker = ActivityResultContracts.GetMultipleContents()

            override fun createIntent(context: Context, input: Unit): Intent = picker.createIntent(context, "image/*")

            override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> = picker.parseResult(resultCode, intent)
        },
        callback,
    )
