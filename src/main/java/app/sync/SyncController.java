package app.sync;

import app.board2.BoardUpdateAction;

import functions.SuspendFunction4;

import java.util.Set;

import coroutines.Continuation;

/**
 * Helpers that only work when the controller is a NoteRepository; any other implementation throws
 * ClassCastException.
 */
public interface SyncController {
    static Object refreshSet(SyncController controller, Set set,
                             Continuation continuation) {

        final NoteRepository roomDirectory = (NoteRepository) controller;
        // Marks every board in the set as dirty.
        final Object r = roomDirectory.setBoardsDirty(set, true, continuation);

        return r;
    }

    static Object sendEvent(SyncController controller,
                            String tag,
                            SuspendFunction4 update,
                            Continuation continuation) {
        NoteRepository directory = (NoteRepository) controller;

        // Queues the update under its tag rather than running it here, so updates run in queue
        // order.
        return directory.getOperationsQueue2().enqueue(new BoardUpdateAction(tag, update), continuation);
    }


}
