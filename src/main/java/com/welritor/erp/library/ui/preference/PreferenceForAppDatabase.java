/*
 * A non-persistent preference that shows the database bound to the "facade_app" facade and lets
 * the user pick another. A click opens AppDataBaseListFragment. A selection with a non-empty
 * SUBTITLE goes to onAccountSelected, which stores it through SessionManager, and refresh then
 * rebuilds the title from the stored entity. The preference starts disabled until updateEnabled is
 * called.
 */
package com.welritor.erp.library.ui.preference;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.utils.MessageDialogs;

import java.lang.ref.WeakReference;

public class PreferenceForAppDatabase extends Preference implements PreferenceMarker {
    /**
     * Weak so the preference does not keep the activity alive; showAccountChooser dereferences it
     * when it shows the fragment.
     */
    private WeakReference<Activity> activityRef;

    public PreferenceForAppDatabase(Activity activity) {
        super(activity);
        activityRef = new WeakReference<>(activity);
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showAccountChooser();
                return true;
            }
        });

        setSummary("配置ERP应用服务器帐套");
        updateTitle("");
        setEnabled(false);
        setPersistent(false);
    }

    private void showAccountChooser() {
        AppDataBaseListFragment f = new AppDataBaseListFragment();
        f.setListener(new PreferenceSingChoiceListDialogFragment.SelectionListener() {
            @Override
            public void onItemSelected(Bundle bundle) {
                String title = bundle.getString("TITLE", "");
                String subtitle = bundle.getString("SUBTITLE", "");
                if (TextUtils.isEmpty(subtitle)) {
                    MessageDialogs.showShortToastMessage(getContext(), "无效的应用帐套配置,请重新选择!");
                } else {
                    // SUBTITLE is passed as the account code and TITLE as the db value.
                    PreferenceForAppDatabase.this.onAccountSelected(subtitle, title);
                }
            }
        });
        f.show(activityRef.get().getFragmentManager(), "dialog");
    }

    private void updateTitle(CharSequence title) {
        setTitle(title);
    }

    /**
     * Shows the database stored on facade_app as the title, e.g. "ERP(01)".
     */
    private void refresh() {
        FacadesEntity entity = SessionManager.getInstance().getFacade("facade_app");
        updateTitle(entity != null ? String.format("%s(%s)", entity.getDbName(), entity.getDbNumber()) : "");
    }

    /**
     * Writes first, then refresh reads back what SessionManager holds, so the title reflects
     * stored state rather than the raw arguments.
     */
    public void onAccountSelected(String accountCode, String dbValue) {
        SessionManager.getInstance().updateFacadeDb("facade_app", accountCode, dbValue);
        refresh();
    }

    public void updateEnabled(boolean enabled) {
        setEnabled(enabled);
        // Refreshing here reloads the title from the session whenever the owner toggles
        // availability.
        refresh();
    }

}
