/*
 * Stateless UpdateResult with a shared INSTANCE; the public constructor still allows other
 * instances, which compare by identity.
 */
package app.content;

public final class UpdateNotRequired extends UpdateResult {
    public static final UpdateNotRequired INSTANCE;

    static {
        INSTANCE = new UpdateNotRequired();
    }

    public UpdateNotRequired() {
        super();
    }
}
