/*
 * Checked exception that always carries the same message about failing to get the last transaction
 * id.
 */
package renvivo;

public final class LastTransactionIdException extends Exception {

    public LastTransactionIdException() {
        super("Error getting last transactionid");
    }

}
