/*
 * Starts the server through SignedInErp for the facade_app facade. Member screens are opened
 * either through ActivityNavigator or by building them from the intent the previous screen
 * started, and the tests wait on the texts they show as server answers arrive. Helpers drive the
 * action bar menu and its popup, the editor's field input pages and the save confirmation, and
 * results are read back from the vip_member, vip_card and vip_photo tables. The portrait tests
 * first point the app_server facade at the same server and give it a token, then feed in the
 * cropper's result by hand.
 */
package com.welritor.erp.chain.ui.member;

import static com.welritor.erp.chain.SignedInErp.find;
import static com.welritor.erp.chain.SignedInErp.open;
import static com.welritor.erp.chain.SignedInErp.root;
import static com.welritor.erp.chain.SignedInErp.texts;
import static com.welritor.erp.chain.SignedInErp.waitFor;
import static com.welritor.erp.library.SignedInServer.toasted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.welritor.erp.chain.SignedInErp;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.db.entity.ERPVIPEntity;
import com.welritor.erp.chain.navigation.ActivityNavigator;
import com.welritor.erp.chain.ui.activity.ERPPasswordActivity;
import com.welritor.erp.chain.ui.activity.VIPBuyGoodsBIActivity;
import com.welritor.erp.chain.ui.cells.VIPGroupHeaderCell;
import com.welritor.erp.chain.ui.cells.VipCardCell;
import com.welritor.erp.chain.ui.pos.CustomerVIPDescActivity;
import com.welritor.erp.chain.ui.pos.CustomerVIPEditActivity;
import com.welritor.erp.library.config.AuthPreferences;
import com.welritor.erp.library.http.SessionManager;
import com.welritor.erp.library.ui.components.SearchInputTextView;
import com.welritor.erp.library.ui.components.TextButton;
import com.welritor.erp.library.ui.input.cells.TextDetailCell;
import com.welritor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

/**
 * ERP members against the server replacement: the member search behind the ERP password, a
 * member's detail page with the member's buying habits and portrait, the member's description,
 * editing a member and issuing a blank card through the card editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CustomerVIPTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started for facade_app; tearDown stops it after every test.
        server = SignedInErp.start("facade_app");
    }

    @After
    public void tearDown() throws Exception {
        SignedInErp.stop(server);
    }

    private static CustomerVIPInfoActivity openMember() throws Exception {
        // This is the member handed to the detail screen; its GUID V-0001 is the one the server's
        // tables hold.
        final ERPVIPEntity member = new ERPVIPEntity.Builder("V-0001").withCode("VIP0001").withName("王小明")
                .withPhone("13700000003").withPoints("320").withDiscount("0.95").withIDCard("440301199005200011").build();
        final CustomerVIPInfoActivity info = open(CustomerVIPInfoActivity.class,
                from -> ActivityNavigator.openCustomerVipInfo(from, CustomerVIPInfoActivity.createArguments(member)));
        // The four sections fill in independently; each shows "暂无数据" until its part arrives.
        waitFor(() -> texts(root(info)).contains("阿莫西林胶囊") && !texts(root(info)).contains("暂无数据"));
        return info;
    }

    /** Taps the action bar's n-th menu item, then the entry of the sub menu it shows. */
    private static void menu(Activity activity, int n, String entry) {
        // Clicking a menu child shows a popup window, which the loop below searches for the
        // entry's text.
        find(root(activity), ActionBarMenu.class, null).getChildAt(n).performClick();
        // The popup's content holds one TextView per entry.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < popup.getChildCount(); i++) {
            if (entry.equals(((TextView) popup.getChildAt(i)).getText().toString())) {
                popup.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only when no entry has the text.
        throw new AssertionError("no menu entry " + entry);
    }

    /** Opens the editor's input page of the field, types the text and confirms it. */
    private static void enter(final CustomerVIPEditActivity edit, final String caption, final String text) throws Exception {
        // Waits for the field's row, then clicks it to open the input page.
        waitFor(() -> find(root(edit), TextDetailCell.class, caption) != null);
        find(root(edit), TextDetailCell.class, caption).performClick();
        // An EditText exists only while the input page is open; the editor's first menu item
        // confirms the input.
        waitFor(() -> find(root(edit), EditText.class, null) != null);
        find(root(edit), EditText.class, null).setText(text);
        find(root(edit), ActionBarMenu.class, null).getChildAt(0).performClick();
        // The wait ends once the input page is gone and the row shows the typed text, so the next
        // field starts from the editor's list.
        waitFor(() -> find(root(edit), EditText.class, null) == null && texts(root(edit)).contains(text));
    }

    private static void save(final CustomerVIPEditActivity edit) throws Exception {
        // Saving goes through menu item 1 and a confirmation dialog whose message holds 保存当前内容.
        // The editor finishes with RESULT_OK only after the positive button is clicked.
        menu(edit, 1, "保存");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("保存当前内容"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void searchAsksForTheErpPasswordThenFindsTheMember() throws Exception {
        // Sets the facade_app token with an empty last value; the search screen then starts the
        // ERP password screen for a result before it searches.
        SessionManager.getInstance().setFacadeToken("facade_app", "admin", "");
        final CustomerVIPSearchActivity search = open(CustomerVIPSearchActivity.class, ActivityNavigator::openCustomerVipSearch);
        ShadowActivity.IntentForResult gate = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(ERPPasswordActivity.class.getName(), gate.intent.getComponent().getClassName());
        final ERPPasswordActivity password = Robolectric.buildActivity(ERPPasswordActivity.class, gate.intent).setup().get();
        find(root(password), EditText.class, null).setText("123456");
        find(root(password), ActionBarMenu.class, null).getChildAt(0).performClick();
        waitFor(password::isFinishing);
        // The password screen's result is handed back to the search screen by hand, which lets the
        // search go ahead.
        shadowOf(search).receiveResult(gate.intent, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());

        SearchInputTextView input = find(root(search), SearchInputTextView.class, null);
        input.inputEditText.setText("wxm");
        // Firing the IME search action runs the search for the typed text.
        input.inputEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> find(root(search), VipCardCell.class, "王小明") != null);
        assertTrue(texts(root(search)).contains("王小明 卡号:VIP0001"));
        find(root(search), VipCardCell.class, "王小明").performClick();
        Intent info = shadowOf(search).getNextStartedActivity();
        assertEquals(CustomerVIPInfoActivity.class.getName(), info.getComponent().getClassName());
        // The detail intent carries the member as a bundle under key_member, read back here
        // through ERPVIPEntity.
        assertEquals("V-0001", new ERPVIPEntity(info.getBundleExtra("key_member")).guid);
    }

    @Test
    public void detailShowsTheMembersPurchasesAndData() throws Exception {
        String shown = texts(root(openMember()));
        // Texts are separated by |, so each fact reads as caption|value.
        assertTrue(shown, shown.contains("消费次数|1|"));
        assertTrue(shown, shown.contains("手机号|13700000003|"));
        assertTrue(shown, shown.contains("地址|中山路8号|"));
        assertTrue(shown, shown.contains("板蓝根颗粒"));
    }

    @Test
    public void descriptionShowsTheMembersDetails() throws Exception {
        // The description screen is opened straight from an intent carrying the member's code and
        // name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerVIPDescActivity.class)
                .putExtra("vip_code", "VIP0001").putExtra("vip_name", "王小明");
        final CustomerVIPDescActivity desc = Robolectric.buildActivity(CustomerVIPDescActivity.class, intent).setup().get();
        waitFor(() -> texts(root(desc)).contains("中山路8号"));
        String shown = texts(root(desc));
        assertTrue(shown, shown.contains("手机号|13700000003|") && shown.contains("身份证号|440301199005200011|"));
    }

    @Test
    public void editingAMemberSavesTheNewPhone() throws Exception {
        CustomerVIPInfoActivity info = openMember();
        menu(info, 0, "修改");
        // The 修改 entry of menu 0 starts the editor; the wait covers that start coming after the
        // click.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        final CustomerVIPEditActivity edit = Robolectric.buildActivity(CustomerVIPEditActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // The editor has loaded the member once the current phone is shown.
        waitFor(() -> texts(root(edit)).contains("13700000003"));

        enter(edit, "手机号", "13700000099");
        save(edit);
        // The saved phone is read back from the member's vip_member row on the server.
        assertEquals("13700000099", server.one("select phone from vip_member where guid = 'V-0001'").get("PHONE"));
    }

    @Test
    public void issuingABlankCardCreatesTheMember() throws Exception {
        final NewMemberCardForERPActivity cards = Robolectric.buildActivity(NewMemberCardForERPActivity.class).setup().get();
        // The card library button shows only once the screen is ready, so the test waits for it.
        waitFor(() -> find(root(cards), TextButton.class, "新会员卡库列表") != null);
        find(root(cards), TextButton.class, "新会员卡库列表").performClick();
        waitFor(() -> texts(root(cards)).contains("卡:8800002"));
        ListView list = find(root(cards), ListView.class, null);
        // Clicking the first card starts the editor for a result, and the editor is built from
        // that request's intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> shadowOf(cards).peekNextStartedActivityForResult() != null);
        final CustomerVIPEditActivity edit = Robolectric.buildActivity(CustomerVIPEditActivity.class,
                shadowOf(cards).getNextStartedActivityForResult().intent).setup().get();
        // The title shows the card number at once; its row only once the card's template arrived.
        waitFor(() -> find(root(edit), TextDetailCell.class, "8800001") != null);

        enter(edit, "姓名", "刘洋");
        enter(edit, "手机号", "13700000010");
        save(edit);
        Map<String, Object> member = server.one("select name, phone from vip_member where code = '8800001'");
        assertEquals("刘洋", member.get("NAME"));
        assertEquals("13700000010", member.get("PHONE"));
        // The server marks the card as issued, stored as the string 1.
        assertEquals("1", server.one("select issued from vip_card where card_no = '8800001'").get("ISSUED"));
    }

    @Test
    public void buyingHabitsListTheGoodsTheMemberBoughtByAmount() throws Exception {
        CustomerVIPInfoActivity info = openMember();
        find(root(info), VIPGroupHeaderCell.class, "会员购买商品习惯").performClick();
        final VIPBuyGoodsBIActivity habits = Robolectric.buildActivity(VIPBuyGoodsBIActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(root(habits)).contains("阿莫西林胶囊"));
        String shown = texts(root(habits));
        // Goods are listed by total amount, 47.00 before 15.00, each with its spec, quantity and
        // amount; a good the member did not buy stays out.
        assertTrue(shown, shown.contains("阿莫西林胶囊 #规格:0.25g*24粒|总数量：2.00 盒  总金额：47.00|板蓝根颗粒 #规格:10g*20袋|总数量：1.00 盒  总金额：15.00|"));
        assertFalse(shown, shown.contains("维生素C片"));
    }

    /** The app server's address and token, as the app keeps them after signing in there. */
    private static void signedInToTheAppServer() {
        // The app server's address is built from the facade_app address by replacing /erp with
        // /app/, so both facades reach the same server.
        String app = SessionManager.getInstance().getFacade("facade_app").getUrl().replace("/erp", "/app/");
        AuthPreferences.setCompanyCode("YK100");
        SessionManager.getInstance().saveFacade("app_server", app);
        SessionManager.getInstance().setFacadeToken("app_server", "13800000001", "123456");
        // Dropping the cached app token makes the next request use the token just set.
        AppFacadeToken.getInstance().invalidate();
    }

    /** Takes a portrait through the cropper on the preview screen and taps upload; returns the cropped file. */
    private static File capturedAndUploaded(MemberPhotoPreviewActivity preview) throws Exception {
        find(root(preview), TextButton.class, "采集会员人像").performClick();
        // The capture button starts CropImageActivity for a result; that request is taken off the
        // queue here.
        ShadowActivity.IntentForResult crop = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());

        // What the camera and cropper hand back: the cropped portrait file.
        File portrait = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.jpg");
        // A 40 by 40 bitmap filled with one colour and written as JPEG at quality 80 into the
        // cache directory is the file the crop result points at.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 120));
        try (OutputStream out = new FileOutputStream(portrait)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The crop result goes back with the file's Uri as its data, and only after that is the
        // upload button clicked.
        shadowOf(preview).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(portrait)));
        find(root(preview), TextButton.class, "上传会员人像").performClick();
        return portrait;
    }

    @Test
    public void aCapturedPortraitIsUploadedForTheMember() throws Exception {
        signedInToTheAppServer();
        CustomerVIPInfoActivity info = openMember();
        menu(info, 0, "会员人像");
        final MemberPhotoPreviewActivity preview = Robolectric.buildActivity(MemberPhotoPreviewActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        File portrait = capturedAndUploaded(preview);

        waitFor(() -> toasted("上传成功!"));
        // The stored photo must equal the file's bytes, so the upload sends the cropped file
        // unchanged.
        assertArrayEquals(Files.readAllBytes(portrait.toPath()),
                (byte[]) server.one("select photo from vip_photo where member_guid = 'V-0001'").get("PHOTO"));
        assertEquals("U-0001", server.one("select uploaded_by from vip_photo where member_guid = 'V-0001'").get("UPLOADED_BY"));
        // After a successful upload, the upload button is gone.
        assertEquals(null, find(root(preview), TextButton.class, "上传会员人像"));
    }

    /** The app server knows no member V-0009: the upload is refused and the portrait stays for a retry. */
    @Test
    public void aRefusedPortraitStaysForARetry() throws Exception {
        signedInToTheAppServer();
        final MemberPhotoPreviewActivity preview = Robolectric.buildActivity(MemberPhotoPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MemberPhotoPreviewActivity.class).putExtra("MEMBERID", "V-0009")).setup().get();
        capturedAndUploaded(preview);

        waitFor(() -> toasted("上传异常！请重试！原因：会员不存在"));
        // After the refusal, a retry upload button is shown.
        assertTrue(texts(root(preview)), find(root(preview), TextButton.class, "重试上传会员人像") != null);
    }
}
