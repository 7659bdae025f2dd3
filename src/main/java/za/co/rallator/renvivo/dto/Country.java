/*
 * Plain data holder for one country, with a getter and setter per field and no checks or derived
 * values.
 */
package za.co.rallator.renvivo.dto;

/**
 * A country of the countries list; isForShortList marks the few shown first.
 */
public class Country {

    /**
     * countryId is a boxed Integer, so it stays null until setCountryId is called, while the
     * boolean flag defaults to false.
     */
    private Integer countryId;
    private String countryCode;
    private String countryName;
    private boolean isForShortList;

    public Integer getCountryId() {
        return countryId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public boolean isForShortList() {
        return isForShortList;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setisForShortList(boolean isForShortList) {
        this.isForShortList = isForShortList;
    }
}
