// Stand-in for Connect SDK's com.connectsdk.service.capability.listeners.ResponseListener (not
// served here): the answer of an asynchronous call.
package com.connectsdk.service.capability.listeners;

import com.connectsdk.service.command.ServiceCommandError;

/**
 * Gets the result of a call, or its error.
 */
public interface ResponseListener<T> {
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
