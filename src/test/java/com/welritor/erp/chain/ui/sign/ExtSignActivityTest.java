/*
 * Robolectric tests that drive the attendance screens against a StubServer started in-process on a
 * free port. setUp points the sign-server config row and the app_server facade at that server,
 * sets the facade token, and blocks until the system profile sync reports success. Each
 * server-backed test sets a location and, where needed, a POI list, builds the screen, clicks
 * through it, and builds every activity it starts from the captured intent. It then polls the main
 * looper until the server tables or a callback show the effect, and asserts the stored rows. The
 * last two tests exercise the photo uploader and the photo row without the server.
 */
package com.welritor.erp.chain.ui.sign;

import static com.welritor.erp.chain.CareSession.click;
import static com.welritor.erp.chain.ui.SignedInServer.awaitText;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.idleUntil;
import static com.welritor.erp.chain.ui.SignedInServer.tap;
import static com.welritor.erp.library.SignedInServer.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.www.XConnectionManager;
import com.welritor.erp.chain.CareSession;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.action.SystemProfileController;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.navigation.AppInfo;
import com.welritor.erp.chain.navigation.ImageUploader;
import com.welritor.erp.chain.ui.sign.cell.ImageSelectCell;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Attendance: with the device's location supplied through the map stand-in, signing in sends that
 * location to the sign server, and the attendance history shows the record; a field sign sends its
 * remark too; the settings show the device and submit a collected sign place for approval.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtSignActivityTest {
    /**
     * A new server is created and started in setUp and stopped in tearDown, so no table rows carry
     * over between tests.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static application context is set before the connection manager is initialised, so
        // code that reads it sees this test's application.
        ApplicationLoader.applicationContext = app;
        XConnectionManager.getInstance().initDefault(app);
        MessagesStorage.getInstance().close();
        // Robolectric reports ungranted permissions as denied, so both location permissions are
        // granted before any screen asks for a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server = new StubServer();
        String base = "http://127.0.0.1:" + server.start(0) + "/app/";
        // The WW_SIGN_SERVER config row is pointed at the same base, so sign requests reach this
        // server and not only the facade calls.
        server.update("update sys_config set cfg_value = ? where cfg_key = 'WW_SIGN_SERVER'", base);
        AuthPreferences.setCompanyCode("YK100");
        SessionManager.getInstance().saveFacade("app_server", base);
        SessionManager.getInstance().setFacadeToken("app_server", "13800000001", "123456");
        // Any cached facade token is dropped, so the next request has to obtain one from this
        // server with the credentials just set.
        AppFacadeToken.getInstance().invalidate();
        // A one-element array acts as a mutable box: the anonymous callback writes to it and await
        // reads it.
        final boolean[] synced = {false};
        SystemProfileController.sync(new SystemProfileController.SyncCallback() {
            @Override
            public void onSyncResult(boolean success) {
                // A failed sync leaves the flag false, so await runs until its deadline and then
                // fails the setup.
                synced[0] = success;
            }
        });
        await(synced);
    }

    @After
    public void tearDown() throws Exception {
        // The POI list is static, so it is reset here; otherwise the single place set by the
        // settings test would leak into later tests.
        PoiSearch.setPois(Collections.<PoiItem>emptyList());
        server.stop();
    }

    /**
     * Polls for up to 10 000 ms. Each round runs the tasks posted to the main looper, so callbacks
     * delivered there can fire, then sleeps 5 ms to give background threads time to progress. It
     * fails with "timed out" if the flag is still false.
     */
    private static void await(boolean[] done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done[0]);
    }

    /**
     * Depth-first search for any TextView whose text contains the given text as a substring; it
     * stops at the first hit and returns false for a tree with no match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void signInSendsTheSuppliedLocationAndTheHistoryShowsIt() throws Exception {
        // The latitude and longitude are asserted later on the server row within 1e-6, and the
        // address must arrive unchanged.
        AMapLocationClient.setLocation(new AMapLocation(22.5433, 114.0581, 15f, "中山路88号益康大药房", "0755"));
        ExtSignActivity activity = Robolectric.buildActivity(ExtSignActivity.class).setup().get();

        activity.findViewById(R.id.now_sign_in).performClick();
        final boolean[] signed = {false};
        long deadline = System.currentTimeMillis() + 10000;
        while (!signed[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Both sides must be updated before the test goes on: the server's sign_record table
            // and the local list for today. The history screen below reads the local data.
            signed[0] = !server.query("select * from sign_record").isEmpty()
                    && !SignHelper.queryToday().isEmpty();
            Thread.sleep(5);
        }
        assertTrue("no sign recorded", signed[0]);

        List<Map<String, Object>> records = server.query("select * from sign_record");
        // Exactly one row is expected, so a sign sent twice would fail here.
        assertEquals(1, records.size());
        Map<String, Object> record = records.get(0);
        assertEquals("U-0001", record.get("USER_GUID"));
        // TYPE "0" marks this plain sign-in; the field-sign test expects "2".
        assertEquals("0", record.get("TYPE"));
        assertEquals(22.5433, (Double) record.get("LAT"), 1e-6);
        assertEquals(114.0581, (Double) record.get("LON"), 1e-6);
        assertEquals("中山路88号益康大药房", record.get("ADDRESS"));
        assertEquals("0", record.get("STATE"));

        // The first action-bar menu item opens the history. Robolectric does not launch started
        // activities, so the history screen is built from the captured intent.
        ViewGroup menu = activity.getMyActionBar().createMenu();
        menu.getChildAt(0).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertNotNull(history);
        ExtSignHistoryActivity historyActivity = Robolectric.buildActivity(ExtSignHistoryActivity.class, history).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(historyActivity.getWindow().getDecorView());
        // The adapter is expected to hold three entries, with the new record at position 2.
        // getView with a null convert view builds a fresh row to inspect.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertTrue(shows(row, "签到"));
        assertTrue(shows(row, "中山路88号益康大药房"));
    }

    @Test
    public void fieldSignSendsTheRemarkAndLocationAndReturnsTheResult() throws Exception {
        AMapLocationClient.setLocation(new AMapLocation(22.6105, 114.0312, 12f, "民治大道康宁诊所", "0755"));
        ExtSignActivity activity = Robolectric.buildActivity(ExtSignActivity.class).setup().get();
        // Request code 2 is passed in and checked on the captured intent, then the outdoor screen
        // is built from that intent.
        AppInfo.startSignOutdoorForResult(activity, "外勤签到", true, 2);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, opened.requestCode);
        final ExtSignOutdoorActivity outdoor = Robolectric.buildActivity(ExtSignOutdoorActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The first EditText on the outdoor screen takes the remark that must reach REMARK
        // unchanged.
        CareSession.find(outdoor.getWindow().getDecorView(), EditText.class).setText("拜访康宁诊所,送货");
        assertTrue(click(outdoor.getWindow().getDecorView(), "签到"));
        // The outdoor screen finishes only after the sign has been answered, so its finishing
        // marks the point at which the server row exists.
        idleUntil("field sign not answered", outdoor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(outdoor).getResultCode());

        Map<String, Object> record = server.one("select * from sign_record");
        assertEquals("U-0001", record.get("USER_GUID"));
        assertEquals("2", record.get("TYPE"));
        assertEquals("0", record.get("STATE"));
        assertEquals("拜访康宁诊所,送货", record.get("REMARK"));
        assertEquals(22.6105, (Double) record.get("LAT"), 1e-6);
        assertEquals(114.0312, (Double) record.get("LON"), 1e-6);
        assertEquals("民治大道康宁诊所", record.get("ADDRESS"));
    }

    @Test
    public void settingsShowTheDeviceAndSubmitACollectedPlaceForApproval() throws Exception {
        AMapLocationClient.setLocation(new AMapLocation(22.5470, 114.0850, 20f, "华强北路1号", "0755"));
        // The POI's coordinates (22.5468, 114.0853) differ from the device fix (22.5470,
        // 114.0850). The request asserted below carries the POI's, which shows that the chosen
        // place is sent, not the fix.
        PoiSearch.setPois(Collections.singletonList(new PoiItem("益康大药房华强北店", "华强北路1号",
                new LatLonPoint(22.5468, 114.0853), 30, "药店")));
        ExtSignActivity activity = Robolectric.buildActivity(ExtSignActivity.class).setup().get();
        // The second action-bar menu item opens the settings screen.
        activity.getMyActionBar().createMenu().getChildAt(1).performClick();
        ExtSignSettingActivity settings = Robolectric.buildActivity(ExtSignSettingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView rows = find(settings.getWindow().getDecorView());
        // The rows load asynchronously, so the test waits for the collect row before it looks for
        // the device id and the place already on record.
        awaitText(rows, "采集考勤GPS信息");
        assertNotNull(findText(rows, DeviceIdHelper.getDeviceId()));
        assertNotNull(findText(rows, "益康大药房中山路店"));

        tap(findText(rows, "采集考勤GPS信息"));
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, pick.intent).setup().get();
        ListView places = find(location.getWindow().getDecorView());
        tap(awaitText(places, "益康大药房华强北店"));
        assertTrue(location.isFinishing());
        // Robolectric does not deliver results between built activities, so the location screen's
        // result code and data are handed to the settings screen by hand.
        shadowOf(settings).receiveResult(pick.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());

        // The success toast marks the point after which the place request row can be read.
        idleUntil("no answer shown", () -> toasted("提交成功!"));
        Map<String, Object> request = server.one("select * from sign_place_request");
        assertEquals("U-0001", request.get("USER_GUID"));
        assertEquals("益康大药房华强北店", request.get("ADDRESS"));
        assertEquals(22.5468, (Double) request.get("LAT"), 1e-6);
        assertEquals(114.0853, (Double) request.get("LON"), 1e-6);
    }

    /** A photo taken with the camera is saved in a small and a large copy, and their paths are handed back. */
    @Test
    public void takenPhotoIsSavedAndItsPathsHandedBack() throws Exception {
        // A 400×300 JPEG in the cache directory takes the place of the file the camera would have
        // written.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sign.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageUploader uploader = new ImageUploader();
        final String[] saved = new String[2];
        uploader.setCallback(new ImageUploader.PhotoCallback() {
            @Override
            public void onPhotoSaved(String fileLocation, String path) {
                saved[0] = fileLocation;
                saved[1] = path;
            }
        });
        // The photo path is set as the camera capture would have set it. The result arrives with
        // no data intent, so the uploader must work from photoPath alone.
        uploader.photoPath = photo.getPath();
        uploader.onActivityResult(4097, Activity.RESULT_OK, null);
        // Saving finishes asynchronously. saved[1] is written after saved[0] in the callback, so
        // waiting on it covers both paths.
        idleUntil("photo not saved", () -> saved[1] != null);
        // Each path is passed as the assertion message, so a failure shows which file is missing.
        assertTrue(saved[0], new File(saved[0]).isFile());
        assertTrue(saved[1], new File(saved[1]).isFile());
    }

    /** The photo row shows the chosen photos and, below the limit, the add button after them; null clears it. */
    @Test
    public void photoRowShowsThePhotosAndTheAddButton() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSelectCell cell = new ImageSelectCell(host);
        cell.setMaxImageCount(3);
        // Two photos under a limit of three should yield three adapter items: the two photos, then
        // the add button.
        cell.setImagePaths(Arrays.asList(new File(host.getCacheDir(), "a.jpg").getPath(), new File(host.getCacheDir(), "b.jpg").getPath()));
        CareSession.layout(cell);
        assertEquals(3, CareSession.find(cell, RecyclerView.class).getAdapter().getItemCount());
        assertTrue(shows(cell, "添加照片"));

        // Clearing the photos with null empties the row and its count.
        cell.setImagePaths(null);
        CareSession.layout(cell);
        assertTrue(shows(cell, "已选择0张"));
        // After clearing, only one child, the add button, is laid out in the list.
        assertEquals(1, CareSession.find(cell, RecyclerView.class).getChildCount());
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null when there is none.
     * Callers use the result directly and assume it exists.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
