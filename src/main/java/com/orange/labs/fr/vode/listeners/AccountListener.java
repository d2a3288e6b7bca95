/*
 * Callback reporting an integer account event type and whether it succeeded.
 */
package com.orange.labs.fr.vode.listeners;

public interface AccountListener {
    void onAccountEvent(int event_type, boolean success);
}
