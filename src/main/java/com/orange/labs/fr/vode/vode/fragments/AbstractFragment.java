package com.orange.labs.fr.vode.vode.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.android.toolbox.Log;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.listeners.IAbstractFragmentListener;
import com.orange.labs.fr.vode.vode.listeners.IGridModeListener;
import com.orange.labs.fr.vode.vode.listeners.ITrashModeListener;

import java.util.HashSet;

/**
 * Mother class for all fragments from VODE. It keeps track of the online/offline mode,
 * the screen mode (grid/list) and the multi-selection (trash) mode.
 */
public abstract class AbstractFragment extends DialogFragment {

    /**
     * The grid, trash and offline modes below are static. They are shared by every fragment and
     * kept for the life of the process.
     */
    protected static String TAG = AbstractFragment.class.getSimpleName();
    // grid mode
    protected static boolean sGridMode = true;

    // trash mode
    protected static boolean sTrashMode = false;

    // offline mode
    protected static boolean sIsOffline = true;

    //The main activity
    protected MainActivity mListeningActivity = null;

    /**
     * Used by IAbstractFragmentListener
     */
    private enum EVENT {
        TRASHMODE_CHANGED,
        GRIDMODE_CHANGED
    }

    //Listeners notified of mode changes
    private static HashSet<IAbstractFragmentListener> sListeners = new HashSet<IAbstractFragmentListener>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments implementing IAbstractFragmentListener register themselves here and unregister
        // in onDestroy. The static set would otherwise keep them referenced.
        if (this instanceof IAbstractFragmentListener) {
            addListener((IAbstractFragmentListener) this);
            debug();
        }
        // Every subclass takes part in options menu callbacks such as onPrepareOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any activity that is not a MainActivity fails here with a message naming the required
        // type.
        try {
            mListeningActivity = (MainActivity) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement or inherit " + MainActivity.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        // Trash mode is reset for all fragments before this one unregisters, so it receives that
        // change too.
        if (this instanceof IAbstractFragmentListener) {
            setTrashMode(false);
            removeListener((IAbstractFragmentListener) this);
        }
        super.onDestroy();
    }

    /**
     * Debug
     */
    private void debug() {
        for (IAbstractFragmentListener listener : sListeners) {
            Log.e(TAG, "debug | " + listener.getClass().getSimpleName() + " is a listener");
        }
    }

    /**
     * Returns the current grid mode.
     *
     * @return true if grid mode.
     */
    public boolean isInGridMode() {
        return sGridMode;
    }

    /**
     * Sets the grid mode.
     *
     * @param modeGrid true for grid mode, false for list mode.
     */
    public void setGridMode(boolean modeGrid) {
        // The value is stored before notifying, so listeners read the new mode through
        // isInGridMode.
        sGridMode = modeGrid;
        notifySubscriber(EVENT.GRIDMODE_CHANGED);
    }

    /**
     * Gets the trash mode value.
     *
     * @return true if trash mode.
     */
    public boolean isTrashMode() {
        return sTrashMode;
    }

    /**
     * Sets the trash mode.
     *
     * @param trashMode set trash mode if true.
     */
    public void setTrashMode(boolean trashMode) {
        // Stored before notifying, so listeners see the new value through isTrashMode.
        sTrashMode = trashMode;
        notifySubscriber(EVENT.TRASHMODE_CHANGED);
    }

    /**
     * Checks whether to exit screen results
     *
     * @return true if exit
     */
    public boolean goBack() {
        return false;
    }

    /**
     * Updates the content of the fragment
     */
    public void update() {
        // default do nothing
    }

    /**
     * Verifies if it is in offline mode.
     *
     * @return true if offline mode
     */
    public boolean isOffline() {
        return sIsOffline;
    }

    /**
     * Sets the value of the offline mode
     *
     * @param offline true if offline mode
     */
    public static void setIsOffline(boolean offline) {
        // Unlike the other modes, this change notifies no listener.
        sIsOffline = offline;
    }

    /**
     * Handle ACTIONS
     */
    public void addListener(IAbstractFragmentListener listener) {
        Log.e(TAG, "addListener");
        // The set ignores duplicates. Notification order among listeners is unspecified.
        sListeners.add(listener);
    }

    public void removeListener(IAbstractFragmentListener listener) {
        Log.e(TAG, "removeListener");
        sListeners.remove(listener);
    }

    /**
     * A subscriber implementing both interfaces gets only the callback that matches the event.
     * Callbacks must not add or remove listeners, since the set is iterated directly.
     */
    public void notifySubscriber(EVENT event, Object... data) {
        for (IAbstractFragmentListener subscriber : sListeners) {
            if (subscriber instanceof ITrashModeListener) {
                final ITrashModeListener listener = (ITrashModeListener) subscriber;

                switch (event) {

                    case TRASHMODE_CHANGED:
                        listener.onTrashModeChanged();
                        break;

                    default:
                        break;
                }
            }

            if (subscriber instanceof IGridModeListener) {
                final IGridModeListener listener = (IGridModeListener) subscriber;

                switch (event) {

                    case GRIDMODE_CHANGED:
                        listener.onGridModeChanged();
                        break;

                    default:
                        break;
                }
            }
        }
    }

}
