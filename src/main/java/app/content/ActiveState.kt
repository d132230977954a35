package app.content

/** Whether the app is in use (ACTIVE) or not (INACTIVE), as ActiveStateHolder publishes it. */
enum class ActiveState { ACTIVE, INACTIVE }
