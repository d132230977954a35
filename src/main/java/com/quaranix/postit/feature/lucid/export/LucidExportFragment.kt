package com.quaranix.postit.feature.lucid.export

import android.app.Dialog
import app.analytics.OcrStatus
import app.analytics.SharingAnalytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.analytics.AuthResult
import app.analytics.ExportState
import app.flow.ExportCloseDialog
import app.flow.LucidExportFailed
import app.flow.LucidExportLinked
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.registerContract
import app.ui2.ChildFragmentsHost
import app.ui2.ImageTextConfig
import app.imagecache.LucidAuthContract
import app.flow.LucidExportViewModel
import app.fragment.requireArgs
import app.fragment.resultCallbacks
import app.navigation.Authenticated
import app.navigation.ExportResult
import app.navigation.NotAuthenticated
import app.navigation.OcrArguments
import app.util2.show
import dialogresult.dialogContractListener
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The Lucid export dialog: it hosts the OCR prompt, the review of the board's notes and the folder
 * screen, which exports the board, in turn; a Lucid sign-in comes first when no account is linked.
 */
class LucidExportFragment : Hilt_LucidExportFragment(), ChildFragmentsHost {
    lateinit var lucidAuthContract: LucidAuthContract
    lateinit var analytics: SharingAnalytics

    internal val viewModel: LucidExportViewModel by viewModels<LucidExportViewModel>().also { viewModelLazy ->
        // Creates the view model as soon as the fragment is created
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // The observer removes itself, so the forced creation happens once per fragment
                // instance.
                this@LucidExportFragment.lifecycle.removeObserver(this)
                viewModelLazy.value
            }
        })
    }

    /** Kept in the arguments, so it survives recreation; the OCR prompt is only offered once. */
    private var promptForOcr: Boolean
        get() = requireArguments().getBoolean(PROMPT_FOR_OCR, requireArgs<OcrArguments>().promptForOcr)
        set(value) = requireArguments().putBoolean(PROMPT_FOR_OCR, value)

    /**
     * When sign-in returns with a code, the account is linked; once it is, the child is evaluated
     * again, so a now linked user moves on to folder selection.
     */
    private val lucidAuthLauncher = registerContract(::lucidAuthContract) { result ->
        when (result) {
            is Authenticated -> viewModel.linkAccount(result.authCode)
            NotAuthenticated -> analytics.trackLucidLinking(AuthResult.Cancelled, ExportState.Export)
        }
    }

    private val lucidLinkFailureDialog = dialogContractListener("dialog:lucidLinkFailure") { }

    fun handleLinkResult(result: ExportResult) {
        // The result is set before any dismissal, so a cancel still reports it; other results keep
        // the dialog open.
        resultCallbacks(result)
        if (result == ExportResult.CANCELED) {
            dismiss()
        }
    }

    fun updateChildFragment() {
        // A folder screen with no selected folder is treated like review while no account is
        // linked, and otherwise stays, reloading its folders. Any other child, or none, throws.
        val status = when (val childFragment = childFragmentManager.findFragmentById(R.id.fragment_container)) {
            is LucidOcrPromptFragment -> OcrStatus.OCR
            is LucidReviewNotesFragment -> OcrStatus.REVIEW
            is LucidSelectFolderFragment -> if (childFragment.selectedFolder != null) OcrStatus.EXPORT
                else if (viewModel.selectedAccount.value != null) OcrStatus.DONE else OcrStatus.REVIEW
            else -> throw IllegalStateException("Unknown fragment: ${childFragment?.javaClass}")
        }
        when (status) {
            OcrStatus.OCR -> {
                childFragmentManager.commit {
                    replace(R.id.fragment_container, LucidReviewNotesFragment())
                }
                // Stored as false so later use of promptForOcr no longer selects the OCR prompt.
                promptForOcr = false
            }
            OcrStatus.REVIEW -> if (viewModel.selectedAccount.value != null) {
                childFragmentManager.commit {
                    replace(R.id.fragment_container, LucidSelectFolderFragment())
                    // The back stack entry lets back return from folder selection to the review
                    // screen.
                    addToBackStack(null)
                }
            } else {
                // Not linked yet, start the Lucid sign-in first
                lucidAuthLauncher.launch(null)
            }
            // This cast holds because EXPORT is only derived from a LucidSelectFolderFragment
            // child.
            OcrStatus.EXPORT ->
                (childFragmentManager.findFragmentById(R.id.fragment_container) as LucidSelectFolderFragment).startExport()
            OcrStatus.DONE -> viewModel.loadFolders()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on first creation; after recreation the child fragment manager restores the child,
        // and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            childFragmentManager.commit {
                add(R.id.fragment_container, if (promptForOcr) LucidOcrPromptFragment() else LucidReviewNotesFragment())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_container, container, false)

    /** Back steps back through the children, or cancels or ends a running export (ExportCloseDialog). */
    override fun createDialog(inflater: LayoutInflater, savedInstanceState: Bundle?): Dialog =
        ExportCloseDialog(this, inflater.context)

    override fun onStart() {
        super.onStart()
        lifecycleHelper.startedScope.launch {
            viewModel.ocrPrompt.collect { state ->
                when (state) {
                    // The account may reach selectedAccount after the link state, so it is awaited
                    // first; else the sign-in would start again.
                    LucidExportLinked -> {
                        viewModel.selectedAccount.first { it != null }
                        updateChildFragment()
                    }
                    is LucidExportFailed -> lucidLinkFailureDialog.show(ImageTextConfig().apply {
                        setStartTextRes(R.string.lucidExport_linkFailed_title)
                        setEndTextRes(R.string.lucidExport_linkFailed_message)
                        setTopTextRes(R.string.general_ok_action)
                    })
                    null -> return@collect
                }
                viewModel.ocrPrompt.value = null
            }
        }
    }

    private companion object {
        const val PROMPT_FOR_OCR = "LucidExportFragment:promptForOcr"
    }
}
