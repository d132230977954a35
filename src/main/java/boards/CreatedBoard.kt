/*
 * Holds a Lucid board id together with its bounds.
 */
package boards

data class CreatedBoard(
    val lucidBoardId: String,
    val bounds: CameraEvent,
)
