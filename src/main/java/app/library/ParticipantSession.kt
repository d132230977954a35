package app.library

/** A library row for a session the user takes part in (the adapter's meeting rows). */
class ParticipantSession
