/*
 * Group of preferences that is itself a row: a bold header that takes no clicks, followed in the
 * flat list by its children. collectRows flattens the tree depth first, placing each group's
 * header before its children. Attach and save calls are passed down the same tree, so nested rows
 * get the manager and their saved states. Children added before the group is attached are attached
 * along with it; children added afterwards are attached at once.
 */
package com.welritor.erp.library.ui.card;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.erp.library.config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of preferences. Its header is a row of its own and its children follow it in the
 * list, in the order they were added.
 */
public class CardPreferenceCategory extends CardPreference {

    private final List<CardPreference> mPreferences = new ArrayList<>();

    public CardPreferenceCategory(Context context) {
        super(context);
    }

    public boolean addPreference(CardPreference preference) {
        // Duplicates are not checked, so the same preference added twice shows as two rows.
        mPreferences.add(preference);
        CardPreferenceManager manager = getCardPreferenceManager();
        // Without a manager the child waits; the group's own onAttachedToHierarchy attaches it
        // later.
        if (manager != null) {
            preference.onAttachedToHierarchy(manager);
        }
        notifyChanged();
        return true;
    }

    public boolean removePreference(CardPreference preference) {
        boolean removed = mPreferences.remove(preference);
        if (removed) {
            preference.onPrepareForRemoval();
            notifyChanged();
        }
        return removed;
    }

    public void removeAll() {
        for (CardPreference preference : mPreferences) {
            preference.onPrepareForRemoval();
        }
        mPreferences.clear();
        notifyChanged();
    }

    public int getPreferenceCount() {
        return mPreferences.size();
    }

    public CardPreference getPreference(int index) {
        return mPreferences.get(index);
    }

    /**
     * Searches the children and, depth first, the children of nested groups.
     */
    public CardPreference findPreference(String key) {
        // TextUtils.equals treats two nulls as equal, so a null key matches the first child that
        // has no key.
        for (CardPreference preference : mPreferences) {
            if (TextUtils.equals(key, preference.getKey())) {
                return preference;
            }
            // A group whose own key does not match is still searched, and the first match in list
            // order wins. A duplicate key deeper inside an earlier group therefore hides a later
            // one.
            if (preference instanceof CardPreferenceCategory) {
                CardPreference found = ((CardPreferenceCategory) preference).findPreference(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Example: a screen holding group A with children a1 and a2, followed by row b, yields A, a1,
     * a2, b. The screen itself is not added, because callers start from it.
     */
    void collectRows(List<CardPreference> rows) {
        for (CardPreference preference : mPreferences) {
            rows.add(preference);
            if (preference instanceof CardPreferenceCategory) {
                ((CardPreferenceCategory) preference).collectRows(rows);
            }
        }
    }

    @Override
    protected boolean isSelectable() {
        return false;
    }

    @Override
    void onAttachedToHierarchy(CardPreferenceManager manager) {
        // The group attaches itself first, then each child with the same manager.
        super.onAttachedToHierarchy(manager);
        for (CardPreference preference : mPreferences) {
            preference.onAttachedToHierarchy(manager);
        }
    }

    @Override
    void saveHierarchyState(Bundle container) {
        super.saveHierarchyState(container);
        for (CardPreference preference : mPreferences) {
            preference.saveHierarchyState(container);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The header is a single TextView with the title id, so onBindView sets its text and finds
        // no summary to bind.
        TextView header = new TextView(getContext());
        header.setId(android.R.id.title);
        header.setTextColor(ThemeColors.themePrimaryColor);
        header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        return header;
    }
}
