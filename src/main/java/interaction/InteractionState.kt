package interaction

/** What a touch on the board is doing: idle, about to drag, dragging a note or group, resizing. */
abstract class InteractionState
