package za.co.rallator.renvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The hand-written library R classes (za.co.rallator.payments.R, za.co.rallator.smartfica.R) hold literal ids.
 * res/values/public.xml pins them; this guards that every literal
 * equals aapt's id in za.co.rallator.renvivo.R and that the runtime resource table names it the same way.
 * Uses a plain Application: it checks resources only, not the app's start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandWrittenRIdsTest {

    @Test
    public void handWrittenLibraryIdsMatchGeneratedR() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> lib : new Class<?>[] {za.co.rallator.payments.R.class, za.co.rallator.smartfica.R.class}) {
            for (Class<?> typeClass : lib.getDeclaredClasses()) {
                String type = typeClass.getSimpleName();
                Class<?> generated = Class.forName("za.co.rallator.renvivo.R$" + type);
                for (Field f : typeClass.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    f.setAccessible(true);
                    int id = f.getInt(null);
                    String what = lib.getName() + "." + type + "." + f.getName();
                    assertEquals(what, generated.getField(f.getName()).getInt(null), id);
                    assertEquals(what, type, res.getResourceTypeName(id));
                    String entry = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
                    assertEquals(what, entry, res.getResourceEntryName(id));
                    checked++;
                }
            }
        }
        assertTrue("no literal ids found", checked > 100);
    }
}
