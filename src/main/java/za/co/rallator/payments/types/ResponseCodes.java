/*
 * Enumerates result codes from a customer lookup and quote service. Success is 0, the 400xx range
 * covers customer, account and input problems, and 42000 upward covers account searches and
 * cash-sale accounts. Each constant passes a code, a short status and a user message to the
 * constructor.
 */
package za.co.rallator.payments.types;

import annotations.ActivityListener;

@ActivityListener
public enum ResponseCodes
{

    /**
     * Most non-input failures carry a message that sends the user to the provider's call centre,
     * while the blank-input codes ask the user to enter a value.
     */
    SUCCESS(0,"Success","Subscriber info successfully retrieved"),ERROR(40000,"Error","All criteria failed for quote service"),INVALIDCUSTOMER(40029,"InvalidCustomer","Invalid Customer No./REF ID/ Smartcard No. Please enter Valid Customer Identifier"),
    INVALIDCUSTOMERSTATUS(40019,"InvalidCustomerStatus","Customer status is not valid"),INVALIDCUSTOMERTYPE(40004,"InvalidCustomerType","Customer type is not valid"),INVALIDACCOUNTTYPE(40005,"InvalidAccountType","Invalid Account Type or Account does not exist for the Customer"),INVALIDACCOUNT(40018,"InvalidAccount","Either Account Invalid or Products cancelled. Please contact Multichoice Call Centre"),CHILDCUSTOMER(40021,"ChildCustomer","Child Account, please contact Multichoice Call Centre"),
    INVALIDNID(40023,"InvalidNID","Billing date is in past, Please contact MultiChoice Call Centre"),ORAEXEP(40024,"ORAEXEP","Unable to process Quote, Please contact MultiChoice Call Centre"),NODATAFOUND(40025,"NODATAFOUND","Customer Details not Found, Please contact Multichoice Call Centre"),
    OTHERS(40026,"OTHERS","Technical Error, Please contact Multichoice Call Centre"),BLANKDSN(40002,"Blank DSN","Please enter a DSN name"),BLANKIDENTIFIER(40004,"BlankIdentifier","Please enter search identifier"),
    ACCOUNTNOTEXISTS(42000,"Account does not exist","Account does not exist"),MULTIPLERECORDS(42001,"Multiple Records Found","Multiple Records Found"),CASHSALEINVALIDACCOUNT(43000,"Cash sale account: Invalid account", "Cash sale account: Invalid account");

    /**
     * The body assigns nothing, so the three arguments are not kept on the constant; code holding
     * a ResponseCodes value has only its name and ordinal to work with.
     */
    ResponseCodes(int code,String status,String message)
    {

    }
}
