/*
 * Empty abstract base for update outcomes, extended by UpdateSuccess and UpdateNotRequired.
 */
package app.content;

public abstract class UpdateResult {
}
