/*
 * Mutable holder for the logged-in dealer's id, name, phone number and role.
 */
package za.co.rallator.renvivo.dto;

/**
 * The dealer who logged in, read from the registration table.
 */
public class User {

    /**
     * id is a primitive int, so a user whose id was never set reads as 0.
     */
    private int id;
    private String name;
    private String msisdn;
    private String role;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
