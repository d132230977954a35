/*
 * A CameraEvent that carries one integer error code and uses value equality, so two errors with
 * the same code are equal and hash alike.
 */
package app.camera;

public final class CameraError extends CameraEvent {
    public final int errorCode;

    public CameraError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The instanceof test also turns away null, so equals(null) returns false.
        if (!(other instanceof CameraError)) {
            return false;
        }
        CameraError cameraError = (CameraError) other;
        return this.errorCode == cameraError.errorCode;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // This agrees with equals, because equal codes give equal hashes.
        return Integer.hashCode(this.errorCode);
    }

    @Override // java.lang.Object
    public final String toString() {
        // For example, code 3 prints as Error(errorCode=3).
        return "Error(errorCode=" + this.errorCode + ")";
    }
}
