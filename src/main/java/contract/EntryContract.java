package contract;

/**
 * Marker type; app.library.BoardEntryItem extends it.
 */
public interface EntryContract {
}
