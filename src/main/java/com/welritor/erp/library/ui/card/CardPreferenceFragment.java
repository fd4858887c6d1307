/*
 * Hosts a card preference screen in a support Fragment. Its manager is made on first access and
 * takes the saved preference bundle in onCreate. It hands each state to the preference whose key
 * matches when that preference attaches, so a screen built later in the lifecycle gets its old
 * state back. Saving walks the current screen into the outgoing bundle, and
 * setCardPreferenceScreen needs getView(), so call it once the view is created.
 */
package com.welritor.erp.library.ui.card;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;

/**
 * Fragment that shows a CardPreferenceScreen in the ListView with id android.R.id.list of its
 * view. Subclasses inflate that view and set the screen once it exists.
 */
public class CardPreferenceFragment extends Fragment {
    private CardPreferenceManager mPreferenceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().restoreStates(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getPreferenceManager().saveStates(outState);
    }

    /**
     * Lazy creation means the first caller, onCreate, already has an attached activity to hand to
     * the manager.
     */
    public CardPreferenceManager getPreferenceManager() {
        if (mPreferenceManager == null) {
            mPreferenceManager = new CardPreferenceManager(getActivity());
        }
        return mPreferenceManager;
    }

    public CardPreferenceScreen getCardPreferenceScreen() {
        return getPreferenceManager().getPreferenceScreen();
    }

    public void setCardPreferenceScreen(CardPreferenceScreen screen) {
        // Sets the adapter and click handling on the list every time, replacing whatever adapter
        // the list had.
        getPreferenceManager().setPreferenceScreen(screen, getListView());
    }

    public CardPreference findPreference(String key) {
        return getPreferenceManager().findPreference(key);
    }

    public ListView getListView() {
        return (ListView) getView().findViewById(android.R.id.list);
    }
}
