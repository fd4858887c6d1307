/*
 * Connects a preference tree to a ListView. The tree is flattened into mRows and the adapter
 * serves those rows; every notifyChanged from any preference rebuilds the whole list and refreshes
 * the adapter. Saved states arrive through restoreStates before a screen exists and are handed out
 * per key as preferences attach. saveStates walks the current screen into a nested bundle.
 */
package com.welritor.erp.library.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the screen of a card preference fragment and the list adapter that shows it, and carries
 * the preferences' saved states across a recreation.
 */
public class CardPreferenceManager {
    /**
     * Key of the nested bundle that holds all preference states inside the fragment's saved state.
     */
    private static final String STATE_PREFERENCES = "card_preferences";

    private final FragmentActivity mActivity;
    private CardPreferenceScreen mScreen;
    private Bundle mSavedStates;
    /**
     * Flat, depth-first snapshot of the screen without the screen itself, rebuilt in full on each
     * notifyChanged.
     */
    private final List<CardPreference> mRows = new ArrayList<>();

    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows carry no stable id.
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the list ask isEnabled for each row, so headers and disabled
            // rows get no click or highlight.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            CardPreference preference = mRows.get(position);
            return preference.isEnabled() && preference.isSelectable();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mRows.get(position).getView(convertView, parent);
        }
    };

    CardPreferenceManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public CardPreferenceScreen createPreferenceScreen(Context context) {
        CardPreferenceScreen screen = new CardPreferenceScreen(context);
        // The new screen is attached to this manager at once, so preferences added to it attach
        // and pick up saved states as they are added.
        screen.onAttachedToHierarchy(this);
        return screen;
    }

    public CardPreference findPreference(String key) {
        return mScreen == null ? null : mScreen.findPreference(key);
    }

    CardPreferenceScreen getPreferenceScreen() {
        return mScreen;
    }

    void setPreferenceScreen(CardPreferenceScreen screen, ListView listView) {
        mScreen = screen;
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto mRows because the adapter serves the same list.
                mRows.get(position).performClick();
            }
        });
        notifyChanged();
    }

    void notifyChanged() {
        // The list is cleared and refilled rather than patched, so every add, remove or setter
        // change shows; the cost grows with the number of rows.
        mRows.clear();
        if (mScreen != null) {
            mScreen.collectRows(mRows);
        }
        mAdapter.notifyDataSetChanged();
    }

    void saveStates(Bundle outState) {
        if (mScreen != null) {
            Bundle container = new Bundle();
            mScreen.saveHierarchyState(container);
            outState.putBundle(STATE_PREFERENCES, container);
        }
    }

    void restoreStates(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mSavedStates = savedInstanceState.getBundle(STATE_PREFERENCES);
            if (mSavedStates != null) {
                // The bundle needs a class loader that can find this library's state classes
                // before subclass Parcelables are read back.
                mSavedStates.setClassLoader(CardPreference.class.getClassLoader());
            }
        }
    }

    /**
     * A state saved before the recreation is handed out once, to the first preference that joins
     * the screen under its key.
     */
    Parcelable takeSavedState(String key) {
        if (mSavedStates == null || key == null || !mSavedStates.containsKey(key)) {
            return null;
        }
        Parcelable state = mSavedStates.getParcelable(key);
        // Removing the entry makes the handout one-time: a later preference with the same key, or
        // the same one attached again, starts fresh.
        mSavedStates.remove(key);
        return state;
    }
}
