/*
 * Checked exception with no message, thrown when the server reports no content.
 */
package za.co.rallator.payments.service;

public class ItemNotFoundException extends Exception {

	public ItemNotFoundException(){}
	
	
}
