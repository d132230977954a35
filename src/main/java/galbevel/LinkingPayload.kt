package galbevel

/** Change payload of a link button whose linking state changed: the row rebinds just its button. */
object LinkingPayload
