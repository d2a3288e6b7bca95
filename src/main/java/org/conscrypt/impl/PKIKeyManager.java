package org.conscrypt.impl;

import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.X509KeyManager;

/**
 * An implementation of the X509KeyManager interface.
 * The PKIKeyManager is specific to tls and it doesn't support parameters
 * required by the Key Store manager interface.
 *
 * To retrieve certificates and private keys, the PKIKeyManager must be initialized
 * with the KeystoreSpi's instance and the keystore password.
 *
 */
public class PKIKeyManager implements X509KeyManager {

	private KeyStore keystore = null;
	private char[] password = null;
	private String alias = null;
	private final List<String> aliasesArray = new ArrayList<String>();

	/**
	 * Creates a key manager bound to the given alias.
	 *
	 * @param theAlias the private key entry's alias in the keystore
	 */
	protected PKIKeyManager(String theAlias){
		alias = theAlias;
	}

    /**
     * Client can configure this KeyManager without any specific alias so
     * that this keymanager must chose the default alias on its own.
     *
     * If there is a single entry in the keystore its alias is used, otherwise
     * the first alias returned by the keystore is chosen.
     *
     */
	protected PKIKeyManager(){
		super();
	}


	/**
	 * We assume that before calling this method, the keystore has been successfully opened.
	 *
	 * @param ks the KeyStore instance that contains the certificates.
	 * @param thePassword the password used to open the KeyStore.
	 */
	protected final void init(KeyStore ks, char[] thePassword) throws KeyStoreException{

		keystore = ks;
		password = thePassword;

		//Store all the stored aliases in a Collection
		for(Enumeration<String> aliases = keystore.aliases();
			aliases !=null && aliases.hasMoreElements() ;) {
			aliasesArray.add(aliases.nextElement());
		}

		//If there is one single entry in the keystore, use alias set to this entry
		//otherwise keep the alias given to the constructor
		if (!aliasesArray.isEmpty() && aliasesArray.size() == 1) {
			alias = aliasesArray.get(0);
		}

	}

     /**
     * Get the requested alias.
     * If the alias field is set, simply return this value
     * otherwise retrieve the first alias returned by the keystore
     *
     * @return the default alias used for authenticating the client
     */
     public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {

         String returnAlias;
        if(alias != null){
        	returnAlias = alias;
        }
        else{
        	//If alias is null, the library chooses the first alias of the keyStore
            try {
                Enumeration<String> aliases = keystore.aliases();
                returnAlias = aliases.hasMoreElements() ? aliases.nextElement() : null;
            } catch (KeyStoreException e) {
                throw new IllegalArgumentException("An unexpected error occured while " +
                    "reading the keystore", e);
            }
        }
        return returnAlias;
    }

    /**
     * Get the requested alias.
     * If the alias field is set, simply return this value
     * otherwise retrieve the first alias returned by the keystore
     *
     * @return the default alias used for sending the server certificate to the client
     */
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
    	String returnAlias;
        if(alias != null){
        	returnAlias = alias;
        }
        else{
        	//If alias is null, the library chooses the first alias of the keyStore
            try {
                Enumeration<String> aliases = keystore.aliases();
                returnAlias = aliases.hasMoreElements() ? aliases.nextElement() : null;
            } catch (KeyStoreException e) {
                throw new IllegalArgumentException("An unexpected error occured while " +
                    "reading the keystore", e);
            }
        }

        return returnAlias;
    }

	/**
	 * Returns the certificate chain associated with the given alias.
	 *
	 * @param theAlias
	 *            the alias name
	 * @return certificate chain (ordered with the user's certificate first and
	 *         the root certificate authority last).
	 */
	public X509Certificate[] getCertificateChain(String theAlias) {
		try {
			Certificate[] chain = keystore.getCertificateChain(theAlias);
			if(chain == null || chain.length == 0){
				//maybe we didn't get a certificate chain but simply a certificate
				//so try to retrieve it
				chain = new Certificate[1];
				chain[0] = keystore.getCertificate(theAlias);
			}

			X509Certificate [] certs = new X509Certificate[chain.length];
			for(int i = 0; i < chain.length; i++){
				certs[i] =  (X509Certificate) chain[i];
			}
			return certs;
		} catch (KeyStoreException e) {
			throw new IllegalArgumentException("An unexpected error occured while " +
              "reading the keystore", e);
		}catch(NullPointerException ne){
			throw new IllegalArgumentException("An unexpected error occured while " +
              "reading the keystore", ne);
		}
	}

	/**
	 * Returns a list of client authentication aliases that this
     * KeyManager will support.
     * This list contains the alias stored in the keystore.
     * There is no tls specific filtering of extended key usage
     * based on the OID of the certificates.
     *
     * @return array of supported aliases.
	 */
	public String[] getClientAliases(String keyType, Principal[] issuers) {
    	String [] returnArray;
    	if(alias != null){
    		returnArray = new String[1];
    		returnArray[0] = alias;
    	}
    	else{
    		returnArray = new String[aliasesArray.size()];
    		returnArray = aliasesArray.toArray(returnArray);
    	}
        return returnArray;
    }

	/**
	 * Returns the key associated with the given alias.
	 *
	 * @param theAlias
	 * 		the alias name of the private key entry
	 *
	 * @return the requested key, or null if the given alias does
	 * 		not identify a private key entry.
	 */
	public PrivateKey getPrivateKey(String theAlias) {
		PrivateKey returnKey = null;
		try {
			if(keystore.isKeyEntry(theAlias)){
				returnKey = (PrivateKey)keystore.getKey(theAlias, password);
			}
		} catch (UnrecoverableKeyException e) {
			throw new UnsupportedOperationException("An unexpected error occured while " +
              "reading the keystore", e);
		} catch (KeyStoreException e) {
			throw new IllegalArgumentException("An unexpected error occured while " +
              "reading the keystore", e);
		} catch (NoSuchAlgorithmException e) {
			throw new UnsupportedOperationException("An unexpected error occured while " +
              "reading the keystore", e);
		}
		return returnKey;
	}

	/**
     * Returns a list of server authentication aliases that this
     * KeyManager will support.
     * This list contains the alias stored in the keystore.
     * There is no tls specific filtering of extend key usage
     * based on the OID of the certificates.
     *
     * @return array of supported aliases
	 */
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		String [] returnArray;
    	if(alias != null){
    		returnArray = new String[1];
    		returnArray[0] = alias;
    	}
    	else{
    		returnArray = new String[aliasesArray.size()];
    		returnArray = aliasesArray.toArray(returnArray);
    	}
        return returnArray;
	}
}
