/*
 * Flow collector for the team-selection screen with two roles chosen by kind. Kind 0 passes each
 * ExportState to the fragment's updateUiState. Other kinds treat each value as an ExportSummary
 * and write it into the board summary views, fetching the thumbnail bitmap from the image
 * repository as a suspending step. bindBoard keeps its progress in a BindBoardContinuation, so a
 * resumed call can set the bitmap on the ImageView it saved before suspending. A null summary sets
 * the parent export fragment's status to COMPLETE instead.
 */
package app.miro.export;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.board.ExportSummary;

import com.quaranix.postit.R;
import com.quaranix.postit.feature.miro.export.MiroExportFragment;
import com.quaranix.postit.feature.miro.export.MiroSelectTeamFragment;

import hn.Extensions;

import j5.BitmapFlowBuilder;

import mm.Unit;

import app.navigation.ExportStatus;

import app.sync.ImageRepository;
import app.sync.ImageRepositoryImpl;

import app.callback.Continuation;

import rm.CoroutineSingletons;

import xp.FlowCollector;

import app.content.Uuid;

public final class ExportCollector implements FlowCollector {
    public final int kind;
    public final MiroSelectTeamFragment fragment;

    public ExportCollector(MiroSelectTeamFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * Suspending binder for one summary: the first pass fills the text views and starts the
     * thumbnail fetch, and the resumed pass, at label 1, only sets the fetched bitmap.
     */
    public Object bindBoard(ExportSummary exportSummary, Continuation continuation) {
        BindBoardContinuation state;
        resumed: {
            // A continuation of this type with the sign bit set in its label marks a resume call,
            // so it is reused and the bit is cleared by subtracting Integer.MIN_VALUE; for example
            // 0x80000001 becomes 1. Otherwise a fresh state wraps the caller's continuation.
            if (continuation instanceof BindBoardContinuation) {
                state = (BindBoardContinuation) continuation;
                int label = state.label;
                if ((label & 0x80000000) != 0) {
                    state.label = label - Integer.MIN_VALUE;
                    break resumed;
                }
            }
            state = new BindBoardContinuation(this, continuation);
        }
        Object result = state.result;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        int label = state.label;
        Unit unit = Unit.INSTANCE;
        ImageView thumbnail;
        // On resume, result holds the fetched bitmap and the target view comes back from the saved
        // state.
        if (label != 0) {
            if (label != 1) {
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            thumbnail = state.thumbnail;
            Extensions.throwOnFailure(result);
        } else {
            Extensions.throwOnFailure(result);
            MiroSelectTeamFragment fragment = this.fragment;
            if (exportSummary == null) {
                // Nothing left to export
                Fragment parentFragment = fragment.getParentFragment();
                // The parent fragment is cast to MiroExportFragment, so this branch needs that
                // fragment as the parent.
                BitmapFlowBuilder.setExportStatus((MiroExportFragment) parentFragment, ExportStatus.COMPLETE);
                return unit;
            }
            Object[] withoutTextArgs = new Object[1];
            long notesWithoutText = exportSummary.notesWithoutText;
            fragment.getBinding().emptyState.name.setText(exportSummary.name);
            TextView notesWithTextView = fragment.getBinding().emptyState.notesWithText;
            Resources resources = fragment.getResources();
            Object[] withTextArgs = new Object[1];
            long notesWithText = exportSummary.notesWithText;
            withTextArgs[0] = Long.valueOf(notesWithText);
            // The count both selects the plural form, through the int cast, and fills the format
            // argument; a count of 1 picks the singular string.
            notesWithTextView.setText(resources.getQuantityString(R.plurals.miroExport_notesWithText_label,
                    (int) notesWithText, withTextArgs));
            TextView notesWithoutTextView = fragment.getBinding().emptyState.notesWithoutText;
            Resources resources1 = fragment.getResources();
            withoutTextArgs[0] = Long.valueOf(notesWithoutText);
            notesWithoutTextView.setText(resources1.getQuantityString(R.plurals.miroExport_notesWithoutText_label,
                    (int) notesWithoutText, withoutTextArgs));
            // 0 is VISIBLE and 8 is GONE, so the notes-without-text line is hidden when that count
            // is zero.
            fragment.getBinding().emptyState.notesWithoutText.setVisibility(notesWithoutText > 0L ? 0 : 8);
            thumbnail = fragment.getBinding().emptyState.thumbnail;
            ImageRepository imageRepository = fragment.imageRepository;
            Uuid thumbnailUuid = exportSummary.thumbnailUuid;
            // The view and label are stored before the fetch, because if the fetch suspends, the
            // resumed call reads them back from this state.
            state.thumbnail = thumbnail;
            state.label = 1;
            result = ((ImageRepositoryImpl) imageRepository).fetch(thumbnailUuid, state);
            // If the fetch completed without suspending, execution falls through and sets the
            // bitmap right away.
            if (result == suspended) {
                return suspended;
            }
        }
        thumbnail.setImageBitmap((Bitmap) result);
        return unit;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                {
                    ExportState exportState = (ExportState) obj;
                    MiroSelectTeamFragment fragment = this.fragment;
                    Object result = MiroSelectTeamFragment.updateUiState(fragment, fragment.getBinding(), exportState,
                            continuation);
                    // Unit is returned unless updateUiState suspended, in which case the suspended
                    // marker is passed up.
                    return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
                }
            default:
                return bindBoard((ExportSummary) obj, continuation);
        }
    }
}
