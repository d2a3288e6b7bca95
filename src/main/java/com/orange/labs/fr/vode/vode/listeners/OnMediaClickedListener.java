package com.orange.labs.fr.vode.vode.listeners;

/**
 * Interface definition for a callback to be invoked when a media is clicked.
 */
public interface OnMediaClickedListener {

    /**
     * Callback method to be invoked when a media has been clicked.
     */
    public void onMediaClicked(String urimedia, String name);
}
