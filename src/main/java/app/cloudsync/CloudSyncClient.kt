package app.cloudsync

/**
 * The app's client of the cloud-sync backend ([CloudSyncApiClient]).
 */
interface CloudSyncClient
