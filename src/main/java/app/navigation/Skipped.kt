/*
 * Stateless singleton close action with no fields of its own.
 */
package app.navigation

import kotlinx.parcelize.Parcelize

@Parcelize
object Skipped : CloseAction()
