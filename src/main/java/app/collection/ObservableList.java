package app.collection;

import java.util.List;

import bn.KMappedMarker;

/**
 * A List that also carries the Kotlin mapped-type marker.
 */
public interface ObservableList extends List, KMappedMarker {}
