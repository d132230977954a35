/*
 * Answers the OCR approval dialog when it is closed with not now: the choice is first sent to
 * analytics, then NOT_NOW goes to the caller's callback.
 */
package ocr.screens

import android.content.DialogInterface
import app.analytics.AnalyticsTracker
import app.analytics.CaptureCallback
import app.analytics.SharingAnalytics
import app.navigation.OcrApprovalResult

/** The OCR approval dialog's negative button (kind 0): not now, tracked and answered. */
class OcrResultListener(
    private val analytics: SharingAnalytics,
    private val kind: Int,
    private val onResult: (Any?) -> Unit,
) : DialogInterface.OnClickListener {
    /**
     * Neither the dialog nor which button was pressed is read, so this always answers NOT_NOW.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        (analytics as AnalyticsTracker).trackOcrApprovalShown(CaptureCallback.NotNow)
        onResult(OcrApprovalResult.NOT_NOW)
    }
}
