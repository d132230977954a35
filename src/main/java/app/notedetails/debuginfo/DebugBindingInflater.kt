/*
 * Builds the note debug screen's view binding by hand. It inflates the fragment layout and looks
 * up each required child view by ID. It then groups those views into section bindings for edits,
 * layout, note and OCR, and passes them with the top-level views into
 * FragmentNoteDetailsDebugBinding. Rows are searched only inside their own section view, so two
 * sections can reuse an ID. If any required view is missing, construction stops with an exception
 * that names the resource.
 */
package app.notedetails.debuginfo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.quaranix.postit.R
import com.quaranix.postit.feature.notedetails.debuginfo.databinding.FragmentNoteDetailsDebugBinding
import editsbinding.DebugEditsBinding
import notebinding.DebugNoteBinding
import app.binding.ActivityLayoutBinding
import androidx.viewbinding.ViewBindings
import notebinding.DebugOcrBinding

/**
 * Inflates [FragmentNoteDetailsDebugBinding] and binds all of its views.
 */
object DebugBindingInflater : (
  LayoutInflater,
  ViewGroup?,
  Boolean,
) -> FragmentNoteDetailsDebugBinding {
    /**
     * Called like a function, e.g. DebugBindingInflater(inflater, parent, false), and either
     * returns a fully populated binding or throws.
     */
    override fun invoke(
        layoutInflater : LayoutInflater,
        container      : ViewGroup?,
        attachToParent : Boolean,
    ): FragmentNoteDetailsDebugBinding {
        // Passing false keeps inflate from attaching, so whether to attach is decided only by the
        // next line.
        val view = layoutInflater.inflate(R.layout.fragment_note_details_debug, container, false)
        // When attachToParent is true, container must be non-null, or the !! throws a
        // NullPointerException before any view is bound.
        if (attachToParent) container!!.addView(view)

        val actionBugReport = requireViewById<Button>(view, R.id.action_bug_report)
        val appBar = requireViewById<AppBarLayout>(view, R.id.app_bar)

        // Section views are found from the inflated root, and each section's rows are then
        // searched only beneath that section.
        val editsView = requireViewById<LinearLayout>(view, R.id.edits)
        // R.id.text also exists in the OCR section, and scoping the search to editsView picks the
        // edits row rather than the OCR one.
        val editsText = requireViewById<View>(editsView, R.id.text)
        val edits = DebugEditsBinding(editsView, ActivityLayoutBinding.bind(editsText))

        val layoutView = requireViewById<LinearLayout>(view, R.id.layout)
        val rotationView = requireViewById<View>(layoutView, R.id.rotation)
        val rotation = ActivityLayoutBinding.bind(rotationView)
        val sizeView = requireViewById<View>(layoutView, R.id.size)
        val size = ActivityLayoutBinding.bind(sizeView)
        val layout = ActivityLayoutBinding(layoutView, rotation, size, 4)

        val noteView = requireViewById<LinearLayout>(view, R.id.note)
        val noteGroupView = requireViewById<View>(noteView, R.id.group)
        val noteGroup = ActivityLayoutBinding.bind(noteGroupView)
        val noteImageSizeView = requireViewById<View>(noteView, R.id.image_size)
        val noteImageSize = ActivityLayoutBinding.bind(noteImageSizeView)
        val noteUuidView = requireViewById<View>(noteView, R.id.note_uuid)
        val noteUuid = ActivityLayoutBinding.bind(noteUuidView)
        val noteUserProvidedTextView = requireViewById<View>(noteView, R.id.user_provided_text)
        val noteUserProvidedText = ActivityLayoutBinding.bind(noteUserProvidedTextView)
        val note =
            DebugNoteBinding(noteView, noteGroup, noteImageSize, noteUuid, noteUserProvidedText)

        val ocrView = requireViewById<LinearLayout>(view, R.id.ocr)
        val ocrClientView = requireViewById<View>(ocrView, R.id.client)
        val ocrClient = ActivityLayoutBinding.bind(ocrClientView)
        val ocrConfidenceView = requireViewById<View>(ocrView, R.id.confidence)
        val ocrConfidence = ActivityLayoutBinding.bind(ocrConfidenceView)
        val ocrLanguageView = requireViewById<View>(ocrView, R.id.language)
        val ocrLanguage = ActivityLayoutBinding.bind(ocrLanguageView)
        val ocrRunCntView = requireViewById<View>(ocrView, R.id.ocr_runs_cnt)
        val ocrRunCnt = ActivityLayoutBinding.bind(ocrRunCntView)
        val ocrRequestUuidView = requireViewById<View>(ocrView, R.id.request_uuid)
        val ocrRequestUuid = ActivityLayoutBinding.bind(ocrRequestUuidView)
        // Searching beneath ocrView picks the OCR section's R.id.text rather than the one under
        // edits.
        val ocrTextView = requireViewById<View>(ocrView, R.id.text)
        val ocrText = ActivityLayoutBinding.bind(ocrTextView)
        val ocrTimestampView = requireViewById<View>(ocrView, R.id.timestamp)
        val ocrTimestamp = ActivityLayoutBinding.bind(ocrTimestampView)
        // The view with ID up_to_date is kept under the ocrContentUuid name and goes into the last
        // position of DebugOcrBinding.
        val ocrContentUuidView = requireViewById<View>(ocrView, R.id.up_to_date)
        val ocrContentUuid = ActivityLayoutBinding.bind(ocrContentUuidView)
        val ocr = DebugOcrBinding(
            ocrView,
            ocrClient,
            ocrConfidence,
            ocrLanguage,
            ocrRunCnt,
            ocrRequestUuid,
            ocrText,
            ocrTimestamp,
            ocrContentUuid,
        )
        val scrollView = requireViewById<NestedScrollView>(view, R.id.scroll_view)
        val toolbar = requireViewById<MaterialToolbar>(view, R.id.toolbar)
        requireViewById<TextView>(view, R.id.toolbar_title)

        // The cast throws ClassCastException if the layout's root view is not a CoordinatorLayout.
        return FragmentNoteDetailsDebugBinding(
            view as CoordinatorLayout,
            actionBugReport,
            appBar,
            edits,
            layout,
            note,
            ocr,
            scrollView,
            toolbar,
        )
    }

    /**
     * Looks up a child of [parent] by [id], failing with the resource name when it is missing.
     */
    private fun <T : View> requireViewById(parent: View, id: Int): T =
        ViewBindings.findChildViewById<T>(parent, id)
            ?: throw NullPointerException(
                "Missing required view with ID: " + parent.resources.getResourceName(id)
            )
}
