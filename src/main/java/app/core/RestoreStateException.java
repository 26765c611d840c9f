/*
 * Checked IOException with a fixed message about an empty graphics stack.
 */
package app.core;

import java.io.IOException;

public final class RestoreStateException extends IOException {
    public RestoreStateException() {
        super("Cannot execute restore, the graphics stack is empty");
    }
}
