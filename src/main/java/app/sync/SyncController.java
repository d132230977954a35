/*
 * Its static refreshSet casts the controller to NoteRepository and passes the set, with true, to
 * setBoardsDirty.
 */
package app.sync;

import java.util.Set;

import kotlin.coroutines.Continuation;

public interface SyncController {
    static Object refreshSet(SyncController controller, Set set,
                             Continuation continuation) {

        final NoteRepository repository = (NoteRepository) controller;
        return repository.setBoardsDirty(set, true, continuation);

    }
}
