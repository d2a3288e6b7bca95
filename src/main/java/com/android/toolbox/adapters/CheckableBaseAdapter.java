package com.android.toolbox.adapters;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose items can be checked; subclasses toggle items in mCheckedList and then tell
 * checkListener.
 */
public abstract class CheckableBaseAdapter<T> extends AbstractBaseAdapter<T> {

    /** Told after each change of the checked items. */
    public interface CheckItemsListener {
        void updateOnCheck();
    }

    protected List<T> mCheckedList = new ArrayList<T>();

    protected CheckItemsListener checkListener;

    public void setCheckListener(CheckItemsListener listener) {
        checkListener = listener;
    }

    /**
     * @return a snapshot of the checked items.
     */
    public List<T> getCheckedData() {
        return mCheckedList == null ? new ArrayList<T>() : new ArrayList<T>(mCheckedList);
    }

    /**
     * Replaces the checked items with a copy of the given ones; the caller notifies the views.
     */
    public void setCheckedData(List<T> checked) {
        mCheckedList = checked == null ? new ArrayList<T>() : new ArrayList<T>(checked);
    }
}
