/*
 * Bundles a version string with four sets that make up an offering: providers, products, bundles
 * and hotkey offerings.
 */
package za.co.rallator.renvivo.dto;

import java.util.HashSet;
import java.util.Set;

public class CompleteOffering{

    private String 		  versionOffering;
    /**
     * Each set starts as an empty HashSet, so getters return an empty set rather than null unless
     * a setter stores null. Duplicates are collapsed using each element type's equals and
     * hashCode.
     */
    Set<RechargeProvider> providers = new HashSet<RechargeProvider>();
    Set<RechargeProduct>  products = new HashSet<RechargeProduct>();
    Set<RechargeOffering> bundles = new HashSet<RechargeOffering>();
    Set<ShortcutKey> 	  hotkeyOfferings = new HashSet<ShortcutKey>();

    public CompleteOffering() {

    }

    /**
     * Getters hand out the live sets and setters store the given set itself, so changes through
     * either reference show up here.
     */
    public Set<RechargeOffering> getBundles() {
        return bundles;
    }

    public Set<ShortcutKey> getHotkeyOfferings() {
        return hotkeyOfferings;
    }

    public Set<RechargeProduct> getProducts() {
        return products;
    }

    public Set<RechargeProvider> getProviders() {
        return providers;
    }

    public String getVersionOffering() {
        return versionOffering;
    }

    public void setBundles(Set<RechargeOffering> bundles) {
        this.bundles = bundles;
    }

    public void setHotkeyOfferings(Set<ShortcutKey> hotkeyOfferings) {
        this.hotkeyOfferings = hotkeyOfferings;
    }

    public void setProducts(Set<RechargeProduct> products) {
        this.products = products;
    }

    public void setProviders(Set<RechargeProvider> providers) {
        this.providers = providers;
    }

    public void setVersionOffering(String version) {
        this.versionOffering = version;
    }
}
