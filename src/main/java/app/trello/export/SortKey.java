package app.trello.export;

/**
 * Items that sort by sortKey and show label.
 */
public abstract class SortKey implements Comparable {

    public abstract String label();

    public abstract String sortKey();

}
