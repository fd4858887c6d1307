/*
 * Abstract home screen that builds a navigation drawer and account header from lists supplied by
 * subclass hooks, routes drawer taps by numeric identifier, and remembers the start tab in default
 * shared preferences. onCreate first collects the profiles and appends a fixed "manage accounts"
 * entry with identifier 1. It then adds the primary items, any custom items under a section
 * header, and the tail items after a divider. Taps on identifiers 100 to 102 go to
 * onPrimaryDrawerItemClick, the tail identifiers are handled here, and any other identifier goes
 * to onCustomDrawerItemClick. The options menu opens a dialog that saves the start-tab identifier,
 * which is applied on the next fresh creation.
 */
package com.welritor.erp.library.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.welritor.android.github.materialdrawer.Drawer;
import com.welritor.android.github.materialdrawer.accountswitcher.AccountHeader;
import com.welritor.android.github.materialdrawer.google_material_typeface_library.GoogleMaterial;
import com.welritor.android.github.materialdrawer.model.DividerDrawerItem;
import com.welritor.android.github.materialdrawer.model.PrimaryDrawerItem;
import com.welritor.android.github.materialdrawer.model.ProfileDrawerItem;
import com.welritor.android.github.materialdrawer.model.ProfileSettingDrawerItem;
import com.welritor.android.github.materialdrawer.model.SecondaryDrawerItem;
import com.welritor.android.github.materialdrawer.model.SectionDrawerItem;
import com.welritor.android.github.materialdrawer.model.interfaces.IDrawerItem;
import com.welritor.android.github.materialdrawer.model.interfaces.IProfile;
import com.welritor.erp.library.R;
import com.welritor.erp.library.account.FacadeLogin;
import com.welritor.erp.library.db.entity.LoginInfo;
import com.welritor.erp.library.db.entity.SessionEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.sdk.track.update.UpdateChecker;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHomeActivity extends BaseActivity {

    /**
     * Built at the end of onCreate and null before that, which is why onBackPressed checks it.
     */
    protected Drawer.Result drawer = null;
    /**
     * Built before the drawer because the drawer takes it through withAccountHeader.
     */
    private AccountHeader.Result accountHeader = null;

    /**
     * Set as the content view before the header and drawer are built, so it must be ready when the
     * drawer attaches to the activity.
     */
    protected abstract int getLayoutId();

    /**
     * Called with false at the end of every onCreate, and with true when the version item (1003)
     * is tapped. A newer build shows the update dialog; only a check asked for by the user tells
     * that the app is up to date.
     */
    protected void checkAppVersion(boolean fromUser) {
        UpdateChecker.checkUpdate(this, "发现新版本 " + getApplicationInfo().loadLabel(getPackageManager()), getPackageName() + ".fileProvider", fromUser);
    }

    /**
     * Receives taps on identifiers 100, 101 and 102; the click listener ignores the returned
     * value.
     */
    protected boolean onPrimaryDrawerItemClick(IDrawerItem drawerItem) {
        return false;
    }

    /**
     * Started when item 1001 is tapped; returning null makes that tap do nothing.
     */
    protected abstract Intent getSettingsIntent();

    /**
     * Receives any tap whose identifier is not one of the three primary or four tail identifiers;
     * the return value is ignored.
     */
    protected boolean onCustomDrawerItemClick(IDrawerItem drawerItem) {
        return false;
    }

    /**
     * Started when the profile entry with identifier 1 is chosen; a null intent skips it.
     */
    protected abstract Intent getAccountsIntent();

    /**
     * Builds at most one profile, from the session stored under "facade_app". With no session or
     * no login info the list is empty, and the header then holds only the settings entry that
     * onCreate appends.
     */
    protected List<IProfile> createProfiles() {
        List<IProfile> accountList = new ArrayList<>();
        SessionEntity sessionEntity = SessionManager.getInstance().getSession("facade_app");
        LoginInfo loginInfo = sessionEntity == null ? null : sessionEntity.getLoginInfo();
        if (loginInfo != null) {
            ProfileDrawerItem origina = new ProfileDrawerItem();
            origina.setNameShown(true);
            accountList.add(origina.withName(loginInfo.OperatorName).withEmail(loginInfo.OrgName).withIcon(getResources().getDrawable(R.drawable.person_image_empty)));
        }
        return accountList;
    }

    /**
     * Identifiers 100, 101 and 102 must match identifierToIndex, indexToIdentifier and the order
     * of getStartNavItemNames, or the start-tab dialog will check the wrong row.
     */
    protected List<IDrawerItem> createPrimaryDrawerItems() {
        List<IDrawerItem> iDrawerItems = new ArrayList<>();
        iDrawerItems.add(new PrimaryDrawerItem().withName(R.string.navdrawer_item_my_message).withIcon(R.drawable.ic_drawer_my_schedule).withIdentifier(100));
        iDrawerItems.add(new PrimaryDrawerItem().withName(R.string.navdrawer_item_explore).withIcon(R.drawable.ic_drawer_explore).withIdentifier(101));
        iDrawerItems.add(new PrimaryDrawerItem().withName(R.string.navdrawer_item_menus).withIcon(R.drawable.ic_drawer_map).withIdentifier(102));
        return iDrawerItems;
    }

    /**
     * Returning null adds no "扩展" section. Any non-null list, even an empty one, adds the section
     * header.
     */
    protected List<IDrawerItem> createCustomDrawerItems() {
        return null;
    }

    /**
     * Identifier 1001 opens settings, 1003 checks the version, 1004 is feedback and 1002 exits;
     * all four are built with withCheckable(false), and exit is listed last in red.
     */
    protected List<IDrawerItem> createTailDrawerItems() {
        List<IDrawerItem> iDrawerItems = new ArrayList<>();
        iDrawerItems.add(new SecondaryDrawerItem().withName(R.string.navdrawer_item_setting).withIdentifier(1001).withCheckable(false));
        iDrawerItems.add(new SecondaryDrawerItem().withName(R.string.navdrawer_item_version).withIdentifier(1003).withCheckable(false));
        iDrawerItems.add(new SecondaryDrawerItem().withName(R.string.navdrawer_item_feedback).withIdentifier(1004).withCheckable(false));
        iDrawerItems.add(new SecondaryDrawerItem().withName(R.string.navdrawer_item_exit).withTextColor(Color.RED).withIdentifier(1002).withCheckable(false));
        return iDrawerItems;
    }

    /**
     * Falls back to 100, the first primary tab, when nothing has been saved.
     */
    protected int getStartDrawerItemId() {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("home_start_drawer_item_id", 100);
    }

    /**
     * Turns a stored identifier into a dialog row. An unknown value, for example 105, falls back
     * to row 0.
     */
    private int identifierToIndex(int i) {
        switch (i) {
            case 100:
                return 0;
            case 101:
                return 1;
            case 102:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Inverse of identifierToIndex. A row outside 0 to 2 falls back to identifier 100.
     */
    private int indexToIdentifier(int i) {
        switch (i) {
            case 0:
                return 100;
            case 1:
                return 101;
            case 2:
                return 102;
            default:
                return 100;
        }
    }

    /**
     * commit writes synchronously, so the value is stored before the dialog is dismissed.
     */
    private void saveStartDrawerItemId(int i) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("home_start_drawer_item_id", i).commit();
    }

    private void showStartNavItemDialog() {
        CharSequence[] items = getStartNavItemNames();
        // The saved identifier becomes the row that is checked when the dialog opens.
        int value = identifierToIndex(getStartDrawerItemId());
        new AlertDialog.Builder(this).setTitle("配置首选页签").setSingleChoiceItems(items, value, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking row 2 stores 102. The new tab is used only on a later creation with no
                // saved state, because that is the only time onCreate applies it.
                int itemId = indexToIdentifier(which);
                saveStartDrawerItemId(itemId);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * The order must stay 100, 101, 102 to line up with the index mappings.
     */
    private CharSequence[] getStartNavItemNames() {
        CharSequence[] items = new CharSequence[]{getString(R.string.navdrawer_item_my_message), getString(R.string.navdrawer_item_explore), getString(R.string.navdrawer_item_menus),};
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // An override may return null; it is replaced with an empty list so the settings entry can
        // still be appended. A returned list must be mutable, or the add below throws.
        List<IProfile> iProfiles = createProfiles();
        if (iProfiles == null) {
            iProfiles = new ArrayList<>();
        }
        // Identifier 1 is the value that onProfileChanged checks to open the accounts screen.
        iProfiles.add(new ProfileSettingDrawerItem().withName("管理账户").withIcon(GoogleMaterial.Icon.gmd_settings).withIdentifier(1));
        // Create the AccountHeader
        accountHeader = (new AccountHeader()).withActivity(this).withHeaderBackground(R.drawable.material_drawer_header).addProfiles(iProfiles).withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
            @Override
            public void onProfileChanged(View view, IProfile iProfile) {
                // Only profiles that are also drawer items expose an identifier to compare.
                if (iProfile instanceof IDrawerItem) {
                    IDrawerItem drawerItem = (IDrawerItem) iProfile;
                    if (drawerItem.getIdentifier() == 1) {
                        Intent accountsIntent = getAccountsIntent();
                        if (accountsIntent != null) {
                            startActivity(accountsIntent);
                        }
                    }
                }
            }
        }).withSavedInstance(savedInstanceState).build();
        // Assembled in order: primary items, then an optional custom section, then a divider and
        // the tail items.
        List<IDrawerItem> drawerItems = new ArrayList<>();
        List<IDrawerItem> globalDrawerItems = createPrimaryDrawerItems();
        if (globalDrawerItems != null) {
            drawerItems.addAll(globalDrawerItems);
        }
        List<IDrawerItem> customDrawerItems = createCustomDrawerItems();
        if (customDrawerItems != null) {
            drawerItems.add(new SectionDrawerItem().withName("扩展"));
            drawerItems.addAll(customDrawerItems);
        }
        List<IDrawerItem> tailDrawerItems = createTailDrawerItems();
        if (tailDrawerItems != null) {
            drawerItems.add(new DividerDrawerItem());
            drawerItems.addAll(tailDrawerItems);
        }
        // withSavedInstance lets the drawer restore its own selection after the activity is
        // recreated.
        drawer = new Drawer().withActivity(this).withToolbar(getToolbar()).withTranslucentStatusBar(false).withAccountHeader(this.accountHeader).addDrawerItems(drawerItems).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                if (drawerItem != null) {
                    if (drawerItem.getIdentifier() == 1001) {
                        Intent settingsIntent = getSettingsIntent();
                        if (settingsIntent != null) {
                            startActivity(settingsIntent);
                        }
                    } else if (drawerItem.getIdentifier() == 1003) {
                        checkAppVersion(true);
                    } else if (drawerItem.getIdentifier() == 1004) {
                        // Feedback item: no action
                    } else if (drawerItem.getIdentifier() == 1002) {
                        // Exit calls FacadeLogin.refreshFacades with this activity before
                        // finishing it.
                        FacadeLogin.refreshFacades(BaseHomeActivity.this);
                        finish();
                    } else if (drawerItem.getIdentifier() == 100) {
                        onPrimaryDrawerItemClick(drawerItem);
                    } else if (drawerItem.getIdentifier() == 101) {
                        onPrimaryDrawerItemClick(drawerItem);
                    } else if (drawerItem.getIdentifier() == 102) {
                        onPrimaryDrawerItemClick(drawerItem);
                    } else {
                        onCustomDrawerItemClick(drawerItem);
                    }
                }
            }
        }).withSavedInstance(savedInstanceState).build();
        // Only a fresh start selects the saved tab and the first profile; after recreation the
        // restored state is kept.
        if (savedInstanceState == null) {
            int startNavItemId = getStartDrawerItemId();
            drawer.setSelectionByIdentifier(startNavItemId, false);
            // The list always holds the settings entry, so index 0 is the login profile when one
            // exists and the settings entry otherwise.
            if (iProfiles != null && iProfiles.size() > 0) {
                accountHeader.setActiveProfile(iProfiles.get(0));
            }
        }
        // The automatic check runs on every creation, including recreation after a configuration
        // change.
        checkAppVersion(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Drawer state is written first, then the header adds its state to the same bundle before
        // it goes to super.
        outState = drawer.saveInstanceState(outState);
        super.onSaveInstanceState(accountHeader.saveInstanceState(outState));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The id must match the one tested in onOptionsItemSelected; SHOW_AS_ACTION_NEVER keeps it
        // in the overflow menu.
        menu.add(0, R.id.menu_home_start_nav_item, 0, "配置首选页签").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_home_start_nav_item) {
            showStartNavItemDialog();
            return true;
        }
        // Any other item is reported as not handled, and super is not consulted.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed does it ask before
        // finishing.
        if (this.drawer != null && this.drawer.isDrawerOpen()) {
            this.drawer.closeDrawer();
        } else {
            new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage("是否确定退出应用？").setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }
}
