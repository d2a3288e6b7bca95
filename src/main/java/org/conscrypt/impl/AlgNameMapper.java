package org.conscrypt.impl;

import org.conscrypt.NativeCrypto;

/**
 * A Class to bridge Cryptographic Algorithm's numerical OIDs (Object Identifier)
 * and theirs names, using the native OpenSSL lookup.
 */

public class AlgNameMapper {

    private AlgNameMapper() {}

    /**
     * No-op.
     */
    public static void setSource(Object source) {
    }

    /***
     * Method that maps OIDs (Object Identifier) passed as a String to their
     * long algorithm names
     *
     * @param OID  the OID String to map to
     * @return The long algorithm name String
     */

    public static String map2AlgName(String OID) {
        return NativeCrypto.OBJ_txt2nid_longName(OID);
    }
}
