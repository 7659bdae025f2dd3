package app.context;

import za.co.rallator.renvivo.RenvivoApplication;

/**
 * Holds the application for the api clients and the tasks that create them.
 */
public abstract class AppContextHolder {
    public static RenvivoApplication app;
}
