/*
 * Abstract base with no members, extended by the delete error types here.
 */
package app.account.delete;

public abstract class AccountDeleteError {
}
