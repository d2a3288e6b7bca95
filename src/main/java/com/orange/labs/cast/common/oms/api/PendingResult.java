package com.orange.labs.cast.common.oms.api;

import java.util.concurrent.TimeUnit;

/**
 * Result of a call that is to come. The calls of the library send their request when a result
 * callback is set.
 */
public interface PendingResult<R extends Result> {
    R await();

    R await(long time, TimeUnit units);

    void setResultCallback(ResultCallback<R> callback);

    void setResultCallback(ResultCallback<R> callback, long time, TimeUnit units);
}
