/*
 * Every instance equals every other one, hashCode is always -1 * 31 = -31, and toString returns a
 * fixed string.
 */
package app.account.delete;

public final class AccountDeleteUnknownError extends AccountDeleteError {

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof AccountDeleteUnknownError;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(-1) * 31;
    }

    @Override
    public String toString() {
        return "UnknownError(code=-1, errorBody=null)";
    }
}
