package app.miro.export

/**
 * Outcome of loading the Miro teams the export can go to (loadMiroTeams): the teams of every
 * linked account, or why linking the new account failed.
 */
sealed class LoadMiroTeamsResult

data class MiroTeamsLoaded(val teams: List<MiroTeam>) : LoadMiroTeamsResult()

/** Linking failed while the device was online (or the API answered an error). */
object MiroTeamsFailed : LoadMiroTeamsResult()

/** Linking failed because the device is offline. */
object MiroTeamsOffline : LoadMiroTeamsResult()
