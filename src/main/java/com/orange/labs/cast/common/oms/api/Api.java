package com.orange.labs.cast.common.oms.api;

/**
 * An API usable through an {@link OrangeApiClient}, such as Cast.API.
 */
public class Api {

    public Api() {
    }

    /**
     * Options handed to the client with the API, such as Cast.CastOptions.
     */
    public interface ApiOptions {
    }
}
