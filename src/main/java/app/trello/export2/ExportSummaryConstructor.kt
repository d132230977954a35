/*
 * Exposes ExportSummary's constructor as a five-argument function value.
 */
package app.trello.export2

import app.content.ParcelableUuid2

object ExportSummaryConstructor {
    internal val SUMMARY_CONSTRUCTOR: (ParcelableUuid2, String, ParcelableUuid2, Long, Long) -> ExportSummary =
        ::ExportSummary
}
