/*
 * Empty abstract base type for the step constants in DeleteStep.
 */
package app.account.delete;

public abstract class DeleteStepBase {
}
