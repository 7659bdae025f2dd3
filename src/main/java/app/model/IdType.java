/*
 * Gives each identification document type a display label and a numeric value, and builds a label
 * list plus maps from label to constant name and to value when the class initialises.
 */
package app.model;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

public enum IdType {
    ID("SA ID", 1), 
    PASSPORT("Passport", 2),
    BUSINESS("Business Reg No", 3);
    
    public final String label;    
    public final int value;    

    private IdType(String label, int value) {
            this.label = label;
            this.value = value;
    }
    
    public static final ArrayList<String> labels = new ArrayList<String>();
    public final static HashMap<String, String> nameByLabel = new HashMap<String, String>();
    public final static HashMap<String, Integer> valueByLabel = new HashMap<String, Integer>();
    static {
        for (IdType idType: EnumSet.allOf(IdType.class)) {
            nameByLabel.put(idType.label, idType.name());
        }
    }
    static {
        // Filled in declaration order, so labels reads SA ID, Passport, Business Reg No, matching
        // values 1 to 3.
        for (IdType idType: IdType.values()) {
            labels.add(idType.label.toString());
        }
    }
    static {
        for (IdType idType: EnumSet.allOf(IdType.class)) {
            valueByLabel.put(idType.label, idType.value);
        }
    }
    
}
