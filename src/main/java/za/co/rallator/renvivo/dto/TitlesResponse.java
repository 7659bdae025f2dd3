/*
 * Wraps a list of title strings.
 */
package za.co.rallator.renvivo.dto;

import java.util.List;

public class TitlesResponse {

    protected List<String> titles;

    /**
     * The no-argument form leaves titles null.
     */
    public TitlesResponse() {

    }

    public TitlesResponse(List<String> titles) {

        this.titles = titles;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getTitleList() {

        return titles;
    }

}
