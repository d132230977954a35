/*
 * Declares no members and serves only as a common type for implementers.
 */
package app.account.delete;

public interface AccountDeleteAction {

}
