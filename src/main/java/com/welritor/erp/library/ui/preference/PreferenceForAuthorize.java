/*
 * Shows the device id as its title and tracks the terminal's authorization with the server in
 * authState: -1 not applied for, 0 applied for and awaiting review, 1 authorized. A click in state
 * -1 opens ServerAuthorizeDialog, in state 0 asks the server again through requestAuthCheck, and
 * in state 1 is not consumed. Apart from restoring saved state, every change goes through
 * applyAuthState, which rewrites the summary, recomputes enabled and notifies the listener. When
 * the preference is not persistent, authState also survives instance-state saving through
 * SavedState.
 */
package com.welritor.erp.library.ui.preference;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import com.welritor.erp.library.account.DeviceIdProvider;
import com.welritor.erp.library.http.FacadeRetryRequest;
import com.welritor.erp.library.http.TerminalFacade;
import com.welritor.erp.library.utils.MessageDialogs;
import com.welritor.erp.library.utils.PackageNameHelper;
import com.welritor.rcp.http.HttpRequestParams;
import com.welritor.rcp.http.Listener;
import com.welritor.rcp.http.NetroidError;

import java.util.HashMap;

public class PreferenceForAuthorize extends Preference {
    /**
     * The check in flight. A new check or removal of the preference cancels it, so only the latest
     * response updates state.
     */
    private FacadeRetryRequest requestHandle;
    private AuthStateListener stateListener;

    /**
     * Starts at -1, so the first click opens the request dialog.
     */
    private int authState = -1;
    /**
     * Set by the owner; while false the preference stays disabled whatever the state.
     */
    private boolean authorizable = false;

    public PreferenceForAuthorize(Context context) {
        this(context, null);
    }

    public PreferenceForAuthorize(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                boolean consumed = true;
                if (authState == -1) {
                    showAuthDialog();
                } else if (authState == 0) {
                    Toast.makeText(getContext(), "检测授权状态", Toast.LENGTH_SHORT).show();
                    requestAuthCheck();
                } else {
                    if (authState == 1) {
                        Toast.makeText(getContext(), "已授权", Toast.LENGTH_SHORT).show();
                    }
                    // For state 1 (after its toast) and any other value, returning false leaves
                    // the click to default handling.
                    consumed = false;
                }
                return consumed;
            }
        });
        // The title is set once at construction; later state changes only touch the summary.
        setTitle(DeviceIdProvider.getDeviceId(getContext()));
    }

    private void applyAuthState(int state) {
        authState = state;
        String summary = "状态：（%s）";
        // Any value other than -1, 0 or 1 leaves the raw format string, with its %s, as the
        // summary.
        switch (authState) {
            case -1:
                summary = String.format(summary, "未申请授权");
                break;
            case 0:
                summary = String.format(summary, "授权已申请，未审核");
                break;
            case 1:
                summary = String.format(summary, "已授权");
                break;
        }
        setSummary(summary);
        updateEnabled();
        if (stateListener != null) {
            // The listener learns only whether the state is 1, not which of the other states
            // applies.
            stateListener.onAuthChanged(authState == 1);
        }
    }

    private void showAuthDialog() {
        ServerAuthorizeDialog dialog = new ServerAuthorizeDialog(getContext());
        dialog.setResultCallback(new ServerAuthorizeDialog.ResultCallback() {
            @Override
            public void onResult(String result) {
                // A dialog result of "0" moves straight to state 0; any other result triggers a
                // server check to learn the actual state.
                if (TextUtils.equals(result, "0")) {
                    applyAuthState(0);
                } else {
                    requestAuthCheck();
                }
            }
        });
        dialog.show();
    }

    private void updateEnabled() {
        // Enabled only when allowed and not yet authorized: authorizable true with state 0 gives
        // enabled, while state 1 gives disabled.
        setEnabled(authorizable && authState != 1);
    }

    public void reset() {
        applyAuthState(-1);
    }

    public void setStateListener(AuthStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setAuthorizable(boolean authorizable) {
        this.authorizable = authorizable;
        updateEnabled();
    }

    /**
     * Sends the device id and package name to CheckTerminalAuth; the string reply drives
     * handleResult.
     */
    public void requestAuthCheck() {
        Context context = getContext();

        String deviceId = DeviceIdProvider.getDeviceId(getContext());
        HashMap<String, Object> params = new HashMap<>();
        params.put("DEVICEID", deviceId);
        params.put("PACKAGE", PackageNameHelper.getPackageName(context));
        HttpRequestParams httpRequestParams = new HttpRequestParams("MobileTerminalsManager", "CheckTerminalAuth", params);

        // Cancelling before replacing keeps an older response from overwriting a newer one.
        if (requestHandle != null) {
            requestHandle.cancel();
        }

        requestHandle = TerminalFacade.createRequest(getContext(), httpRequestParams, new Listener<String>() {
            @Override
            public void onSuccess(String data) {
                handleResult(data);
            }

            @Override
            public void onError(NetroidError error) {
                MessageDialogs.showShortToastMessage(getContext(), error.getMessage());
                // A failed request drops back to -1 but does not reopen the dialog, unlike an
                // unrecognised reply.
                applyAuthState(-1);
            }

            private void handleResult(String result) {
                int state;
                // "1" and "0" map straight across; any other reply, including null, means not
                // applied for and reopens the dialog.
                if (TextUtils.equals(result, "1")) {
                    state = 1;
                } else if (TextUtils.equals(result, "0")) {
                    state = 0;
                } else {
                    state = -1;
                }
                applyAuthState(state);
                if (state == -1) {
                    showAuthDialog();
                }
            }
        });
    }

    @Override
    public void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        // Stops a pending check from calling applyAuthState after the preference has been removed.
        if (requestHandle != null) {
            requestHandle.cancel();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Anything other than exactly this SavedState class is passed to the superclass unchanged.
        if (state == null || !state.getClass().equals(PreferenceForAuthorize.SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Only the field is restored; summary and enabled state are not recomputed here.
        this.authState = myState.authState;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Persistent preferences return the plain superclass state, so authState is saved only
        // when persistence is off.
        if (isPersistent()) {
            return superState;
        }
        final SavedState myState = new SavedState(superState);
        myState.authState = this.authState;
        return myState;
    }

    public interface AuthStateListener {
        void onAuthChanged(boolean authState);
    }

    private static class SavedState extends BaseSavedState {
        /**
         * Written and read as a single int after the superclass's data, so both parcel paths must
         * keep that order.
         */
        int authState;

        public SavedState(Parcel source) {
            super(source);
            this.authState = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public PreferenceForAuthorize.SavedState createFromParcel(Parcel in) {
                        return new PreferenceForAuthorize.SavedState(in);
                    }

                    @Override
                    public PreferenceForAuthorize.SavedState[] newArray(int size) {
                        return new PreferenceForAuthorize.SavedState[size];
                    }
                };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Must match the readInt in the Parcel constructor.
            dest.writeInt(this.authState);
        }
    }
}
