/*
 * Joins a raw java.util.List with Kotlin's KMappedMarker and adds no members.
 */
package app.collection;

import java.util.List;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface ObservableList extends List, KMappedMarker {}
