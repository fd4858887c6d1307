/*
 * Static helpers that keep the chosen server connection and the chosen database, a code and name
 * pair, in the private "SYSTEM_PRE" shared preferences file. Writes use commit, so they finish
 * before the call returns. reloadServer reads the saved connection back and either applies it to
 * the session's facade or restores the default server URL.
 */
package com.welritor.erp.library.ui.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.welritor.erp.library.config.ServerAddress;
import com.welritor.erp.library.http.SessionManager;

public class SystemPreferenceHelper {
    private static final String SERVER_CONNECT_LINK = "NOW_SERVER_CONNECTION";

    private static final String DATABASE_PATH_CODE = "NOW_DATABASE_CODE";
    private static final String DATABASE_PATH_NAME = "NOW_DATABASE_NAME";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SYSTEM_PRE", Context.MODE_PRIVATE);
    }

    public static String getServerConnection(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns "" when nothing is saved, which reloadServer treats as no connection.
        return preferences.getString(SERVER_CONNECT_LINK, "");
    }

    /**
     * database must be non-null; first is stored as the code and second as the name.
     */
    public static void saveDatabase(Context context, Pair<String, String> database) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DATABASE_PATH_CODE, database.first);
        editor.putString(DATABASE_PATH_NAME, database.second);
        editor.commit();
    }

    public static void saveServerConnection(Context context, String connection) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(SERVER_CONNECT_LINK, connection);
        editor.commit();
    }

    public static Pair<String, String> getDatabase(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        String code = sharedPreferences.getString(DATABASE_PATH_CODE, "");
        String name = sharedPreferences.getString(DATABASE_PATH_NAME, "");
        // Both parts are needed, so a saved code with an empty name returns null, just as when
        // nothing has been saved.
        if (code.equals("") || code.length() <= 0 || name.equals("") || name.length() <= 0)

        {
            return null;
        }

        return new Pair<String, String>(code, name);
    }

    /**
     * Alias for getDatabase; saveDbInfo and saveServerAddress likewise only delegate.
     */
    public static Pair<String, String> getSavedDbInfo(Context context) {
        return getDatabase(context);
    }

    public static void saveDbInfo(Context context, Pair<String, String> database) {
        saveDatabase(context, database);
    }

    /**
     * The saved database code, "" when none is saved.
     */
    public static String getSavedDbCode(Context context) {
        return getPreferences(context).getString(DATABASE_PATH_CODE, "");
    }

    public static void saveServerAddress(Context context, String address) {
        saveServerConnection(context, address);
    }

    /**
     * Points the ERP server facade at the saved server connection, or back at the built-in address
     * when none is saved.
     */
    public static void reloadServer(Context context) {
        String address = getServerConnection(context);
        if (TextUtils.isEmpty(address)) {
            ServerAddress.resetServerUrl();
        } else {
            SessionManager.getInstance().saveFacade("app_server", address);
        }
    }

    /**
     * Afterwards getDatabase returns null and getSavedDbCode returns "" until saveDatabase runs
     * again; the server connection is kept.
     */
    public static void clearDatabase(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(DATABASE_PATH_CODE);
        editor.remove(DATABASE_PATH_NAME);
        editor.commit();
    }

}
