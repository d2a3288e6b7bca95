package com.android.toolbox.listeners;

/**
 * Implemented by an activity that wants to know when one of its AbstractDialogFragments goes away;
 * the fragment's tag tells which.
 */
public interface DismissDialogListener {

    void onDialogDismiss(String tag);

    void onDialogCancelled(String tag);
}
