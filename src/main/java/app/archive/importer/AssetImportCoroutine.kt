/*
 * Copies one bundled asset archive into a temporary file and imports it, timing the work with a
 * performance trace. Unless overwrite is set, an asset already recorded as imported is skipped and
 * null is returned. The copy runs under a child trace. Then context.importArchive receives the
 * temp file, the parent trace and the shared start time. The temp file is deleted afterwards
 * whatever the outcome, and any failure is reported and also yields null, so a null result covers
 * both skipped and failed assets.
 */
package app.archive.importer

import android.content.res.AssetManager
import com.quaranix.postit.common.importer.ImportResult
import ids.SheetId
import java.io.IOException
import java.time.Instant
import java.util.Locale
import okio.buffer
import okio.sink
import okio.source
import app.telemetry.PerformanceTracer
import app.content.ErrorReporter
import app.tracing.NoopRenderTrace

class AssetImportCoroutine(
    private val overwrite: Boolean,
    private val context: ArchiveContext,
    private val assetName: String,
    private val logPrefix: String,
    private val startTime: Instant?,
) {
    suspend fun run(): ImportResult? {
        return runCatching {
            // The isImported check runs only when overwrite is false; when it is true, an asset is
            // imported again even if it was imported before.
            if (!overwrite) {
                // Assets that were imported before are skipped
                if (context.storage.archiveQueries.isImported(assetName).executeAsOne()) {
                    // Inside the inline runCatching this returns null straight from run, so a skip
                    // is never reported as a failure.
                    return null
                }
            }
            // The asset name is appended in parentheses to the prefix, e.g. prefix "import" and
            // asset "android-notes" give "import(android-notes)".
            val traceKey = (logPrefix + "(%s)").format(Locale.ROOT, assetName)
            // With no tracer implementation set, the missing setup is reported and a no-op trace
            // lets the rest of the path run unchanged.
            val trace = PerformanceTracer.implementation?.newTrace("ArchiveImporter", traceKey, false) ?: run {
                ErrorReporter.report(IllegalStateException("No implementation has been set yet"))
                NoopRenderTrace
            }
            try {
                val tempFiles = context.tempFiles
                val zipFile = tempFiles.createTempFile("import", "postit")
                try {
                    val copyTrace = trace.startChild("copyFile")
                    try {
                        context.appContext.assets.open(assetName, AssetManager.ACCESS_STREAMING).source().buffer().use { source ->
                            zipFile.sink().use { sink ->
                                source.readAll(sink)
                            }
                        }
                    } catch (e: Throwable) {
                        copyTrace.onError(e)
                        throw e
                    } finally {
                        copyTrace.stop()
                    }
                    // The archive gets a fresh random sheet id and the asset name with a leading
                    // "android-" removed, e.g. "android-notes" becomes "notes"; names without that
                    // prefix pass unchanged.
                    context.importArchive(
                        SheetId(PerformanceTracer.newUuid()),
                        trace,
                        zipFile,
                        startTime!!,
                        null,
                        assetName.removePrefix("android-"),
                        false,
                        false,
                    )
                } finally {
                    // A failed delete is only reported, so it cannot replace the import's own
                    // result or exception.
                    try {
                        tempFiles.deleteTempFile(zipFile)
                    } catch (e: IOException) {
                        ErrorReporter.report(e)
                    }
                }
            } catch (e: Throwable) {
                trace.onError(e)
                throw e
            } finally {
                trace.stop()
            }
        }.onFailure {
            ErrorReporter.report(it)
        }.getOrNull()
    }
}
