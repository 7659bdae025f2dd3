/*
 * Gives a static slot for one shared SharedHolder instance.
 */
package api;

import app.context.AppContextHolder;

public final class SharedHolder extends AppContextHolder {
    public static SharedHolder instance;
}
