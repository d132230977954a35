/*
 * Suspend lambda for the team-selection fragment that awaits the view model's deferred teams
 * result, then shows either the team list or an error dialog before starting the postponed enter
 * transition. For a team list it restores the selection saved in the bundle, makes sure the
 * adapter's selected team is in the new list, and renders the current export state. label tracks
 * three resume points: after awaiting teams (1), after updateUiState (2) and after awaiting a
 * frame (3). Every outcome ends by waiting one frame and starting the postponed transition.
 */
package app.miro.export;

import an.Function2;

import android.os.Bundle;

import com.quaranix.postit.R;
import com.quaranix.postit.feature.miro.export.MiroSelectTeamFragment;

import app.ui2.ImageTextConfig;

import hn.Extensions;

import app.ui.list.DetailScreenBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

import mm.Unit;

import nm.ListUtils;

import app.callback.Continuation;

import rm.CoroutineSingletons;

import sm.SuspendLambda;

import up.CoroutineScope;
import up.DeferredJob;

import vp.FrameWaiter;

import y7.DialogController;

public final class LoadTeamsCoroutine extends SuspendLambda implements Function2 {
    public int label;
    public final MiroSelectTeamFragment fragment;
    /**
     * Null on first creation, in which case no saved selection is restored.
     */
    public final Bundle savedInstanceState;

    public LoadTeamsCoroutine(MiroSelectTeamFragment fragment, Bundle savedInstanceState, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadTeamsCoroutine(this.fragment, this.savedInstanceState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadTeamsCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        MiroSelectTeamFragment fragment = this.fragment;
        DialogController errorDialog = fragment.errorDialog;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        int label = this.label;
        loaded: {
            // Dispatch on the resume point: 3 finishes the transition, 2 goes on to the frame
            // wait, and 1 handles the awaited teams result below.
            if (label != 0) {
                if (label != 1) {
                    if (label != 2) {
                        if (label != 3) {
                            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
                        }
                        Extensions.throwOnFailure(result);
                        fragment.startPostponedEnterTransition();
                        return Unit.INSTANCE;
                    }
                    Extensions.throwOnFailure(result);
                    break loaded;
                }
                // Resumed from the teams await, so result now holds the loaded result and falls
                // through to the type checks.
                Extensions.throwOnFailure(result);
            } else {
                Extensions.throwOnFailure(result);
                DeferredJob teamsJob = fragment.getViewModel().teams;
                this.label = 1;
                result = teamsJob.await(this);
                if (result == suspended) {
                    return suspended;
                }
            }
            TeamsLoadedResult teamsLoadedResult = (TeamsLoadedResult) result;
            if (teamsLoadedResult instanceof MiroTeamsResult) {
                Extensions.setDialogShown(fragment.loggedOutDialog, false);
                Bundle bundle = this.savedInstanceState;
                if (bundle != null) {
                    // Restore the team that was selected before the state was saved
                    Iterator iterator = ((MiroTeamsResult) teamsLoadedResult).teams.iterator();
                    Object candidate;
                    // Linear search for the first team whose id equals the saved parcelable;
                    // candidate ends as null when no team matches.
                    do {
                        if (!iterator.hasNext()) {
                            candidate = null;
                            break;
                        }
                        candidate = iterator.next();
                    } while (!Objects.equals(((MiroTeam) candidate).id,
                            bundle.getParcelable("MiroSelectTeamFragment:selectedTeamId")));
                    MiroTeam savedTeam = (MiroTeam) candidate;
                    // When the saved id is not in the list, the adapter keeps its current
                    // selection, which the check below may still replace.
                    if (savedTeam != null) {
                        fragment.getTeamAdapter().selectedTeam = savedTeam;
                    }
                }
                TeamAdapter teamAdapter = fragment.getTeamAdapter();
                ArrayList teams = ((MiroTeamsResult) teamsLoadedResult).teams;
                teamAdapter.teams = teams;
                // The selection must belong to the new list, so a selection that is absent from it
                // falls back to the first team.
                if (!ListUtils.contains(teams, teamAdapter.selectedTeam)) {
                    teamAdapter.selectedTeam = (MiroTeam) ListUtils.first(teams);
                }
                // The whole list is refreshed because both the teams and the selection may have
                // changed.
                teamAdapter.notifyDataSetChanged();
                DetailScreenBinding binding = fragment.getBinding();
                ExportState exportState = fragment.exportState;
                this.label = 2;
                if (MiroSelectTeamFragment.updateUiState(fragment, binding, exportState, this) == suspended) {
                    return suspended;
                }
            } else if (teamsLoadedResult instanceof CancelledResult) {
                ImageTextConfig imageTextConfig = new ImageTextConfig();
                imageTextConfig.setStartTextRes(R.string.common_noNetwork_title);
                imageTextConfig.setEndTextRes(R.string.common_noNetwork_text);
                Extensions.showDialog(errorDialog, imageTextConfig, 8);
            } else {
                // Only three result types are handled; any other subtype throws.
                if (!(teamsLoadedResult instanceof SuccessResult)) {
                    throw new NoWhenBranchMatchedException();
                }
                ImageTextConfig imageTextConfig2 = new ImageTextConfig();
                imageTextConfig2.setStartTextRes(R.string.miroExport_profileLoadFailed_title);
                imageTextConfig2.setEndTextRes(R.string.miroExport_profileLoadFailed_text);
                Extensions.showDialog(errorDialog, imageTextConfig2, 8);
            }
        }
        // Waits for the next frame before starting the postponed enter transition, so the content
        // set above is laid out first.
        this.label = 3;
        if (FrameWaiter.awaitFrame(this) == suspended) {
            return suspended;
        }
        fragment.startPostponedEnterTransition();
        return Unit.INSTANCE;
    }
}
