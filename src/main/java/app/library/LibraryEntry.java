/*
 * Empty marker interface with no members.
 */
package app.library;

public interface LibraryEntry {
}
