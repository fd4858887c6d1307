/*
 * Tests the "my" page's company and device screens under Robolectric against a SignedInServer.
 * Each screen is built with launch, either from the intent that a plain host Activity or an
 * earlier screen started, or from a direct intent. Results of sub-screens are handed back by
 * returnResult, because the screens are separate Robolectric activities. The tests wait for texts
 * and server calls with awaitText and idleUntil, then check both the screen and the rows the
 * server wrote, read back through app.server.one.
 */
package com.welritor.erp.chain.ui.activity;

import static com.welritor.erp.chain.ui.SignedInServer.awaitText;
import static com.welritor.erp.chain.ui.SignedInServer.find;
import static com.welritor.erp.chain.ui.SignedInServer.findText;
import static com.welritor.erp.chain.ui.SignedInServer.idleUntil;
import static com.welritor.erp.chain.ui.SignedInServer.launch;
import static com.welritor.erp.chain.ui.SignedInServer.root;
import static com.welritor.erp.chain.ui.SignedInServer.started;
import static com.welritor.erp.chain.ui.SignedInServer.tap;
import static com.welritor.erp.chain.ui.SignedInServer.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.welritor.android.common.UniqueCode;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.SignedInServer;
import com.welritor.erp.library.ui.auth.AuthCommitInfoActivity;
import com.welritor.images.ui.CloudImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The "my" page's company and device screens against the app server: the device asks for ERP
 * authorization with a note, the user binds his company code, and the company's share QR code is
 * fetched, saved to the gallery and shared.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyAndDeviceTest {
    /**
     * A new server per test, stopped in tearDown.
     */
    private SignedInServer app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = new SignedInServer();
        // The navigator methods start their screens from this empty activity, and its recorded
        // start is then built with launch.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** Hands the result of the finished screen to the one that started it for a result. */
    private static void returnResult(Activity to, Activity from) {
        // Takes the request the target started for a result and delivers the finished screen's
        // result code and intent to it, as the system would deliver onActivityResult.
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void deviceAuthorizationRequestWithItsNoteWaitsForTheAdministrator() throws Exception {
        ActivityNavigator.openErpSettings(host);
        ERPSettingActivity settings = launch(ERPSettingActivity.class, started(host));
        awaitText(root(settings), "未申请授权");

        tap(findText(root(settings), "附加信息"));
        AuthCommitInfoActivity note = launch(AuthCommitInfoActivity.class,
                shadowOf(settings).peekNextStartedActivityForResult().intent);
        find(root(note), EditText.class).setText("二号收银台");
        // Saving finishes the note screen with a result; once that result is passed back, the note
        // must show on the settings screen.
        tapMenu(note);
        returnResult(settings, note);
        awaitText(root(settings), "二号收银台");

        tap(findText(root(settings), "请求授权"));
        awaitText(root(settings), "等待管理员审核");
        // The request writes a device row with state '0', the company code, and the note as its
        // comment.
        Map<String, Object> device = app.server.one("select * from device where device_id = ?",
                UniqueCode.createNewFingerID(settings).second);
        assertEquals("0", device.get("STATE"));
        assertEquals("YK100", device.get("COMPANY_CODE"));
        assertEquals("二号收银台", device.get("COMMENT"));
    }

    @Test
    public void unknownCompanyCodeIsRefusedAndTheOwnCodeIsBound() throws Exception {
        CompanySettingActivity settings = launch(CompanySettingActivity.class, new Intent(host, CompanySettingActivity.class));
        awaitText(root(settings), "未绑定");

        tap(findText(root(settings), "绑定企业号"));
        final CompanySetupActivity setup = launch(CompanySetupActivity.class,
                shadowOf(settings).peekNextStartedActivityForResult().intent);
        EditText code = find(root(setup), EditText.class);
        // An unknown company code: a toast reports it, the setup screen stays open and no binding
        // row is written.
        code.setText("YK999");
        tapMenu(setup);
        idleUntil("no error shown", () -> "企业号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(setup.isFinishing());
        assertNull(app.server.one("select * from company_binding"));

        // With the company's own code, the setup screen finishes; after returnResult, the settings
        // screen shows the bound code, and the binding row is stored for user U-0001.
        code.setText("YK100");
        tapMenu(setup);
        idleUntil("setup stays open", setup::isFinishing);
        returnResult(settings, setup);
        awaitText(root(settings), "已绑定(YK100)");
        assertEquals("YK100", app.server.one("select company_code from company_binding where user_guid = 'U-0001'").get("COMPANY_CODE"));
    }

    @Test
    public void shareQrCodeIsFetchedFromTheAddressTheServerGivesAndShownWithTheCompany() throws Exception {
        ActivityNavigator.openCompanyShareQrCode(host);
        CompanyShareQRCodeActivity qr = launch(CompanyShareQRCodeActivity.class, started(host));
        // The company name appearing shows that the company info arrived before the picture is
        // awaited.
        awaitText(root(qr), "益康大药房连锁");
        final CloudImageView picture = find(root(qr), CloudImageView.class);
        // SHAREQR is http://<app server>/app/ShareQR?ORG=..&USER=..
        idleUntil("QR code not fetched", () -> app.server.calls.contains("ShareQR.null"));
        idleUntil("QR code not shown", () -> picture.getDrawable() != null);

        // shared: saved to the gallery (Robolectric's MediaStore), the share sheet gets the picture's URI
        Uri gallery = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        // The second menu item shares; confirming its dialog saves the picture and starts the
        // share chooser.
        find(root(qr), ActionBar.class).createMenu().getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("not shared", () -> shadowOf(qr).peekNextStartedActivity() != null);
        // The started intent is a chooser, whose EXTRA_INTENT holds the send intent carrying the
        // gallery URI.
        Intent send = started(qr).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(gallery, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Reading the saved image back and comparing widths checks that the gallery holds the
        // picture at the size it was shown.
        assertEquals(picture.getWidth(), BitmapFactory.decodeStream(qr.getContentResolver().openInputStream(gallery)).getWidth());
    }
}
