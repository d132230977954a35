package app.sync;

import app.board2.BoardUpdateAction;

import functions.SuspendFunction4;

import coroutines.Continuation;

/**
 * SyncController.sendEvent, waiting on BoardUpdateAction (board model); move it back into
 * SyncController as that lands.
 */
public final class SyncControllerRest {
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
