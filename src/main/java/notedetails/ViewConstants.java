/*
 * Shared static values: an ExportProgressProperty built with the argument 3, and two int constants
 * that are both 0.
 */
package notedetails;

import app.trello.export.ExportProgressProperty;

public abstract class ViewConstants {

    public static final ExportProgressProperty ATTRIBUTE_DEFAULTS = new ExportProgressProperty(3);

    public static final int DEFAULT_SLOT = 0;

    public static final int DEFAULT_POSITION = 0;
}
