package org.conscrypt.impl;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.X509KeyManager;

/**
 * An implementation of the KeyManagerFactorySpi class.
 * To support the functionality of KeyManagerFactorySpi this class will
 * generate a PKIKeyManager instance to read the stored certificates and
 * return the Keymanager specific to the algorithm.
 *
 */
public class KeyManagerFactoryImpl extends KeyManagerFactorySpi {

	private X509KeyManager keyManager = null;
	private boolean isInitialized = false;

	/**
	 * Returns an array of managers for the specified algorithm.
	 *
	 * engineGetKeyManagers() return a KeyManager array with only a X509KeyManager
	 * because the currently supported algorithm is X509
	 *
	 * @return an array of managers for the specified algorithm.
	 */
	protected KeyManager[] engineGetKeyManagers() {
		if (!isInitialized) {
			throw new IllegalStateException("KeyManagerFactoryImpl is not initialized");
		}
		KeyManager [] kmarray = new KeyManager[1];
		kmarray[0] = keyManager;
		return kmarray;
	}

	/**
	 * Initializes this factory with a source of key material.
	 * Not supported: always throws UnsupportedOperationException.
	 *
	 * @param managerFactoryParameters The specification of a key material source.
	 */
	protected void engineInit(ManagerFactoryParameters managerFactoryParameters) throws InvalidAlgorithmParameterException {
		keyManager = getInstance(managerFactoryParameters);
		isInitialized = true;
	}

	/**
	 * Initializes this factory with a source of key material.
	 * Parameters are the keystore and it's password
	 *
	 * @param keyStore the keystore containing the certificates
	 * @param password the char[] storing the keystore's password
	 */
	protected void engineInit(KeyStore keyStore, char[] password) throws KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {

		keyManager = getInstance(keyStore, password);
		isInitialized = true;

	}

    /**
     * Generate a KeyManager instance to read the stored certificates and private keys.
     *
     * @return a specific X509KeyManager for the specific protocol.
     */
	private X509KeyManager getInstance(KeyStore keystore, char[] password) throws KeyStoreException {
		PKIKeyManager km = new PKIKeyManager();
		km.init(keystore, password);
		return km;
	}

    /**
     * Generate a KeyManager instance to read the stored certificates and private keys.
     * No implementation
     *
     * @return a specific X509KeyManager for the specific protocol.
     */
   private X509KeyManager getInstance(ManagerFactoryParameters spec) throws UnsupportedOperationException {
			throw new UnsupportedOperationException("The ManagerFactoryParameters building method is not implemented");
	}

}
