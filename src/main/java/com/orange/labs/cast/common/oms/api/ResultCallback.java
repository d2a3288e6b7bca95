package com.orange.labs.cast.common.oms.api;

/**
 * Receives the result of a {@link PendingResult}.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
