// Stand-in for Connect SDK's com.connectsdk.service.command.ServiceSubscription (not served here):
// a running subscription to a service's events.
package com.connectsdk.service.command;

/**
 * Ends a subscription.
 */
public interface ServiceSubscription<T> {
    void unsubscribe();
}
