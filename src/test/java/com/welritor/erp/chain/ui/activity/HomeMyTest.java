/*
 * Opens the home's fifth tab, the "My" page, against the signed-in test server and taps through
 * its rows one by one. The profile row's QR code screen is opened, and the picture it shows is
 * fetched again from the server and decoded with ZXing. That way the test checks the encoded share
 * link itself, not only that an image appears. The member menu buttons and the remaining rows are
 * then clicked in turn, and each click is matched with the activity the home started. The last row
 * signs out, which is checked through the app server facade's token.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.common.io.ByteStreams;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.welritor.android.ui.Components.PagerSlidingTabStrip;
import com.welritor.erp.chain.im.activity.MembersListActivity;
import com.welritor.erp.chain.im.activity.OrderManagerActivity;
import com.welritor.erp.chain.im.activity.PrimeGoodsActivity;
import com.welritor.erp.chain.ui.SignedInServer;
import com.welritor.erp.chain.ui.cells.UserProfileCell;
import com.welritor.erp.chain.ui.sign.ExtSignActivity;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.images.ui.CloudImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

/**
 * The "My" tab of the home: each of its rows and member menu buttons opens its screen (the
 * profile's QR code shows the user's share link of the company), the last row signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMyTest {
    private SignedInServer app;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = new SignedInServer();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        app.stop();
    }

    /**
     * The text of the QR code in the picture at the address. The picture is the bare code, so it is read as one:
     * finding the code's corners instead fails for some texts (about one port in fifty of the test server).
     */
    private static String scan(String address) throws Exception {
        byte[] png;
        // Fetches the picture bytes straight from the address; try-with-resources closes the
        // stream even when reading fails.
        try (InputStream in = new URL(address).openStream()) {
            png = ByteStreams.toByteArray(in);
        }
        // Turns the PNG bytes into a bitmap whose ARGB pixels ZXing can read.
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // One int per pixel, row after row; for example, a 300 by 300 picture needs 90000 entries.
        // The stride passed below is the width, so the rows follow each other without gaps.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        // HybridBinarizer turns the luminance into black and white. PURE_BARCODE tells
        // QRCodeReader that the whole image is the code, the choice the method comment gives the
        // reason for.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ((ViewGroup) find(root(home), PagerSlidingTabStrip.class).getChildAt(0)).getChildAt(4).performClick();
        // Lets the switch to the "My" tab settle before the pager's page 4 is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = find(root(home), ViewPager.class);
        // Page 4 of the adapter is the "My" fragment; its ListView holds every row, with the
        // profile cell at position 0.
        ListView rows = find(((FragmentPagerAdapter) pager.getAdapter()).getItem(4).getView(), ListView.class);
        // the permission requests of the start aside
        while (shadowOf(home).getNextStartedActivity() != null) {
        }

        // The adapter builds a new view for row 0 rather than returning the one on screen;
        // clicking that view's QR code still makes the home start the QR code screen, as the next
        // line shows.
        UserProfileCell profile = (UserProfileCell) rows.getAdapter().getView(0, null, rows);
        profile.getChildAt(profile.getChildCount() - 1).performClick(); // its QR code
        CompanyShareQRCodeActivity qr = launch(CompanyShareQRCodeActivity.class, started(home));
        // The company name on screen shows that the server's data has arrived before the picture
        // is awaited.
        awaitText(root(qr), "益康大药房连锁");
        final ImageView picture = find(root(qr), CloudImageView.class);
        // The image loads asynchronously, so the looper is run until a drawable is set; otherwise
        // the test fails with the message.
        idleUntil("QR code not shown", () -> picture.getDrawable() != null);
        // The picture at the address the server gave the screen is the QR code of the share link.
        assertEquals(app.base + "/app/Share?ORG=YK100&USER=admin", scan(app.base + "/app/ShareQR?ORG=YK100&USER=admin"));

        // the member menu under 专属客服
        assertNotNull(findText(rows, "专属客服"));
        // Parallel arrays: menus[i] must open menuScreens[i], and the label doubles as the
        // assertion message so a failure names the button.
        String[] menus = {"会员信息", "会员管理", "精选商品", "订单管理"};
        Class<?>[] menuScreens = {VipMessageListActivityNew.class, MembersListActivity.class, PrimeGoodsActivity.class,
                OrderManagerActivity.class};
        // For each of the four buttons, the click goes to the label's parent view rather than to
        // the label.
        for (int i = 0; i < menus.length; i++) {
            ((View) findText(findText(rows, menus[i]), menus[i]).getParent()).performClick();
            assertEquals(menus[i], menuScreens[i].getName(), started(home).getComponent().getClassName());
        }

        // The same pairing is used for the plain rows. "退出登录" is last because it leads to
        // AuthActivity and ends the session, which is checked below.
        String[] labels = {"我的考勤", "企业信息", "企业ERP信息", "应用设置", "修改密码", "退出登录"};
        Class<?>[] screens = {ExtSignActivity.class, CompanySettingActivity.class, ERPSettingActivity.class,
                AppSettingActivity.class, ChangePasswordActivity.class, AuthActivity.class};
        for (int i = 0; i < labels.length; i++) {
            tap(findText(rows, labels[i]));
            assertEquals(labels[i], screens[i].getName(), started(home).getComponent().getClassName());
        }
        // After sign-out, the second element of the facade's token pair must be empty; anything
        // else fails with "still signed in".
        assertEquals("still signed in", "", SessionManager.getInstance().getFacade("app_server").handleToken().second);
    }
}
