package app.board4

import interaction.InteractionState

/** No touch interaction is running on the board. */
object IdleInteraction : InteractionState() {
    override fun toString(): String = "IdleInteraction"
}
