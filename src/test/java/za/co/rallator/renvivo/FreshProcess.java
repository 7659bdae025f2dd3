package za.co.rallator.renvivo;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric keeps one class loader for all tests, so the app's process-wide singletons would carry one
 * test's database (in that test's temporary folder) into the next test's application. Before each test's
 * application is created, this clears them, as a new process would start: every test begins as a fresh
 * install. Registered in META-INF/services.
 */
public final class FreshProcess implements TestEnvironmentLifecyclePlugin {
    /** Class and static field, set back to null (a map of documents held between screens is emptied). */
    private static final String[][] SINGLETONS = {
            {"app.data.DatabaseHelper", "instance"}, {"app.worker.BluetoothPrinter", "instance"},
            {"za.co.rallator.payments.db.DbHelper", "helper"}, {"za.co.rallator.smartfica.db.DbHelper", "helper"},
            {"za.co.rallator.smartfica.activity.BaseActivity", "docDetails"},
            {"za.co.rallator.renvivo.activity.DealerRegistrationActivity", "documentDetails"}};

    @Override
    public void onSetupApplicationState() {
        ClassLoader app = Thread.currentThread().getContextClassLoader();
        for (String[] singleton : SINGLETONS) {
            try {
                java.lang.reflect.Field field = Class.forName(singleton[0], false, app).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                if (field.getType() == java.util.HashMap.class) {
                    ((java.util.HashMap<?, ?>) field.get(null)).clear();
                } else {
                    field.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot reset " + singleton[0], e);
            }
        }
    }
}
