package org.conscrypt.impl;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathChecker;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import org.bouncycastle.x509.ExtendedPKIXParameters;

/**
 * An implementation of the X509TrustManager interface.
 * It validates certificate chains with PKIX against the trusted
 * certificates of the KeyStore it is built with.
 *
 */
public class TrustManagerSsl implements X509TrustManager {

	private final List <X509Certificate> trustedCerts =  new ArrayList <X509Certificate>() ;
	private transient PKIXParameters params;

	/**
	 * The TrustManager will store all trusted certificate from the KeyStore instance
	 * provided by the TrustManagerFactory instance.
	 *
	 * @param toBeTrusted containing all trusted certificates
	 */
	protected TrustManagerSsl(KeyStore toBeTrusted) throws KeyStoreException {

		// A null KeyStore asks for the default trust material: the system's CA certificates.
		if(toBeTrusted == null){
			toBeTrusted = KeyStore.getInstance("AndroidCAStore");
			try {
				toBeTrusted.load(null, null);
			} catch (IOException | NoSuchAlgorithmException | CertificateException e) {
				throw new KeyStoreException("An unexpected error occured while " +
						"reading trusted certificates", e);
			}
		}

		if(toBeTrusted != null){

			try {
				for(Enumeration <String> aliases = toBeTrusted.aliases();
					aliases!=null && aliases.hasMoreElements() ;){
					String alias = aliases.nextElement();
					trustedCerts.add((X509Certificate)toBeTrusted.getCertificate(alias));
				}
				final PKIXParameters jceParams = new PKIXParameters(toBeTrusted);
				this.params = ExtendedPKIXParameters.getInstance(jceParams);

				// Revocation checking is disabled; the extended key usage
				// extension is handled by PKICertPathChecker.
				this.params.setRevocationEnabled(false);
				final List<PKIXCertPathChecker> attrCheckers =
                	        new ArrayList<PKIXCertPathChecker>(1);
				attrCheckers.add(new PKICertPathChecker());

				this.params.setCertPathCheckers(attrCheckers);
			} catch (KeyStoreException e) {
				throw new KeyStoreException("An unexpected error occured while " +
						"reading trusted certificates", e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new KeyStoreException("An unexpected error occured while " +
						"reading trusted certificates", e);
			}
		}

	}

	/**
	 * This method performs a PKIX validation of the provided certificate chain
	 * toward a trusted CA certificate. If the extended key usage extension is
	 * present, it must contain the server or client authentication OID.
	 *
	 * @param chain -
	 *            the peer certificate chain
	 * @param authType -
     *            the authentication type based on the client
     *            certificate
	 *
	 * @throws IllegalArgumentException - If the validator could not be set up
     * @throws CertificateException - If the certificate chain is not trusted
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {

        try {
        	// use BC as crypto provider
            CertPathValidator cpv = CertPathValidator.getInstance("PKIX", "BC");

            CertificateFactory certFactory = CertificateFactory.getInstance("X509");

            //convert the X509 certificate chain to a list
            List<X509Certificate> toValidate = Arrays.asList(chain);

            //generate the certPath to validate
            CertPath certPath = certFactory.generateCertPath(toValidate);

            //Validate the certPath
            CertPathValidatorResult cpvr = cpv.validate(certPath, this.params);
            if(cpvr == null){
            	throw new CertificateException("The certificate chain is not trusted");
            }

        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("The trustmanger could not construct the "
            		+ "Trust anchors chain", e);
        } catch (CertPathValidatorException e) {
        	throw new CertificateException("The certificate chain is not trusted", e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new IllegalArgumentException("The trustmanger could not construct the "
					+ "Trust anchors chain", e);
		} catch (NoSuchProviderException e) {
			throw new IllegalArgumentException("The trustmanger could not construct the "
					+ "Trust anchors chain", e);
		}
	}

	/**
	 * This method performs a PKIX validation of the provided certificate chain
	 * toward a trusted CA certificate. If the extended key usage extension is
	 * present, it must contain the server or client authentication OID.
	 *
	 * @param chain -
	 *            the peer certificate chain
	 * @param authType -
	 *            the key exchange algorithm used
	 * @throws IllegalArgumentException - If the validator could not be set up
     * @throws CertificateException - If the certificate chain is not trusted
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {

        try {
        	// use BC as crypto provider
            CertPathValidator cpv = CertPathValidator.getInstance("PKIX", "BC");

            CertificateFactory certFactory = CertificateFactory.getInstance("X509");

            //convert the X509 certificate chain to a list
            List<X509Certificate> toValidate = Arrays.asList(chain);

            //generate the certPath to validate
            CertPath certPath = certFactory.generateCertPath(toValidate);

            //Validate the certPath
            CertPathValidatorResult cpvr = cpv.validate(certPath, this.params);
            if(cpvr == null){
            	throw new CertificateException("The certificate chain is not trusted");
            }

        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("The trustmanger could not construct the "
            		+ "Trust anchors chain", e);
        } catch (CertPathValidatorException e) {
        	throw new CertificateException("The certificate chain is not trusted", e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new IllegalArgumentException("The trustmanger could not construct the "
					+ "Trust anchors chain", e);
		} catch (NoSuchProviderException e) {
			throw new IllegalArgumentException("The trustmanger could not construct the "
					+ "Trust anchors chain", e);
		}


	}

	/**
	 * Validates the peer certificate chain of a server.
	 *
	 * @param chain -
	 *            the peer certificate chain
	 * @param authType -
     *            the algorithm OID string
     * @param host - the host name
	 *
	 * @throws IllegalArgumentException - If the validator could not be set up
     * @throws CertificateException - If the certificate chain is not trusted
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType, String host)
			throws CertificateException {
		this.checkTrusted(chain, authType, host, false);

	}

	/**
	 * Validates the peer certificate chain.
	 *
	 * @param chain -
	 *            the peer certificate chain
	 * @param authType -
     *            the algorithm OID string
     * @param host - the host name
     * @param client - whether client or server authentication is checked
	 *
	 * @throws IllegalArgumentException - If the validator could not be set up
     * @throws CertificateException - If the certificate chain is not trusted
	 */
	public void checkTrusted (X509Certificate[] chain, String authType, String host, boolean client)
			throws CertificateException {


		try {
        	// use BC as crypto provider
            CertPathValidator cpv = CertPathValidator.getInstance("PKIX", "BC");

            CertificateFactory certFactory = CertificateFactory.getInstance("X509");

            //convert the X509 certificate chain to a list
            List<X509Certificate> toValidate = Arrays.asList(chain);

            //generate the certPath to validate
            CertPath certPath = certFactory.generateCertPath(toValidate);

            //Validate the certPath
            CertPathValidatorResult cpvr = cpv.validate(certPath, this.params);
            if(cpvr == null){
            	throw new CertificateException("The certificate chain is not trusted");
            }

        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("The trustmanger could not construct the "
            		+ "Trust anchors chain", e);
        } catch (CertPathValidatorException e) {
        	throw new CertificateException("The certificate chain is not trusted", e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new IllegalArgumentException("The trustmanger could not construct the "
					+ "Trust anchors chain", e);
		} catch (NoSuchProviderException e) {
			throw new IllegalArgumentException("The trustmanger could not construct the "
					+ "Trust anchors chain", e);
		}

	}

	/**
	 * Returns all trusted certificates of this KeyStore.
	 *
	 * @return the trusted certificates. If there is no trusted certificate
	 * available, an empty array is returned.
	 *
	 */
	public X509Certificate[] getAcceptedIssuers() {

		X509Certificate[] certs;
		if(trustedCerts != null && !trustedCerts.isEmpty()){
			certs = new X509Certificate[trustedCerts.size()];
			certs = trustedCerts.toArray(certs);
		}
		else{
			certs = new X509Certificate[0];
		}

		return certs;
	}

}
