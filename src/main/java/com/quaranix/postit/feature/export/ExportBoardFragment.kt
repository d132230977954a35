package com.quaranix.postit.feature.export

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.analytics.AnalyticsTracker
import app.analytics.ExportObject
import app.board.BoardExport
import app.board.ShareArguments
import app.board.ShareIntentContract
import app.content.OcrErrorType
import app.export3.ExportFormat
import app.export3.ExportBoardBindingInflater
import app.export3.ExportBoardCallbacks
import app.export3.ExportBoardResultHandler
import app.export3.ExportOptionClickListener
import app.export3.ExportViewModel
import app.export3.Other
import app.fragment.resultCallbacks
import app.geo.ItemId
import app.navigation.ShareResult
import app.sync.NoteRepository
import app.sync.SyncController
import app.ui2.ActionResult
import app.ui2.DialogEvent
import app.ui2.ImageTextConfig
import app.ui2.viewBinding
import app.util2.dismiss
import app.util2.show
import auth.TrelloAuthenticationContract
import app.export3.TrelloExportFormat
import app.export3.LucidExportFormat
import app.navigation.OcrArguments
import app.navigation.TrelloArguments
import app.export3.MiroExportFormat
import app.navigation.OcrArguments2
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.quaranix.postit.R
import com.quaranix.postit.feature.export.databinding.FragmentExportBoardBinding
import com.quaranix.postit.persistence.accounts.AccountsRepository
import dialogresult.dialogContractListener
import flows.collectIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ocr.screens.OcrErrorDialogScreen
import progress.progressDialog

/**
 * The export screen of the selected boards: a file format is shared through the share chooser
 * (the files are rendered by ExportContentProvider when the chosen app reads them); Trello, Miro and
 * Lucid open their own export screens. When OCR is approved and some notes have no text yet, the
 * user is asked first whether to recognise it.
 */
class ExportBoardFragment : Hilt_ExportBoardFragment() {
    lateinit var syncController: SyncController

    lateinit var accountsRepository: AccountsRepository

    lateinit var shareIntentContract: ShareIntentContract

    lateinit var trelloAuthenticationContract: TrelloAuthenticationContract

    lateinit var ocrErrorDialogScreen: OcrErrorDialogScreen

    lateinit var trelloExportContract: app.trello.TrelloExportContract

    /** The Trello export screen; a completed export closes this screen too. */
    val trelloExportScreen = FragmentContractListener(this, "screen:trello:export", ::trelloExportContract,
        "screen:trello:export", ::getChildFragmentManager) { ExportBoardCallbacks(this, 2)(it) }

    lateinit var lucidExportFragmentFactory: app.imagecache.LucidExportFragmentFactory

    /** The Lucid export screen (one board); a completed export closes this screen too. */
    val lucidExportScreen = FragmentContractListener(this, "screen:lucid:export", ::lucidExportFragmentFactory,
        "screen:lucid:export", ::getChildFragmentManager) { ExportBoardCallbacks(this, 4)(it) }
    lateinit var miroExportFragmentFactory: app.integration.miro.MiroExportFragmentFactory

    /** The Miro export of the one selected board; a completed export closes this screen too. */
    val miroExportScreen = FragmentContractListener(this, "screen:miro:export", ::miroExportFragmentFactory,
        "screen:miro:export", ::getChildFragmentManager) { ExportBoardCallbacks(this, 3)(it) }

    /** The Trello sign-in, run first when no Trello account is linked; its result opens the Trello export. */
    val trelloAuthLauncher = registerForActivityResult(object : ActivityResultContract<Unit?, Any?>() {
        override fun createIntent(context: Context, input: Unit?): Intent = trelloAuthenticationContract.createIntent(context, null)
        override fun parseResult(resultCode: Int, intent: Intent?): Any? = trelloAuthenticationContract.parseResult(resultCode, intent)
    }, ExportBoardResultHandler(this, 0))

    // The view model is created as soon as the fragment reaches CREATED.
    internal val viewModel: ExportViewModel by viewModels<ExportViewModel>().also { viewModelLazy ->
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                this@ExportBoardFragment.lifecycle.removeObserver(this)
                viewModelLazy.value
            }
        })
    }

    val selectedBoards: Set<ItemId>
        get() = viewModel.input.boardUuids

    private val bindingProperty = viewBinding(ExportBoardBindingInflater)
    val binding: FragmentExportBoardBinding get() = bindingProperty.getValue(this, ::binding)

    /** Asks whether to recognise the text of the notes without text; its data is the picked format. */
    val performOcrDialog = dialogContractListener("dialog:performOcrBeforeExport") { ExportBoardCallbacks(this, 0)(it) }

    val progressDialog = progressDialog("dialog:performingOcrBeforeExport", R.string.export_performingOcr_label) {
        ExportBoardCallbacks(this, 1)(DialogEvent.Canceled)
    }

    private val ocrErrorDialog = FragmentContractListener(
        this,
        "dialog:ocrErrorDialog",
        ::ocrErrorDialogScreen,
        "dialog:ocrErrorDialog",
        ::getChildFragmentManager,
        null,
    )

    private val shareLauncher = registerForActivityResult(object : ActivityResultContract<ShareArguments, Any?>() {
        override fun createIntent(context: Context, input: ShareArguments): Intent = shareIntentContract.createIntent(context, input)
        override fun parseResult(resultCode: Int, intent: Intent?): Any? = shareIntentContract.parseResult(resultCode, intent)
    }, ExportBoardResultHandler(this, 1))

    private var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only counted on first creation, not after a configuration change or process restore.
        if (savedInstanceState == null) {
            (analytics as AnalyticsTracker).trackShareBoardSelected(ExportObject.BOARD, selectedBoards.size)
        }
        // The recognition asked for before an export: its errors are shown, else the export goes on.
        viewModel.recognizedText.collectIn(createdScope) { result ->
            progressDialog.dismiss(false)
            if (result.ocr != OcrErrorType.SUCCESS) {
                ocrErrorDialog.show(result.ocr)
            } else {
                runExport(result.format)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        binding.title.text = resources.getQuantityText(R.plurals.fragment_export_title, selectedBoards.size)
        // The kinds are ExportOptionClickListener's: the option each view stands for.
        val options = listOf(
            binding.itemTxt, binding.itemPostit, binding.itemTrello, binding.itemLucid, binding.itemMiro,
            binding.itemPdf, binding.itemImage, binding.itemPptx, binding.itemXlsx, binding.itemZip,
        )
        options.forEachIndexed { kind, item ->
            val listener = ExportOptionClickListener(item, this, kind)
            item.setOnClickListener { listener(it) }
        }
        // Lucid and Miro only take a single board.
        if (selectedBoards.size > 1) {
            binding.itemLucid.isEnabled = false
            binding.itemMiro.isEnabled = false
        }
    }

    /** Exports to the format the OCR prompt was answered for, without recognising text first. */
    suspend fun runExportAction(result: ActionResult) {
        runExport(result.data as ExportFormat)
    }

    /** Shares the selected boards in [format] through the share chooser. */
    suspend fun runExport(format: ExportFormat) {
        val mode = (format as Other).format
        val boards = (syncController as NoteRepository).database.boardQueries
        val exports = withContext(Dispatchers.IO) {
            selectedBoards.map { board -> BoardExport(board, boards.selectName(board).executeAsOneOrNull().orEmpty(), mode) }
        }
        // A single board is named in the title, several are counted.
        val title = exports.singleOrNull()?.let { getString(R.string.board_share_title, it.boardName) }
            ?: resources.getQuantityString(R.plurals.board_share_title, exports.size, exports.size)
        shareLauncher.launch(ShareArguments(exports, title))
    }

    /** The boards were shared: the screen closes and tells its caller. */
    fun finishShare() {
        if (finished) return
        finished = true
        resultCallbacks(ShareResult.BOARD_SHARED)
        resetFragmentTransitions()
        parentFragmentManager.popBackStack()
    }

    companion object {
        /**
         * Starts the export of the selected boards to [format].
         */
        @JvmStatic
        fun dispatchShareState(fragment: ExportBoardFragment, format: ExportFormat) {
            if (format is TrelloExportFormat) {
                fragment.resumedScope.launch {
                    if (fragment.accountsRepository.awaitCurrent().trello == null) {
                        fragment.trelloAuthLauncher.launch(null)
                    } else {
                        fragment.trelloExportScreen.show(TrelloArguments(fragment.selectedBoards, null))
                    }
                }
                return
            }
            if (format is LucidExportFormat) {
                fragment.resumedScope.launch {
                    val board = fragment.selectedBoards.single()
                    fragment.lucidExportScreen.show(OcrArguments(board, fragment.viewModel.hasUnrecognizedNotes(), null))
                }
                return
            }
            if (format is MiroExportFormat) {
                fragment.resumedScope.launch {
                    val promptForOcr = fragment.viewModel.hasUnrecognizedNotes()
                    fragment.miroExportScreen.show(OcrArguments2(fragment.selectedBoards.single(), promptForOcr, null))
                }
                return
            }
            if (format !is Other) {
                throw UnsupportedOperationException("The ${format.getLabel()} export screen is not in the build yet")
            }
            fragment.resumedScope.launch {
                if (fragment.viewModel.hasUnrecognizedNotes()) {
                    fragment.performOcrDialog.show(ImageTextConfig().apply {
                        setStartTextRes(R.string.export_performOcr_title)
                        setEndTextRes(R.string.export_performOcr_message)
                        setTopTextRes(R.string.export_performOcr_yes)
                        setBottomTextRes(R.string.export_performOcr_no)
                        extraParcelable = format
                    })
                } else {
                    fragment.runExport(format)
                }
            }
        }
    }
}
