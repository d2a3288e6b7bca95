package com.orange.labs.cast.common.oms.api;

/**
 * Outcome of an API call.
 */
public interface Result {
    Status getStatus();
}
