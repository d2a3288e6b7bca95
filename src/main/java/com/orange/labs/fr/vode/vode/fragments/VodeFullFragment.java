package com.orange.labs.fr.vode.vode.fragments;

/**
 * Base of the VODE fragments that fill the whole content area as a screen of their own (search
 * results), with the modes of AbstractFragment.
 */
public abstract class VodeFullFragment extends AbstractFragment {
}
