package contract;

/**
 * Marker type; app.library.BoardFactory extends it.
 */
public interface ViewContract {
}
