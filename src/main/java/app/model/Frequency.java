/*
 * Ties each schedule frequency to a one-digit string code and fills static maps keyed by constant
 * name and by code at class initialisation.
 */
package app.model;

import java.util.EnumSet;
import java.util.HashMap;

public enum Frequency {
    Daily("0"),
    Weekly("1"),
    Monthly("2");

    public final String code;

    Frequency(String code) {
        this.code = code;
    }

    public final static HashMap<String, Frequency> byName = new HashMap<String, Frequency>();
    public final static HashMap<String, Frequency> byCode = new HashMap<String, Frequency>();

    static {
        for (Frequency frequency : EnumSet.allOf(Frequency.class)) {
            byName.put(frequency.name(), frequency);
        }
    }

    static {
        // A code other than "0", "1" or "2" finds no entry, so get returns null.
        for (Frequency frequency : EnumSet.allOf(Frequency.class)) {
            byCode.put(frequency.code, frequency);
        }
    }
}
