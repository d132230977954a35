package app.cloudsync

/**
 * A cloud-sync failure that the library shows: [notify] is set for syncs that the user started
 * (only those open the error dialog); [handled] is set once a screen has reacted to it.
 */
sealed class CloudSyncError(val notify: Boolean) {
    var handled = false

    /** The server answered 401: the session is not signed in any more. */
    class Idle(notify: Boolean) : CloudSyncError(notify)

    /** Any other failure. */
    class Other(notify: Boolean) : CloudSyncError(notify)
}

/** No network when a sync was asked for. */
class OfflineCloudSyncError(notify: Boolean) : CloudSyncError(notify)

/** The account's refresh token has expired: the user must sign in again. */
class SessionExpiredError(notify: Boolean) : CloudSyncError(notify)
