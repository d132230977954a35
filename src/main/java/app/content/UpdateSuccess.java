/*
 * Value-style UpdateResult carrying one flag; equality, hash and text form all depend on
 * wasUpdated alone.
 */
package app.content;

public final class UpdateSuccess extends UpdateResult {
    public final boolean wasUpdated;

    public UpdateSuccess(boolean wasUpdated) {
        super();
        this.wasUpdated = wasUpdated;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if(this == other) {
            return true;
        }

        // instanceof is also false for null, so equals(null) returns false.
        if(!(other instanceof UpdateSuccess)) {
            return false;
        }

        if(this.wasUpdated != ((UpdateSuccess)other).wasUpdated) {
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.wasUpdated);
    }

    @Override
    public String toString() {
        // For example, new UpdateSuccess(true) prints Success(wasUpdated=true).
        return "Success(wasUpdated=" + this.wasUpdated + ")";
    }
}
