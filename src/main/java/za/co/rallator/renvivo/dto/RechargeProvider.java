package za.co.rallator.renvivo.dto;

/**
 * A network or provider of the catalogue, kept in the networks table. Providers are equal when
 * their ids are, so a set holds each provider once.
 */
public class RechargeProvider {

    private int id;
    private String name;
    private String description;
    /**
     * Name of the provider's image file; the catalogue sends none, so it stays null.
     */
    private String fileName;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RechargeProvider)) return false;
        return id == ((RechargeProvider) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
