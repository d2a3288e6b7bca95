package com.orange.labs.fr.vode.vode.listeners;

/**
 * Interface definition for a callback to be invoked when the grid
 * mode changed.
 */
public interface IGridModeListener extends IAbstractFragmentListener {

    /**
     * Carries no arguments, so the listener reads the new grid mode itself.
     */
    public void onGridModeChanged();
}
