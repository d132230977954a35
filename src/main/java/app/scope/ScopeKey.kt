package app.scope

/** Identifies one kind of [ScopeElement] within a [ComponentOwner]. */
interface ScopeKey
