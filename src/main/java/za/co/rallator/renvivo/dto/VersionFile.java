package za.co.rallator.renvivo.dto;

/**
 * One file listed under a VersionHeader. Nothing reads its content.
 */
public class VersionFile {
}
