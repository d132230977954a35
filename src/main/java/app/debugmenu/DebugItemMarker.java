package app.debugmenu;

// Marker interface without members.
public interface DebugItemMarker {}
