/*
 * A fluent builder collects the activity, background image, profiles, listener and saved state.
 * build creates the Result, which makes the header views and the tap-to-choose dialog, then
 * activates the saved profile index, or the first profile on a fresh start.
 * Result.saveInstanceState writes the active profile's index, so a rebuild with withSavedInstance
 * shows the same account. Drawer.build places Result.getView above the drawer items.
 */
package com.welritor.android.github.materialdrawer.accountswitcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.github.materialdrawer.model.ProfileSettingDrawerItem;
import com.welritor.android.github.materialdrawer.model.interfaces.IProfile;
import com.welritor.android.ui.Components.LayoutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the drawer's account header: a picture band showing the active account. Tapping it
 * lists all profiles; choosing an account makes it active, and either choice goes to the
 * listener.
 */
public class AccountHeader {

    public interface OnAccountHeaderListener {
        void onProfileChanged(View view, IProfile profile);
    }

    /**
     * The saved value is a position in the profile list, not an identifier.
     */
    private static final String KEY_ACTIVE = "account_header_active_profile";

    private Activity activity;
    /**
     * 0 means no background image is added.
     */
    private int headerBackground;
    private final List<IProfile> profiles = new ArrayList<>();
    private OnAccountHeaderListener listener;
    private Bundle savedInstance;

    public AccountHeader withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AccountHeader withHeaderBackground(int resId) {
        headerBackground = resId;
        return this;
    }

    public AccountHeader addProfiles(List<IProfile> profiles) {
        this.profiles.addAll(profiles);
        return this;
    }

    public AccountHeader withOnAccountHeaderListener(OnAccountHeaderListener listener) {
        this.listener = listener;
        return this;
    }

    public AccountHeader withSavedInstance(Bundle savedInstance) {
        this.savedInstance = savedInstance;
        return this;
    }

    public Result build() {
        Result result = new Result(activity, headerBackground, profiles, listener);
        // A fresh start activates profile 0. A saved -1 (nothing active), an index past the end,
        // or an empty profile list leaves the header blank.
        int active = savedInstance == null ? 0 : savedInstance.getInt(KEY_ACTIVE, 0);
        if (active >= 0 && active < profiles.size()) {
            result.setActiveProfile(profiles.get(active));
        }
        return result;
    }

    public static class Result {

        private final Activity activity;
        private final List<IProfile> profiles;
        private final FrameLayout view;
        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView emailView;
        private IProfile activeProfile;

        private Result(Activity activity, int headerBackground, final List<IProfile> profiles, final OnAccountHeaderListener listener) {
            this.activity = activity;
            this.profiles = profiles;
            view = new FrameLayout(activity);
            // Uses AbsListView layout params because the band is added to a list as a header; it
            // is 148 dp tall.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(148)));
            // The background is added first, so the avatar and texts are drawn on top of it.
            if (headerBackground != 0) {
                ImageView background = new ImageView(activity);
                background.setScaleType(ImageView.ScaleType.CENTER_CROP);
                background.setImageResource(headerBackground);
                view.addView(background, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            }
            avatarView = new ImageView(activity);
            view.addView(avatarView, LayoutHelper.createFrame(56, 56, Gravity.LEFT | Gravity.TOP, 16, 16, 0, 0));

            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            view.addView(texts, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 16, 0, 16, 12));
            nameView = new TextView(activity);
            nameView.setTextColor(0xffffffff);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            nameView.setTypeface(Typeface.DEFAULT_BOLD);
            texts.addView(nameView);
            emailView = new TextView(activity);
            emailView.setTextColor(0xffffffff);
            emailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            texts.addView(emailView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every profile is offered by name in list order, so the dialog's index maps
                    // straight back into profiles.
                    CharSequence[] names = new CharSequence[profiles.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = profiles.get(i).getName();
                    }
                    new AlertDialog.Builder(Result.this.activity).setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IProfile profile = profiles.get(which);
                            // Setting entries are passed to the listener but never become the
                            // active profile, so the header keeps showing the previous account.
                            if (!(profile instanceof ProfileSettingDrawerItem)) {
                                setActiveProfile(profile);
                            }
                            if (listener != null) {
                                listener.onProfileChanged(view, profile);
                            }
                        }
                    }).show();
                }
            });
        }

        /**
         * The header band, placed on top of the drawer list.
         */
        public View getView() {
            return view;
        }

        public void setActiveProfile(IProfile profile) {
            activeProfile = profile;
            // The profile builds its icon with the activity as context.
            avatarView.setImageDrawable(profile.getIcon(activity));
            nameView.setText(profile.getName());
            // A hidden name is GONE and takes no space in the text column.
            nameView.setVisibility(profile.isNameShown() ? View.VISIBLE : View.GONE);
            emailView.setText(profile.getEmail());
        }

        public Bundle saveInstanceState(Bundle state) {
            // indexOf gives -1 when no profile is active or the active one has left the list;
            // build treats -1 as nothing to restore.
            state.putInt(KEY_ACTIVE, profiles.indexOf(activeProfile));
            return state;
        }
    }
}
