package org.conscrypt;

/**
 * Base class for OpenSSL native references.
 */
public abstract class OpenSSLNativeReference {

    /**
     * Native pointer to the referenced data type.
     */
    final long context;

    public OpenSSLNativeReference(long ctx) {
        if (ctx == 0) {
            throw new NullPointerException("ctx == 0");
        }

          this.context = ctx;
    }

}
