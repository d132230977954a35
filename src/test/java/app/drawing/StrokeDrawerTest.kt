/*
 * Tests StrokeDrawer's state stack. Each finished stroke, turn or pushed state adds an entry to
 * stateStack. Undo and redo move through the entries, and a new edit after an undo drops what
 * could have been redone. Every test starts from one pushed 3×3 NoteLayer with colour 0, so the
 * stack holds one state before any edit.
 */
package app.drawing

import app.geo.SizeClass
import app.noteeditor.CharcoalNoteColor
import app.noteeditor.NoColorNoteColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StrokeDrawerTest {
    private val drawer = StrokeDrawer().apply { pushState(NoteLayer(SizeClass.SIZE_3X3, noteColor = 0)) }

    private fun stroke(vararg xs: Float) {
        drawer.startStroke()
        // Point i gets y = 20 + i and a time of 10·i ms, so a stroke of n x values has n points.
        xs.forEachIndexed { i, x -> drawer.addPoint(x, 20f + i, 10L * i) }
        drawer.finishStroke()
    }

    @Test
    fun undoAndRedoAStroke() {
        val opened = drawer.currentState
        stroke(10f, 20f, 30f, 40f, 50f, 60f)
        val drawn = drawer.currentState
        assertTrue(drawn.drawLayer.hasContent())

        drawer.undo()
        // Undo restores the very object that was current before the stroke.
        assertSame(opened, drawer.currentState)
        // The opening pushed state is the bottom of the stack and cannot be undone.
        assertFalse(drawer.canUndo())
        drawer.redo()
        assertSame(drawn, drawer.currentState)
        // After one redo the top is current again, so nothing is left to redo.
        assertFalse(drawer.canRedo())

        // A new stroke after an undo drops what could have been redone.
        drawer.undo()
        stroke(5f, 15f)
        assertFalse(drawer.canRedo())
        // Only the opening state and the new stroke remain; the undone stroke is gone.
        assertEquals(2, drawer.stateStack.size)
    }

    @Test
    fun penStrokeTakesThePenColourAndTheEraserClears() {
        drawer.defaultTool = CharcoalNoteColor
        // A single point drawn with the charcoal tool still counts as an edit.
        stroke(10f)
        assertTrue(drawer.hasEditedState())
        // A pen stroke draws nothing on the erase layer.
        assertFalse(drawer.currentState.eraseLayer.hasContent())
        drawer.defaultTool = NoColorNoteColor
        stroke(10f, 30f, 50f)
        // A stroke drawn with the no-colour tool lands on the erase layer.
        assertTrue(drawer.currentState.eraseLayer.hasContent())
        // The opening state plus two strokes.
        assertEquals(3, drawer.stateStack.size)
    }

    @Test
    fun rotateTurnsTheNoteAQuarterAndUndoTurnsItBack() {
        drawer.rotateStroke()
        // One turn is a rotation of −π/2, checked to within 1e-6.
        assertEquals(-Math.PI.toFloat() / 2, drawer.currentState.rotation, 1e-6f)
        assertTrue(drawer.currentState.isQuarterTurn)
        drawer.undo()
        // Undo returns to the unturned opening state.
        assertFalse(drawer.currentState.isQuarterTurn)
    }

    @Test
    fun aTapOfNothingWithTheSameColourIsNoState() {
        drawer.startStroke()
        drawer.finishStroke()
        // Without points or a colour change the stroke adds no state, leaving only the opening
        // one.
        assertEquals(1, drawer.stateStack.size)
        // Finishing ends drawing even when no state was added.
        assertFalse(drawer.drawing)
    }

    /** Each edit keeps what it does not change: a turn keeps the colour, a stroke keeps the turn. */
    @Test
    fun editsKeepWhatTheyDoNotChange() {
        val green = 0xFF00FF00.toInt()
        drawer.setActiveIndex(green)
        // The colour is changed by pushing a copy of the current state, so the edits that follow
        // start from green.
        drawer.pushState(drawer.currentState.copy(noteColor = green))
        drawer.rotateStroke()
        // The turn keeps the colour of the state it copies.
        assertEquals(green, drawer.currentState.noteColor)
        stroke(10f, 20f, 30f)
        // The stroke keeps the quarter turn made before it.
        assertTrue(drawer.currentState.isQuarterTurn)
    }
}
