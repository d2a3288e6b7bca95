package com.orange.labs.fr.vode.listeners;

/**
 * This interface have to be used to attach Activities to custom fragments when this fragment have to use Activity listeners
 * but cant be linked to this Activity
 */
public interface IVODFragmentListener {
    //This interface have to be empty, only used to discriminate attached listener that MUST implement this.
}
