/*
 * Declares only private udid and tokenId strings, with no constructor body or accessors.
 */
package za.co.rallator.renvivo.dto;

public class AuthenticationDetail {
    private String udid;
    private String tokenId;
}
