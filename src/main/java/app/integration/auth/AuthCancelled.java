package app.integration.auth;

import app.core.ActivityResultPayload;

public final class AuthCancelled extends ActivityResultPayload {
    /**
     * Holds no state, so the one shared INSTANCE serves every use.
     */
    public static final AuthCancelled INSTANCE = new AuthCancelled();
}
