package contract;

/**
 * Marker type; app.library.BoardItem extends it.
 */
public interface ModelContract {
}
