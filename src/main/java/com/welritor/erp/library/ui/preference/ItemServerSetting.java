/*
 * Maintains a user-edited list of server addresses in the "SERVER_CONNECTION" SharedPreferences
 * file, where each key such as SERVER_2 maps to one address. A list preference picks the active
 * server, which is saved through SystemPreferenceHelper and triggers a server reload. An edit-text
 * preference adds an address and a multi-select preference removes some, and after either change
 * both list preferences are reloaded from the store. The connection-test preference is enabled
 * only while an address is selected, with that address as its intent data.
 */
package com.welritor.erp.library.ui.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Pair;

import com.welritor.erp.library.R;

import java.util.HashSet;
import java.util.Map;

public class ItemServerSetting extends PreferenceFragment {
    private ListPreference serverList;
    private MultiSelectListPreference serverRemove;

    /**
     * Picks a fresh key by starting at the entry count minus one and counting up until a key is
     * unused. For example, with SERVER_0 and SERVER_1 stored it tries SERVER_1, which is taken,
     * and then uses SERVER_2. After SERVER_0 is removed from that pair, the count is 1, so
     * SERVER_0 is tried and reused.
     */
    private void setupAddServer() {
        EditTextPreference addServer = (EditTextPreference) findPreference(getString(R.string.preferencekey_network_serverlist_add));
        addServer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SERVER_CONNECTION", Context.MODE_PRIVATE);
                int startId = sharedPreferences.getAll().size() - 1;
                String key;
                do {
                    key = "SERVER_" + startId;
                    startId += 1;
                } while (sharedPreferences.getAll().containsKey(key));

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(key, newValue.toString());
                editor.commit();
                refreshEntries();
                // Returning false keeps the typed text out of the EditTextPreference's own stored
                // value, so the address lives only in SERVER_CONNECTION.
                return false;
            }
        });
    }

    private void setupServerList(Pair<String[], String[]> items) {
        serverList = (ListPreference) findPreference(getString(R.string.preferencekey_network_serverlist));
        String key = serverList.getValue();
        String address = null;
        if (key != null && key.length() > 0) {
            address = getServerAddress(key);
        }
        // The hint is shown when no key is selected or the selected key no longer has an address
        // in the store.
        serverList.setSummary(address == null ? "点击选择服务器连接地址" : address);
        updateTestPreference(address);

        serverList.setEntries(items.second);
        serverList.setEntryValues(items.first);
        serverList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is a key, since the entry values are keys, so the address is looked up
                // before it is saved, shown and used for the reload. Returning true lets the
                // ListPreference persist the key.
                final String value = getServerAddress(newValue.toString());
                SystemPreferenceHelper.saveServerAddress(getActivity(), value);
                preference.setSummary(value);
                updateTestPreference(value);
                SystemPreferenceHelper.reloadServer(getActivity());
                return true;
            }
        });
    }

    /**
     * The test preference must have an intent defined in the XML; the address becomes that
     * intent's data URI.
     */
    private void updateTestPreference(String address) {
        Preference test = findPreference(getString(R.string.preferencekey_network_connection_test));
        if (address != null && address.length() > 0) {
            test.getIntent().setData(Uri.parse(address));
            test.setEnabled(true);
        } else {
            test.setEnabled(false);
        }
    }

    /**
     * Removes all chosen keys with one commit and reports whether the currently selected key was
     * among them.
     */
    private boolean removeServers(Object[] itemsToRemove) {
        boolean removeSelected = false;
        String selected = serverList.getValue();
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SERVER_CONNECTION", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        for (Object item : itemsToRemove) {
            sharedPreferencesEditor.remove(item.toString());
            if (item.equals(selected)) {
                removeSelected = true;
            }
        }
        sharedPreferencesEditor.commit();
        return removeSelected;
    }

    private String getServerAddress(String key) {
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SERVER_CONNECTION", Context.MODE_PRIVATE);
        String value = sharedPreferences.getString(key, null);
        return value;
    }

    private void refreshEntries() {
        Pair<String[], String[]> items = loadServerEntries();
        serverList.setEntries(items.second);
        serverList.setEntryValues(items.first);
        serverRemove.setEntries(items.second);
        serverRemove.setEntryValues(items.first);
    }

    private void setupServerRemove(Pair<String[], String[]> items) {
        serverRemove = (MultiSelectListPreference) findPreference(getString(R.string.preferencekey_network_serverlist_remove));
        serverRemove.setEntries(items.second);
        serverRemove.setEntryValues(items.first);

        serverRemove.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the set of checked keys; returning false below keeps that selection
                // from being persisted.
                if (newValue instanceof HashSet<?>) {
                    Object[] itemsToRemove = ((HashSet<?>) newValue).toArray();
                    boolean removeSelected = removeServers(itemsToRemove);
                    if (removeSelected) {
                        // When the active server is removed, the selection, summary, saved address
                        // and test preference are all cleared.
                        serverList.setSummary("点击选择服务器连接地址");
                        serverList.setValue("");
                        SystemPreferenceHelper.saveServerAddress(getActivity(), "");
                        updateTestPreference((String) null);
                    }
                    refreshEntries();
                }
                return false;
            }
        });

    }

    /**
     * Builds two parallel arrays in the key set's order: first holds the keys (entry values) and
     * second holds the addresses (shown entries). An empty store gives two zero-length arrays.
     */
    private Pair<String[], String[]> loadServerEntries() {
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SERVER_CONNECTION", Context.MODE_PRIVATE);
        Map<String, ?> all = sharedPreferences.getAll();
        String[] entries = new String[all.size()];
        String[] entryVlues = new String[all.size()];
        if (entries.length > 0) {
            entries = all.keySet().toArray(entries);
            int i = 0;
            for (String item : entries) {
                entryVlues[i] = all.get(item).toString();
                i++;
            }
        }
        return new Pair<String[], String[]>(entries, entryVlues);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The entries are loaded once for both lists; serverList is set up first because the
        // removal listener reads it, and refreshEntries needs both fields assigned.
        Pair<String[], String[]> items = loadServerEntries();
        setupServerList(items);
        setupServerRemove(items);
        setupAddServer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML is inflated here so that findPreference succeeds in onActivityCreated.
        addPreferencesFromResource(R.xml.newwork_preference);
    }

}
