package za.co.rallator.smartfica.types;

import java.util.HashMap;
import java.util.Map;

/**
 * The document kinds captured for FICA. The value is the document type sent to the server and the
 * key of the shared document map: 1 ID/Passport, 2 ID/Passport with face, 3 proof of address.
 */
public enum DocumentTypes
{

    ID_PASSPORT(1),
    ID_PASSPORT_FACE(2),
    PROOF_OF_ADDRESS(3);

    /**
     * Keyed by constant name, so getValueForName("ID_PASSPORT") gives 1.
     */
    private static final Map<String, Integer> lookup = new HashMap<String, Integer>();
    static
    {
        for (DocumentTypes t : DocumentTypes.values()) {
            lookup.put(t.name(), t.getValue());
        }
    }
    private int value;

    DocumentTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown name throws NullPointerException when the missing value is unboxed.
     */
    public static int getValueForName(String name) {
        return lookup.get(name);
    }
}
