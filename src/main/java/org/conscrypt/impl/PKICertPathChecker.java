package org.conscrypt.impl;

import java.io.IOException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.PKIXCertPathChecker;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extension;

public class PKICertPathChecker extends PKIXCertPathChecker {

    private final Set<String> criticalExtensions = new HashSet<>();

    /**
     * Constructor. "id_ce_extKeyUsage" is a critical extension that must be checked
     * by the PKI validation process.
     */
    public PKICertPathChecker() {
        criticalExtensions.add(X509Extension.extendedKeyUsage.getId());
    }

    @Override
    public void init(boolean arg) throws CertPathValidatorException {

    }

    @Override
    public boolean isForwardCheckingSupported() {
        return false;
    }

    /**
     * Return the set of supported Extensions. All unresolved extensions found into
     * this set should be removed by the check method.
     *
     * @return Set of extension as a string.
     */
    @Override
    public Set<String> getSupportedExtensions() {
        return criticalExtensions;
    }

    /**
     * Check and validate extended Key Usage extension.
     *
     * @param cert Java Certificate.
     * @param unresolvedCritExts Set of unresolved extension. This parameter
     * will be modified by this method.
     */
    @Override
    public void check(Certificate cert, Collection<String> unresolvedCritExts)
            throws CertPathValidatorException {
        try {
            X509Certificate currCert = (X509Certificate) cert;
            byte[] ext = currCert.getExtensionValue(X509Extension.extendedKeyUsage.getId());

            if (ext != null) {
                ASN1Sequence seq = getAsn1SequenceOctetString(ext);

                ExtendedKeyUsage eku = ExtendedKeyUsage.getInstance(seq);
                if ((eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_serverAuth)) ||
                    eku.hasKeyPurposeId(KeyPurposeId.id_kp_clientAuth)) {
                    unresolvedCritExts.remove(X509Extension.extendedKeyUsage.getId());
                }
            }
        } catch (IOException ioe) {
            throw new CertPathValidatorException("Unsupported EKU in the certificate", ioe);
        }
    }

    /**
     * Return the instance of ASN1Sequence from an octet string.
     *
     * @param asn1Bytes ASN1 byte array.
     * @return Return the instance of ASN1Sequence.
     */
    private static ASN1Sequence getAsn1SequenceOctetString(byte[] asn1Bytes)
            throws IOException {
        ASN1Object obj = ASN1Primitive.fromByteArray(asn1Bytes);
        return ASN1Sequence.getInstance(((DEROctetString) obj).getOctets());
    }
}
