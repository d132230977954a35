/*
 * Hosts the note editor in a fragment container, adding a NoteEditorFragment tagged "note_editor"
 * only on first creation, so a restored instance keeps its existing fragment.
 */
package com.quaranix.postit.feature.noteeditor

import android.os.Bundle
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseActivity

class NoteEditorActivity : BaseActivity(R.layout.fragment_container) {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    if (savedInstanceState == null) {
      val transaction = supportFragmentManager.beginTransaction()
      transaction.add(R.id.fragment_container, NoteEditorFragment(), "note_editor")
      transaction.commit()
    }
  }
}
