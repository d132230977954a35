/*
 * Marker interface with no members; the export service casts its generated component to it before
 * reading dependencies.
 */
package app.export2;

public interface ExportComponent {
}
