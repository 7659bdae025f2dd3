/*
 * Finds a captured document in the given map, using as key the value DocumentTypes.getValueForName
 * returns for the constant's name.
 */
package za.co.rallator.smartfica.activity;

import java.util.HashMap;

import za.co.rallator.smartfica.types.DocumentTypes;

public abstract class DocumentTypeLookup {
    public static Object lookupByDocumentType ( DocumentTypes docType, HashMap capturedDocuments ){
        return capturedDocuments.get(DocumentTypes.getValueForName(docType.name()));
    }
}
