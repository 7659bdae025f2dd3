/*
 * Groups a list of VersionFile entries under a description and sorts headers by that description.
 */
package za.co.rallator.renvivo.dto;

import java.util.ArrayList;
import java.util.List;

public class VersionHeader implements Comparable<VersionHeader> {

    private String description;
    /**
     * Starts as an empty list; setFileList replaces the reference, and passing null makes
     * getFileList return null.
     */
    private List<VersionFile> fileList = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public List<VersionFile> getFileList() {
        return fileList;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileList(List<VersionFile> versionFileList) {
        this.fileList = versionFileList;
    }

    /**
     * Uses String natural order, which is lexicographic and case-sensitive, so "1.10" sorts before
     * "1.9". A null description on either side throws NullPointerException.
     */
    @Override
    public int compareTo(VersionHeader o) {
        return this.description.compareTo(o.getDescription());
    }
}
