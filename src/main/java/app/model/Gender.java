/*
 * Pairs each gender constant with a one-letter code and builds three static lookups at class
 * initialisation, from name to constant, code to constant, and code to name string.
 */
package app.model;

import java.util.EnumSet;
import java.util.HashMap;

public enum Gender {
    FEMALE("F"),                
    MALE("M");
    public final String code;
    Gender(String code) {
        this.code = code;
    }
    
    public final static HashMap<String, Gender> byName = new HashMap<String, Gender>();
    public final static HashMap<String, Gender> byCode = new HashMap<String, Gender>();
    /**
     * Maps code to the constant's name, so "F" gives "FEMALE"; unknown codes give null.
     */
    public final static HashMap<String, String> nameByCode = new HashMap<String, String>();
    static {
            for (Gender gender: EnumSet.allOf(Gender.class)) {
                    byName.put(gender.name(), gender);
            }
    }
    static {
            for (Gender gender: EnumSet.allOf(Gender.class)) {
                    byCode.put(gender.code, gender);
            }
    }
    static {
            for (Gender gender: EnumSet.allOf(Gender.class)) {
                    nameByCode.put(gender.code, gender.name());
            }
    }
}
