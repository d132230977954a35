/*
 * Stateless error subtype with one shared instance; Object equality means identity comparison.
 */
package app.account.delete;

public final class AccountDeleteNetworkError extends AccountDeleteError {
    public static final AccountDeleteNetworkError instance = new AccountDeleteNetworkError();
}
