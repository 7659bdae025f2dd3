package za.co.rallator.renvivo.dto;

/**
 * A recharge type of one provider (airtime, data, electricity...), kept in the rechargetypes
 * table. variable is true when the dealer types the amount instead of picking an offering.
 */
public class RechargeProduct {

    private int id;
    private String code;
    private String name;
    private String description;
    private boolean variable;
    private int network;
    private String networkName;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isVariable() {
        return variable;
    }

    public int getNetwork() {
        return network;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVariable(boolean variable) {
        this.variable = variable;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }
}
