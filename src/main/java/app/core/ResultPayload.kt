package app.core

/**
 * What an activity hands back to the caller that started it: AuthCancelled when the flow was
 * cancelled, or a success carrying its payload (app.integration.auth.Success).
 */
abstract class ActivityResultPayload
