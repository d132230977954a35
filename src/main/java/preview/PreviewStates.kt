/*
 * Wraps a boolean in a PreviewState through an extension call.
 */
package preview

import app.state.PreviewState

fun Boolean.toPreviewState(): PreviewState = PreviewState(this)
