/*
 * Empty interface in the notedetails package with no members.
 */
package notedetails;

public interface NoteDetailsMarker {}
