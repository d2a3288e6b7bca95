package org.conscrypt.impl;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

/**
 * An implementation of the TrustManagerFactorySpi class.
 * To support the functionality of TrustManagerFactorySpi this class will
 * generate a TrustManagerSsl instance and return the Trustmanager for the
 * specific algorithm
 *
 */

public class TrustManagerFactoryImpl extends TrustManagerFactorySpi{

    protected X509TrustManager trustManager = null;
    protected boolean isInitialized = false;

    /**
     * Initializes this factory with a source of certificate authorities and
     * related trust material.
     *
     * @param store
     *            the source of certificate authorities and related trust
     *            material.
     * @throws KeyStoreException
     */
	protected void engineInit(KeyStore store) throws KeyStoreException {

		trustManager = getInstance(store);
	    isInitialized = true;

	}

	/**
     * Initializes this factory with a source of certificate authorities and
     * related trust material. Not supported: always throws
     * UnsupportedOperationException.
     *
     * @param managerFactoryParameters
     *            The specification of a source of certificate authorities and
     *            related trust material.
     * @throws InvalidAlgorithmParameterException
     */
	protected void engineInit(ManagerFactoryParameters managerFactoryParameters)
			throws InvalidAlgorithmParameterException {

		trustManager = getInstance(managerFactoryParameters);
	    isInitialized =true;
	}

    /**
     * Returns trust managers ordered with most preferred first.
     *
     * @return trust managers ordered with most preferred first.
     */
	protected TrustManager[] engineGetTrustManagers() {

        if (!isInitialized) {
            throw new IllegalStateException(
                    "TrustManagerFactoryImpl is not initialized");
        }
        TrustManager [] tmarray = new TrustManager[1];
		tmarray[0] = trustManager;
        return tmarray;
	}

	/**
     * Generate a TrustManager instance to read the stored trusted certificates.
     *
     * @return a specific X509TrustManager for the specific protocol.
     */
	private X509TrustManager getInstance(KeyStore ks) throws KeyStoreException {
		return new TrustManagerSsl(ks);
	}

	/**
     * Generate a TrustManager instance to read the stored trusted certificates.
     * No implementation
     *
     * @return a specific X509TrustManager for the specific protocol.
     */
	private X509TrustManager getInstance(ManagerFactoryParameters spec) throws InvalidAlgorithmParameterException{

			throw new UnsupportedOperationException("The ManagerFactoryParameters building method is not implemented");

	}

}
