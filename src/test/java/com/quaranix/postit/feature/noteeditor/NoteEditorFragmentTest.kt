package com.quaranix.postit.feature.noteeditor

import app.navigation.CreateBoard
import app.navigation2.NoteEditorDestination
import com.quaranix.postit.MainActivity
import com.quaranix.postit.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NoteEditorFragmentTest {
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() { controller?.destroy() }

    /** J10: the app's navigator opens the note editor for a new note, on its view model. */
    @Test
    fun navigatorOpensTheEditor() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also { controller = it }.setup().get()
        activity.appNavigator.navigate(NoteEditorDestination(CreateBoard(false)))
        idleUntil { activity.supportFragmentManager.fragments.any { it is NoteEditorFragment } }
        val editor = activity.supportFragmentManager.fragments.single { it is NoteEditorFragment } as NoteEditorFragment
        assertEquals(CreateBoard(false), editor.viewModel.input)
    }
}
