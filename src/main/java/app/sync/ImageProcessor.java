/*
 * Static helpers that cast the given ImageProcessor to ImageRepository. processList schedules a
 * save of the list together with two empty lists, and processWithSize loads a URI image bounded by
 * the repository's maxSize.
 */
package app.sync;

import app.geo.FolderId;

import java.util.List;

import kotlin.collections.EmptyList;

import kotlin.coroutines.Continuation;

public interface ImageProcessor {
    static void processList(ImageProcessor mode, List list) {
        EmptyList empty = EmptyList.INSTANCE;
        ((ImageRepository) mode).scheduleSave(list, empty, empty);
    }

    static Object processWithSize(ImageProcessor mode, FolderId folderId, Continuation continuation) {
        // A processor that is not an ImageRepository fails this cast with a ClassCastException.
        int width = ((ImageRepository) mode).maxSize.getWidth();
        int height = ((ImageRepository) mode).maxSize.getHeight();

        return ((ImageRepository) mode).loadUriImage(folderId, width, height, continuation);

    }
}
