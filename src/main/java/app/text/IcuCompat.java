/*
 * Finds the script subtag a locale would have once likely subtags are added, and picks the
 * mechanism by SDK level: android.icu ULocale from API 24, and reflective calls into
 * libcore.icu.ICU below that. The static block looks up the reflective methods once, and
 * maximizeAndGetScript uses them. Below API 21 both methods take and return locale strings; from
 * API 21 to 23 addLikelySubtags works on a Locale.
 */
package app.text;

import android.icu.util.ULocale;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public abstract class IcuCompat {
    public static Method addLikelySubtagsMethod;
    public static Method getScriptMethod;

    static {
        int i = Build.VERSION.SDK_INT;
        // Below API 21, a failed lookup leaves both methods null, so maximizeAndGetScript then
        // returns null instead of throwing.
        if (i < 21) {
            try {
                Class cls = Class.forName("libcore.icu.ICU");
                String str = "getScript";
                Class cls2 = String.class;
                getScriptMethod = cls.getMethod(str, new Class[]{cls2});
                addLikelySubtagsMethod = cls.getMethod("addLikelySubtags", new Class[]{cls2});
            } catch (Exception e) {
                getScriptMethod = null;
                addLikelySubtagsMethod = null;
                Log.w("ICUCompat", e);
            }
        } else if (i < 24) {
            try {
                addLikelySubtagsMethod = Class.forName("libcore.icu.ICU").getMethod("addLikelySubtags", new Class[]{Locale.class});
            } catch (Exception e2) {
                // On API 21 to 23, a missing method makes class initialization fail, so every
                // later use of the class throws.
                throw new IllegalStateException(e2);
            }
        }
    }

    public static String maximizeAndGetScript(Locale locale) {
        Method method;
        int i = Build.VERSION.SDK_INT;
        if (i >= 24) {
            // Adding likely subtags fills in the script when the locale names only a language, so
            // a locale such as en yields Latn.
            return ULocale.addLikelySubtags(ULocale.forLocale(locale)).getScript();
        }
        if (i >= 21) {
            Method method2 = addLikelySubtagsMethod;
            try {
                return ((Locale) method2.invoke(null, new Object[]{locale})).getScript();
            } catch (InvocationTargetException e) {
                Log.w("ICUCompat", e);
            } catch (IllegalAccessException e2) {
                Log.w("ICUCompat", e2);
            }
            // If the reflective call fails, the script already on the locale is used, which is an
            // empty string when none was set.
            return locale.getScript();
        }
        String script = null;
        String locale2 = locale.toString();
        Method method3 = addLikelySubtagsMethod;
        if (method3 != null) {
            try {
                locale2 = (String) method3.invoke(null, new Object[]{locale2});
            } catch (IllegalAccessException e3) {
                Log.w("ICUCompat", e3);
            } catch (InvocationTargetException e4) {
                Log.w("ICUCompat", e4);
            }
        }
        if (!(locale2 == null || (method = getScriptMethod) == null)) {
            try {
                script = (String) method.invoke(null, new Object[]{locale2});
            } catch (IllegalAccessException e5) {
                Log.w("ICUCompat", e5);
            } catch (InvocationTargetException e6) {
                Log.w("ICUCompat", e6);
            }
        }
        return script;
    }
}
