/*
 * Imports every named asset in parallel, each as its own AssetImportCoroutine on
 * Dispatchers.Default, all under one trace named by tag. The results come back in the order of
 * assetNames, with null for assets that were skipped or failed.
 */
package app.archive.importer

import com.quaranix.postit.common.importer.ImportResult
import app.content.ErrorReporter
import java.time.Instant
import java.time.temporal.ChronoField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import app.telemetry.PerformanceTracer
import app.tracing.NoopRenderTrace

class ImportFilesCoroutine(
    private val tag: String,
    private val assetNames: List<String>,
    private val overwrite: Boolean,
    private val context: ArchiveContext,
) {
    suspend fun run(scope: CoroutineScope): List<ImportResult?> {
        // Nanoseconds are zeroed so every asset gets the same whole-second start time, e.g.
        // 10:15:07.734 becomes 10:15:07.
        val importStart = Instant.now().with(ChronoField.NANO_OF_SECOND, 0)
        val trace = PerformanceTracer.implementation?.run {
            newTrace("ArchiveImporter", tag, true)
        } ?: run {
            ErrorReporter.report(IllegalStateException("No implementation has been set yet"))
            NoopRenderTrace
        }
        try {
            // awaitAll keeps input order; an exception escaping it is recorded on the trace and
            // rethrown, and the trace stops either way.
            return assetNames.mapIndexed { _, assetName ->
                scope.async(Dispatchers.Default) {
                    AssetImportCoroutine(
                        overwrite,
                        context,
                        assetName,
                        tag,
                        importStart,
                    ).run()
                }
            }.awaitAll()
        } catch (e: Throwable) {
            trace.onError(e)
            throw e
        } finally {
            trace.stop()
        }
    }
}
