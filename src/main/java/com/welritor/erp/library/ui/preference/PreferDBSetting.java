/*
 * Builds a settings screen from the database_setting resource with one list preference for
 * choosing a code. onCreate inflates the XML, then onActivityCreated wires the list and, when a
 * saved code exists, starts a background task. The list's summary comes from the pair saved by
 * SystemPreferenceHelper, and picking an entry writes the new code and its label back through the
 * same helper. The task's onResult either toasts a message when the result's flag is true or fills
 * the list's labels and values from the second table of an RCPDataSet; until then the list has no
 * entries.
 */
package com.welritor.erp.library.ui.preference;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Pair;

import com.welritor.erp.library.R;
import com.welritor.erp.library.utils.MessageToaster;
import com.welritor.rcp.RCPDataList;
import com.welritor.rcp.RCPDataSet;

import java.util.ArrayList;

public class PreferDBSetting extends PreferenceFragment {
    /**
     * Looked up in initPreference, which must run before any task result arrives, since onResult
     * writes this list's entries.
     */
    private ListPreference databaseListPreference;
    /**
     * Holds the running load so that a later onActivityCreated can cancel it before starting
     * another.
     */
    private DbCodeLoadTask loadTask;

    private void initPreference() {
        databaseListPreference = (ListPreference) findPreference(getString(R.string.preferencekey_database_setting_dbcode));
        // Value persisted by the ListPreference itself, checked against the helper's saved pair to
        // choose the summary.
        String serverSavedDbCode = databaseListPreference.getValue();

        Pair<String, String> savedDbInfo = SystemPreferenceHelper.getSavedDbInfo(getActivity());
        // With no saved pair but a list value present, the two stores disagree and the summary
        // asks for a fresh choice; with no list value, either branch just prompts to pick.
        if (savedDbInfo == null) {
            databaseListPreference.setSummary(serverSavedDbCode == null ? "点击选择当前帐套" : "当前帐套信息不吻合,避免产生错误,请重新选择");
        } else {
            databaseListPreference.setSummary(serverSavedDbCode == null ? "点击选择当前帐套" : savedDbInfo.second);
        }

        // Starts with empty arrays, so no stale choices show before the task supplies real ones.
        databaseListPreference.setEntries(new String[]{});
        databaseListPreference.setEntryValues(new String[]{});
        databaseListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Maps the chosen value back to its label by index: with values [A,B] and labels
                // [x,y], choosing B gives "y". A value with no match leaves the summary empty.
                CharSequence[] allowVals = databaseListPreference.getEntryValues();
                final int len = allowVals.length;
                String s = "";
                for (int i = 0; i < len; i++) {
                    if (allowVals[i].equals(newValue)) {
                        s = databaseListPreference.getEntries()[i].toString();
                        break;
                    }
                }
                preference.setSummary(s);
                // Saves the code together with its label, so the next initPreference can show the
                // label as the summary.
                SystemPreferenceHelper.saveDbInfo(getActivity(), new Pair<String, String>(newValue.toString(), s));
                // Returning true also lets the ListPreference persist newValue.
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPreference();

        // A null or empty saved code skips the load entirely.
        String dbCode = SystemPreferenceHelper.getSavedDbCode(getActivity());
        if (dbCode != null && dbCode.length() > 0) {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new DbCodeLoadTask();
            loadTask.execute(dbCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.database_setting);
    }

    class DbCodeLoadTask extends AsyncTask<String, Integer, Pair<Boolean, Object>> {
        /*
           * 此方法执行在非UI线程内
           */
        @Override
        protected Pair<Boolean, Object> doInBackground(String... params) {
            return loadDataSet(params);
        }

        /*
           * 此方法执行在UI线程内
           */
        @Override
        protected void onPostExecute(Pair<Boolean, Object> result) {
            onResult(result);
        }

        protected Pair<Boolean, Object> loadDataSet(String... params) {
            return null;
        }

        protected void onResult(Pair<Boolean, Object> result) {
            // A null result ends handling with no change to the UI.
            if (result == null) {
                return;
            }
            // When first is true, second carries a message to toast; otherwise second is expected
            // to be the data set.
            if (result.first) {
                MessageToaster.show(getActivity(), result.second.toString());
            } else if (result.second instanceof RCPDataSet) {
                RCPDataSet dataSet = (RCPDataSet) result.second;
                ArrayList<String> strList = new ArrayList<String>();
                ArrayList<String> tagList = new ArrayList<String>();
                // Reads table index 1. Name becomes the visible label and Code the stored value,
                // added in the same order so the indices line up for the change listener.
                RCPDataList dataList = dataSet.DataTables.get(1).GetDataRows();
                for (int index = 0, size = dataList.size(); index < size; index++) {
                    strList.add(dataList.get(index).getCellValue("Name").toString());
                    tagList.add(dataList.get(index).getCellValue("Code").toString());
                }
                // Both arrays are sized from tagList, which works because the two lists grow
                // together.
                databaseListPreference.setEntries(strList.toArray(new String[tagList.size()]));
                databaseListPreference.setEntryValues(tagList.toArray(new String[tagList.size()]));
            }
        }
    }
}
