/*
 * Tests the trust manager, key manager and OID mapper of org.conscrypt.impl with certificates
 * built in memory. A self-signed CA root is made once, with Bouncy Castle doing the signing. The
 * trust test accepts a server certificate signed by that root and rejects one signed by another
 * key. The key test reads back the alias, chain and private key of a single key entry.
 */
package org.conscrypt.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trust manager checks chains against its KeyStore, the key manager hands on the KeyStore's
 * key entry, and OIDs map to algorithm names.
 */
public class ConscryptImplTest {

    /**
     * Shared by all tests: the root's key pair signs every server and client certificate.
     */
    private static KeyPair rootKeys;
    private static X509Certificate root;

    @BeforeClass
    public static void setUp() throws Exception {
        // Registered before any certificate is built, because certificate() signs through the "BC"
        // provider.
        Security.addProvider(new BouncyCastleProvider());
        rootKeys = keys();
        // Subject and issuer are both CN=Root and it is signed with its own key, so it is
        // self-signed and marked as a CA.
        root = certificate("CN=Root", rootKeys.getPublic(), "CN=Root", rootKeys.getPrivate(), true);
    }

    @Test
    public void trustManagerAcceptsAChainUpToItsRootsOnly() throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store; entries cannot be set before a load.
        trusted.load(null, null);
        trusted.setCertificateEntry("root", root);
        TrustManagerFactoryImpl factory = new TrustManagerFactoryImpl();
        // The SPI's engine methods are called directly, without going through TrustManagerFactory.
        factory.engineInit(trusted);
        X509TrustManager trustManager = (X509TrustManager) factory.engineGetTrustManagers()[0];

        // A critical extended key usage for server authentication is resolved by PKICertPathChecker.
        X509Certificate server = certificate("CN=server", keys().getPublic(), "CN=Root", rootKeys.getPrivate(), false);
        // A chain of just the server certificate; its issuer must be found among the store's
        // roots. Passing means no exception is thrown.
        trustManager.checkServerTrusted(new X509Certificate[] {server}, "RSA");

        KeyPair otherRoot = keys();
        final X509Certificate foreign =
                certificate("CN=server", keys().getPublic(), "CN=Other", otherRoot.getPrivate(), false);
        // The issuer CN=Other is not in the store and the signature is from a different key, so
        // the check must throw.
        assertThrows(CertificateException.class,
                () -> trustManager.checkServerTrusted(new X509Certificate[] {foreign}, "RSA"));
        // Only the one stored certificate is offered as an accepted issuer.
        assertArrayEquals(new X509Certificate[] {root}, trustManager.getAcceptedIssuers());
    }

    @Test
    public void keyManagerReturnsTheAliasAndChainOfTheKeyEntry() throws Exception {
        KeyPair clientKeys = keys();
        X509Certificate client = certificate("CN=client", clientKeys.getPublic(), "CN=Root", rootKeys.getPrivate(), false);
        char[] password = "secret".toCharArray();
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        // The entry's chain is the client certificate followed by the root; the same password is
        // given to the factory below.
        store.setKeyEntry("client", clientKeys.getPrivate(), password, new Certificate[] {client, root});
        KeyManagerFactoryImpl factory = new KeyManagerFactoryImpl();
        factory.engineInit(store, password);
        X509KeyManager keyManager = (X509KeyManager) factory.engineGetKeyManagers()[0];

        // With key type RSA and no issuer or socket constraint, the only entry, client, is chosen.
        String alias = keyManager.chooseClientAlias(new String[] {"RSA"}, null, null);
        assertEquals("client", alias);
        assertArrayEquals(new X509Certificate[] {client, root}, keyManager.getCertificateChain(alias));
        // Compares encodings, so the key manager may return any key object with the same bytes.
        assertArrayEquals(clientKeys.getPrivate().getEncoded(), keyManager.getPrivateKey(alias).getEncoded());
    }

    @Test
    public void algNameMapperMapsAnOidToItsAlgorithmName() {
        // This OID is the standard identifier for SHA-256 with RSA; the name comes back in upper
        // case.
        assertEquals("SHA256WITHRSA", AlgNameMapper.map2AlgName("1.2.840.113549.1.1.11"));
        // An OID the mapper does not know gives null.
        assertNull(AlgNameMapper.map2AlgName("1.2.3.4.5.6.7"));
    }

    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Each call makes a fresh 2048-bit RSA pair.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * Builds an X.509 v3 certificate from subject to issuer. The issuer name is passed separately
     * from the signing key, which lets the foreign certificate name an issuer that does not exist.
     */
    @SuppressWarnings("deprecation")
    private static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey signer,
            boolean ca) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // The serial comes from System.nanoTime.
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setSubjectDN(new X500Principal(subject));
        generator.setIssuerDN(new X500Principal(issuer));
        // Valid from one hour back (3600000 ms) to one day ahead (86400000 ms), so the certificate
        // is already valid when checked.
        generator.setNotBefore(new Date(System.currentTimeMillis() - 3600000L));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        generator.setPublicKey(key);
        generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
        // Basic constraints are marked critical, and the CA flag comes from ca.
        generator.addExtension(X509Extension.basicConstraints, true, new BasicConstraints(ca));
        if (!ca) {
            // Only end-entity certificates get a critical extended key usage for server
            // authentication.
            generator.addExtension(X509Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
        }
        // Signed with the given private key through the "BC" provider registered in setUp.
        return generator.generate(signer, "BC");
    }
}
