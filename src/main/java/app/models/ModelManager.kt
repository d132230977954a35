package app.models

import android.content.Context
import app.callbacks.ResultSink
import app.crash2.CrashGuard
import app.download.FileDownloadTask
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * The on-device model manager's task handling (moved here from the ErrorReporter bag, where it
 * was merged): reads a model use case from its JSON description and keeps the current version of
 * its asset file in the model directory.
 */
object ModelManager {
    @JvmStatic
    fun parseUseCase(json: JSONObject?): ModelAsset? {
        // use_case, asset_uri, version_id and thresholds are required. A missing key or wrong
        // type throws JSONException and yields null, while rules_uri may be absent.
        var asset: ModelAsset? = null
        if (json == null) return null
        try {
            val useCase = json.getString("use_case")
            val assetUri = json.getString("asset_uri")
            val rulesUri = json.optString("rules_uri", null)
            val versionId = json.getInt("version_id")
            val manager = ModelManager
            val jsonArray = json.getJSONArray("thresholds")

            // Threshold parsing is guarded by the crash guard; any failure leaves it null
            var thresholds: FloatArray? = null
            // Thresholds stay null without parsing while ModelManager is flagged as crashing.
            if (!CrashGuard.isTracked(ModelManager::class.java)) {
                try {
                    if (!CrashGuard.isTracked(manager) && jsonArray != null) {
                        try {
                            val values = FloatArray(jsonArray.length())
                            val length = jsonArray.length()
                            for (i in 0 until length) {
                                try {
                                    // An entry that is not a JSON string stays 0f. A string
                                    // that is not a number throws NumberFormatException, which
                                    // reaches the catch below and drops all thresholds.
                                    values[i] = jsonArray.getString(i).toFloat()
                                } catch (ignored: JSONException) {
                                }
                            }
                            thresholds = values
                        } catch (e: Throwable) {
                            CrashGuard.report(manager, e)
                            thresholds = null
                        }
                    }
                } catch (e: Throwable) {
                    CrashGuard.report(ModelManager::class.java, e)
                    thresholds = null
                }
            }

            asset = ModelAsset(useCase, assetUri, rulesUri, versionId, thresholds)
        } catch (e: Exception) {
        }
        return asset
    }

    @JvmStatic
    fun cleanupOldFiles(asset: ModelAsset, slots: ArrayList<Any?>) {
        val useCase = asset.useCase
        val version = asset.versionId

        // Delete files of other versions of this use case
        val modelDir: File? = ModelFiles.modelDirectory()
        if (modelDir != null) {
            val files: Array<File>? = modelDir.listFiles()
            if (files != null && files.isNotEmpty()) {
                val keepPrefix = "${useCase}_${version}"
                for (file in files) {
                    val name = file.name
                    if (name.startsWith(useCase, false) && !name.startsWith(keepPrefix, false)) {
                        file.delete()
                    }
                }
            }
        }

        // Use the current version's file if present, otherwise download it
        val fileName = "${useCase}_${version}"
        val assetUri = asset.assetUri
        val callback = ResultSink(
            28,
            slots
        )
        val cachedFile = File(ModelFiles.modelDirectory(), fileName)
        // An existing file for this version is handed straight to the callback. Otherwise it
        // is downloaded to the same path, and the callback then receives the result.
        if (cachedFile.exists()) {
            callback.processCacheFile(cachedFile)
            return
        }
        FileDownloadTask(assetUri, cachedFile, callback).execute()
    }
}

/** One model use case: its asset and rules locations, version and per-class thresholds. */
class ModelAsset(
    val useCase: String,
    val assetUri: String,
    val rulesUri: String?,
    val versionId: Int,
    val thresholds: FloatArray?,
)

/** Where model files are kept: a folder under the app's files directory, made on first use. */
object ModelFiles {
    var context: Context? = null

    fun modelDirectory(): File? {
        val dir = File(context?.filesDir ?: return null, "facebook_ml")
        return if (dir.exists() || dir.mkdirs()) dir else null
    }
}
