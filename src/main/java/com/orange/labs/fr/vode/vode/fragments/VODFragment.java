/*
 * Abstract base fragment whose grid mode, trash mode and offline flag are static, so every
 * subclass instance reads and writes the same values. Subclasses that implement
 * IVODFragmentListener are added to a static listener set in onCreate and removed in onDestroy.
 * setGridMode and setTrashMode store the new value and then notify every registered fragment. Each
 * one receives only the events for the listener interfaces it implements.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.orange.labs.fr.vode.listeners.IVODFragmentListener;
import com.orange.labs.fr.vode.vode.listeners.IGridModeListener;
import com.orange.labs.fr.vode.vode.listeners.ITrashModeListener;

import java.util.HashSet;

public abstract class VODFragment extends Fragment {

	private static final String TAG = "VODFragment";
	private enum EVENT {
		TRASHMODE_CHANGED, GRIDMODE_CHANGED
	}
	/**
	 * Shared across all instances for the life of the process. They start with grid mode on, trash
	 * mode off and offline true.
	 */
	protected static boolean sGridMode = true;
	protected static boolean sTrashMode = false;
	protected static boolean sIsOffline = true;
	/**
	 * A set, so adding the same fragment twice registers it once. The order in which listeners are
	 * called is not defined.
	 */
	private static HashSet<IVODFragmentListener> sListeners = new HashSet<>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate of " + getClass().getSimpleName());
		if (this instanceof IVODFragmentListener) {
			addListener((IVODFragmentListener) this);
		}
	}
	
	public abstract void update();
	
	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy of " + getClass().getSimpleName());
		if (this instanceof IVODFragmentListener) {
			removeListener((IVODFragmentListener) this);
			// force trash mode to false on destroy
			setTrashMode(false);
		}
		super.onDestroy();
	}

	public boolean isInGridMode() {
		return sGridMode;
	}

	public void setGridMode(boolean modeGrid) {
		Log.i(TAG, "will update grid mode to " + modeGrid);
		sGridMode = modeGrid;
		notifySubscriber(EVENT.GRIDMODE_CHANGED);
	}

	public boolean isTrashMode() {
		return sTrashMode;
	}

	public void setTrashMode(boolean trashMode) {
		Log.i(TAG, "will update trash mode to " + trashMode);
		sTrashMode = trashMode;
		notifySubscriber(EVENT.TRASHMODE_CHANGED);
		
	}
	
	public boolean goBack() {
		return false;
	}
	
	public boolean isOffline() {
		return sIsOffline;
	}
	
	/**
	 * Static and sends no notification, unlike the grid and trash setters.
	 */
	public static void setIsOffline(boolean offline) {
		sIsOffline = offline;
	}
	
	public void addListener(IVODFragmentListener listener) {
		Log.e(TAG, "addListener");
		sListeners.add(listener);
	}

	public void removeListener(IVODFragmentListener listener) {
		Log.e(TAG, "removeListener");
		sListeners.remove(listener);
	}
	
	/**
	 * A subscriber that implements both interfaces gets only the callback matching the event.
	 * Callbacks must not add or remove listeners, because changing a HashSet while this loop walks
	 * it makes the loop fail.
	 */
	public void notifySubscriber(EVENT event, Object... object) {
		for (IVODFragmentListener subscriber : sListeners) {
			if (subscriber instanceof ITrashModeListener) {
				ITrashModeListener listener = (ITrashModeListener) subscriber;
				switch (event) {
				case TRASHMODE_CHANGED:
					listener.onTrashModeChanged();
					break;

				default:
					break;
				}
			}
			if (subscriber instanceof IGridModeListener) {
				IGridModeListener listener = (IGridModeListener) subscriber;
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
