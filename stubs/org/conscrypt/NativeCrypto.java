/*
 * Stand-in for the platform's org.conscrypt.NativeCrypto (native OpenSSL bindings, not served as a package that has
 * this member or Arm libraries). Only the member the project calls: the OID-to-name lookup, handed on to the
 * algorithm aliases that Bouncy Castle's provider registers for each OID.
 */
package org.conscrypt;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class NativeCrypto {

    private static final Provider PROVIDER = new BouncyCastleProvider();

    private static final String[] SERVICES = {"Signature", "KeyFactory", "KeyPairGenerator", "MessageDigest",
            "Cipher", "Mac", "AlgorithmParameters"};

    private NativeCrypto() {}

    /** Returns the algorithm name registered for an OID in dotted form, or null when none is. */
    public static String OBJ_txt2nid_longName(String oid) {
        for (String service : SERVICES) {
            String name = PROVIDER.getProperty("Alg.Alias." + service + "." + oid);
            if (name != null) {
                return name;
            }
        }
        return null;
    }
}
