/*
 * Stand-in for the vendor licence library main.LicenseUtil (not shipped with the project). It
 * grants nothing: licenseStr reads no licence and answers "" for every file, as for a store that
 * holds no valid licence. SyncDataToStoreServiceImpl.updateLicense then writes the licence that
 * head office sends into the file, as it does for a store without one.
 */
package main;

public class LicenseUtil {

    /**
     * @return always "" (no valid licence)
     */
    public static String licenseStr(String licenseFilePath) {
        return "";
    }
}
