package com.orange.labs.fr.vode.vode.listeners;

/**
 * Interface definition for a callback to be invoked when the user enter or exit in
 * trash mode.
 */
public interface ITrashModeListener extends IAbstractFragmentListener {

    /**
     * Nothing tells entering from exiting; the listener reads the current trash mode itself.
     */
    public void onTrashModeChanged();
}
