/*
 * Builds the main screen as a five-page ViewPager with a bottom icon tab strip, then starts the
 * session-level work that belongs to it. onCreate restores the user and lays out the pager and
 * strip. It binds an adapter that pairs the icon list with the fragment list by index. It then
 * starts tracking, push registration and the scanner binding, and fires a config sync, a token
 * check and module syncs. onDestroy stops the scanner binding and tracking that onCreate started.
 * Leaving the screen takes two back presses within two seconds.
 */
package com.welritor.erp.chain.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.welritor.android.network.request.RObject;
import com.welritor.android.rx.xrxbus.RxBus;
import com.welritor.android.ui.Components.BadgePagerTabStrip;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.PagerSlidingTabStrip;
import com.welritor.android.ui.adapter.FragmentViewPagerAdapter;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.action.AppModuleManager;
import com.welritor.erp.chain.action.TrackManager;
import com.welritor.erp.chain.auth.ClientUserManager;
import com.welritor.erp.chain.auth.CompanyPrefs;
import com.welritor.erp.chain.auth.ShopToken;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.event.SystemProfileEvent;
import com.welritor.erp.chain.im.CloudMessageManager;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.dashboard.DashboardFragment;
import com.welritor.erp.chain.ui.fragment.HomeAppsFragment;
import com.welritor.erp.chain.ui.fragment.HomeMyFragment;
import com.welritor.erp.chain.ui.fragment.HomeSearchFragment;
import com.welritor.erp.chain.ui.fragment.MyMessageListFragment;
import com.welritor.erp.library.db.entity.FacadesEntity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.auth.LoginCallbacks;
import com.welritor.erp.library.auth.TokenChecker;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;
import com.welritor.extend.scanner.core.ScannerManager;
import com.welritor.push.PushService;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class HomeActivity extends LibDarkActionBarActivity implements LoginCallbacks.ConnectClient {
    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
     * press always show the hint, since the current time minus 0 is far above 2000.
     */
    private long lastBackPressTime=0;

    private BadgePagerTabStrip tabStrip;
    private IconPagerAdapter pagerAdapter;
    private ViewPager pager;

    /**
     * Registers push with the first element of the app_server facade's token pair; if the facade
     * or the pair is missing, push is registered with a null token instead of being skipped.
     */
    private void registerPush() {
        String token = null;
        FacadesEntity entity = SessionManager.getInstance().getFacade("app_server");
        if (entity != null) {
            Pair<String, String> pair = entity.handleToken();
            if (pair != null) {
                token = pair.first;
            }
        }
        PushService.register(this, token);
    }

    /**
     * Only reached when the config sync reports no change: it posts a profile event on the RxBus
     * for its subscribers and asks the shop token to refresh.
     */
    private void refreshSystemProfile() {
        RxBus.getDefault().post(new SystemProfileEvent());
        ShopToken.getInstance().refreshToken();
    }

    /**
     * Order must match createFragments, because the adapter looks up the icon by page position; a
     * page added to only one list leaves positions without an icon and ArrayList.get throws for
     * them.
     */
    private List<Integer> getTabIconIds(){
        List<Integer> itemList=new ArrayList<>();
        itemList.add(R.drawable.ic_home_white_24dp);
        itemList.add(R.drawable.ic_apps_white_24dp);
        itemList.add(R.drawable.ic_search_white_24dp);
        itemList.add(R.drawable.ic_notifications_white_24dp);
        itemList.add(R.drawable.ic_person_white_24dp);
        return itemList;
    }

    /**
     * One fragment per tab, in the same order as getTabIconIds: index 0 is the dashboard and index
     * 4 is the personal page.
     */
    private List<Fragment> createFragments(){
        List<Fragment> fragments=new ArrayList<>();
        fragments.add(new DashboardFragment());
        fragments.add(new HomeAppsFragment());
        fragments.add(new HomeSearchFragment());
        fragments.add(new MyMessageListFragment());
        fragments.add(new HomeMyFragment());
        return fragments;
    }

    /**
     * Used by LoginCallbacks.ConnectClient to reach this activity as the context for login work.
     */
    @Override
    public Context getClientContext() {
        return this;
    }

    @Override
    public Class<?> getClientInitiator() {
        return HomeActivity.class;
    }

    /**
     * Example: a press at t=10000 shows the hint and stores 10000; a press at 11500 is 1500 ms
     * later, which is not over 2000, so the activity finishes; a press at 12500 instead is 2500 ms
     * later, so it shows the hint again and resets the time.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastCell.show(this, "再按一次退出程序");
            lastBackPressTime=System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);

        // Runs first so the user is restored before the pages are created and the sync calls below
        // run.
        ClientUserManager.getInstance().restoreUser();
        MyApplication.onHomeStarted();
        // Clears all notifications posted through the push SDK once the main screen opens.
        XGPushManager.cancelAllNotifaction(this);
        FrameLayout content=new FrameLayout(this);
        pager=new ViewPager(this);
        // The page fragments are added into the pager by its id.
        pager.setId(R.id.pager);
        // The 48 bottom margin leaves room for the 48-high tab strip added at Gravity.BOTTOM, so
        // the strip does not cover page content.
        content.addView(pager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0.0f, 0.0f, 0.0f, 48.0f));
        setContentView(content);

        //底部选择标签
        tabStrip= new BadgePagerTabStrip(this);
        tabStrip.setBackgroundColor(0xff212121);
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(0);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorColor(ThemeColors.primaryColor);
        tabStrip.setUnderlineColor(Color.TRANSPARENT);
        content.addView(tabStrip, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM));
        // Icons and fragments are paired by list index, so both lists must keep the same length
        // and order.
        pagerAdapter=new IconPagerAdapter(getSupportFragmentManager(),getTabIconIds(), createFragments());
        pager.setAdapter(pagerAdapter);
        // Attached after setAdapter so the strip can build one tab per adapter page.
        tabStrip.setViewPager(pager);

        // Tracking and the scanner binding started here are released in onDestroy.
        TrackManager.startTrack(this);
        registerPush();
        ScannerManager.getInstance().bindScannerService(this);

        // If the sync reports changed config, a non-cancelable dialog leaves only its OK button,
        // which finishes this screen; otherwise the profile refresh runs.
        CompanyPrefs.syncChainConfig(this, new CompanyPrefs.SyncCallback() {
            @Override
            public void onResult(boolean changed) {
                if (changed) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage("关键数据发生变化,必须需要重启应用!")
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    builder.create().show();
                } else {
                    refreshSystemProfile();
                }
            }
        });

        // Sends the user to the auth screen only when the check completed without an exception and
        // returned false; a failed request leaves the user on this screen.
        TokenChecker.checkToken(classGuid, new LoginCallbacks.ResultCallback<Boolean>() {
            @Override
            public void onResult(RObject<Boolean> requestResult) {
                if (requestResult.exception == null && !requestResult.result) {
                    ToastCell.show(HomeActivity.this, "用户登录信息异常,需要重新验证");
                    ActivityNavigator.openAuthActivity(HomeActivity.this, true);
                }
            }
        });

        // Module and message data syncs start after the screen is built and are not awaited.
        AppModuleManager.getInstance().syncModules();
        CloudMessageManager.getInstance().syncLoginOtherData();
    }

    @Override
    public void onDestroy() {
        // Undoes the scanner binding and tracking from onCreate before the base class tears down.
        ScannerManager.getInstance().unBindScannerService(this);
        TrackManager.stopTrack();
        super.onDestroy();
    }

    /**
     * Supplies the tab strip with one icon per page position on top of the fragment adapter.
     */
    class IconPagerAdapter extends FragmentViewPagerAdapter implements PagerSlidingTabStrip.IconTabProvider{
        /**
         * A private copy of the icon ids, so later changes to the caller's list do not change the
         * tabs.
         */
        private final List<Integer> iconIds = new ArrayList<>();

        public IconPagerAdapter(FragmentManager fm, List<Integer> iIds, List<Fragment> fragments) {
            super(fm, fragments);
            iconIds.clear();
            iconIds.addAll(iIds);
        }

        @Override
        public int getPageIconResId(int position) {
            // Position must lie in 0 to 4 for the five icons given by getTabIconIds.
            return iconIds.get(position);
        }
    }
}
