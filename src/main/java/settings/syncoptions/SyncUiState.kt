package settings.syncoptions

import app.net.auth.ApiError

/** The sync options' account state: loading, idle (signed out, the intro shown), linked, or a failed link. */
internal sealed class SyncUiState {
    object Loading : SyncUiState()
    object Idle : SyncUiState()
    object Linked : SyncUiState()
    data class Error(val error: ApiError) : SyncUiState()
}
