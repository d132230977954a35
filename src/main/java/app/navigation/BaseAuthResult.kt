package app.navigation

/** Outcome of linking Trello: Authenticated2 with the token, or Cancelled. */
sealed class BaseAuthResult
