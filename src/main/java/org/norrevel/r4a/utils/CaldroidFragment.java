package org.norrevel.r4a.utils;

/**
 * Caldroid's calendar fragment under the name the app uses.
 */
public class CaldroidFragment extends com.roomorama.caldroid.CaldroidFragment {

    public CaldroidFragment() {
        super();
    }
}
