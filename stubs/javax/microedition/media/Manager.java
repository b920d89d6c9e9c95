// Stand-in for javax.microedition.media.Manager (JSR-135): MicroEmulator's createPlayer(String) returns null for every locator, this one opens capture:// as a camera. It must come before the MicroEmulator jar on the host's class path; it has only createPlayer(String), the member the MIDlet calls.
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

    private Manager() {
    }

    /** "capture://video" and "capture://image" give a camera whose snapshots are blank images. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        // A null locator gives MediaException here, while JSR-135 throws IllegalArgumentException.
        if (locator != null && locator.startsWith("capture://")) {
            return new CapturePlayer(locator);
        }
        throw new MediaException("no player for " + locator);
    }
}
