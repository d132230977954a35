/*
 * Provides two shared NoteUuid status instances, idle and running.
 */
package boards;

public final class ExportStatus extends NoteUuid {
    public static final ExportStatus idle = new ExportStatus();
    public static final ExportStatus running = new ExportStatus();
}
