/*
 * Describes the bill-payment options of one payment channel, each with the reference field it asks
 * for, its display text, a list number and an offering id. The static block indexes the constants
 * by name and by list number, so the description list and the offering id for a list number come
 * from the same index.
 */
package za.co.rallator.payments.types;

import annotations.ActivityListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ActivityListener
public enum EasypayPaymentTypes
{
    TVLICENCE("epNo","TV Licence Payment",2,"Easypay Number",450),MACCOUNT("epNo","Municipal Account Payment",3,"Easypay Number",452),MUKURU("epNo","Mukuru Money Send",5,"Easypay Number",453),
    /**
     * EPFINE and NOTICEFINE share list number 4 and offering 451 but differ in the reference they
     * ask for, an Easypay number versus a fine notice number.
     */
    EPFINE("epNo","Traffic Fine Payment",4,"Easypay Number",451),NOTICEFINE("noticeNo","Traffic Fine Payment",4,"Fine Notice Number",451);
    private static final Map<String, String> lookup1 = new HashMap<String, String>();
    private static final Map<Integer, String> lookup2 = new HashMap<Integer, String>();
    private static final Map<Integer, Integer> lookup3 = new HashMap<Integer, Integer>();
    public String paymentTypeCode;
    public String description;
    public int listNumber;
    public String paymentTypeDescription;
    public int offeringId;
    static {
        for (EasypayPaymentTypes s : EnumSet.allOf(EasypayPaymentTypes.class))
            lookup1.put(s.name(), s.paymentTypeCode);
        // Keyed by listNumber, so the two fine entries collapse into one; EnumSet iterates in
        // declaration order, so NOTICEFINE's values are stored last, and here they equal EPFINE's.
        for (EasypayPaymentTypes s : EnumSet.allOf(EasypayPaymentTypes.class))
            lookup2.put(s.listNumber, s.description);
        for (EasypayPaymentTypes s : EnumSet.allOf(EasypayPaymentTypes.class))
            lookup3.put(s.listNumber, s.offeringId);
    }
    EasypayPaymentTypes(String paymentTypeCode,String description,int listNumber,String paymentTypeDescription,int offeringId)
    {
        this.paymentTypeCode=paymentTypeCode;
        this.description = description;
        this.listNumber=listNumber;
        this.paymentTypeDescription=paymentTypeDescription;
        this.offeringId=offeringId;
    }

    /**
     * Keys are the list numbers 2 to 5, so 3 gives 452 and 4 gives 451. Any other position returns
     * null from the map, and unboxing that to int throws NullPointerException.
     */
    public static int getOfferingIdForListItem(int position)
    {
        return lookup3.get(position);
    }

    public static String getPaymentTypeCodeFromName(String name)
    {
        return lookup1.get(name);
    }
    public static List<String> getPaymentTypesList()
    {
        List<String> paymentTypesList= new ArrayList<>();
        // Yields four labels, one per distinct list number; their order is whatever HashMap
        // iteration gives, which its contract does not fix.
        for(Integer key: lookup2.keySet())
        {
            paymentTypesList.add(lookup2.get(key));
        }
        return paymentTypesList;
    }
}
