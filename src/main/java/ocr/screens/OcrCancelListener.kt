package ocr.screens

import android.content.DialogInterface
import app.analytics.AnalyticsTracker
import app.analytics.CaptureCallback
import app.analytics.SharingAnalytics
import app.navigation.OcrApprovalResult

/** The OCR approval dialog cancelled by back or a touch outside: tracked and answered as cancelled. */
class OcrCancelListener(
    private val analytics: SharingAnalytics,
    private val onResult: (Any?) -> Unit,
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        (analytics as AnalyticsTracker).trackOcrApprovalShown(CaptureCallback.Cancelled)
        onResult(OcrApprovalResult.CANCELLED)
    }
}
