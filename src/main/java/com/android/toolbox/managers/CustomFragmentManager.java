package com.android.toolbox.managers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Back stack of fragments shown in an activity's containers. Each insertion is tagged, and its back
 * stack entry named, with the given tag or else the fragment's class simple name, so the fragment on
 * top of the stack can be found again by that name.
 */
public class CustomFragmentManager {

    private final FragmentManager mFragmentManager;

    public CustomFragmentManager(Context context, FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public int getBackStackEntryCount() {
        return mFragmentManager.getBackStackEntryCount();
    }

    /** Pops the top entry at once, so getLastStackedFragment sees the result. */
    public void popBackStack() {
        mFragmentManager.popBackStackImmediate();
    }

    /**
     * @return the fragment added by the top back stack entry, or null when the stack is empty.
     */
    public Fragment getLastStackedFragment() {
        int count = mFragmentManager.getBackStackEntryCount();
        if (count == 0) {
            return null;
        }
        return mFragmentManager.findFragmentByTag(mFragmentManager.getBackStackEntryAt(count - 1).getName());
    }

    /** Pops the whole stack, its first entry included. */
    public void clearBackstack() {
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStackImmediate(mFragmentManager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Replaces the content of the container with the fragment, tagged with tag or, when tag is null,
     * with its class simple name, and adds a back stack entry of that name if asked. The transaction
     * is committed, not executed.
     */
    public void insertFragmentToActivity(int containerId, Fragment fragment, Boolean addToBackStack, String tag) {
        String name = tag != null ? tag : fragment.getClass().getSimpleName();
        FragmentTransaction transaction = mFragmentManager.beginTransaction().replace(containerId, fragment, name);
        if (addToBackStack != null && addToBackStack) {
            transaction.addToBackStack(name);
        }
        transaction.commit();
    }

    /**
     * @return the index, from the bottom, of the back stack entry named after the fragment's tag,
     * searched from the top when fromTop is true, or -1 when there is none.
     */
    public int getFragmentPositionInStack(Fragment fragment, boolean fromTop) {
        int count = mFragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            int index = fromTop ? count - 1 - i : i;
            String name = mFragmentManager.getBackStackEntryAt(index).getName();
            if (name != null && name.equals(fragment.getTag())) {
                return index;
            }
        }
        return -1;
    }
}
