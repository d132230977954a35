/*
 * Value object holding the redirect URI for an authorization flow. Equality and hashing depend
 * only on redirectUri.
 */
package app.lucid;

import android.net.Uri;

public final class LucidAuthConfig {
    public final Uri redirectUri;

    public LucidAuthConfig(Uri redirectUri) {
        this.redirectUri = redirectUri;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof LucidAuthConfig) {
                LucidAuthConfig config = (LucidAuthConfig) other;
                // redirectUri must be non-null, because equals is called on it here and hashCode
                // calls it too.
                if (redirectUri.equals(config.redirectUri)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // the constant covers the fixed configuration values
        return redirectUri.hashCode() - 2037379267;
    }

    @Override
    public final String toString() {
        // The client and endpoint fields in this text are fixed literals, so only the redirect URI
        // differs between instances.
        return "LucidApiConfig(clientId=YOUR_CLIENT_ID, clientSecret=YOUR_CLIENT_SECRET, baseAuthUrl=https://lucid.app, baseApiUrl=https://api.lucid.co, redirectUri="
                + redirectUri + ")";
    }
}
