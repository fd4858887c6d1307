/*
 * Builds a screen for creating a member card entirely in code: a toggle between phone and ID
 * number, a numeric input with a hint line below it, and a submit button, all in one rounded block
 * under the action bar. The two toggle listeners set isPhoneMode and call updateInputHint, which
 * rewrites the hint text and the character limit. onCreate also calls it once at the end, so the
 * phone state shows before any tap. Pressing submit runs submitCardNumber, whose callback hands
 * the server's string to addCardInfoView, which appends another block to the shared container.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.www.erp.ERPDelegate;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.ui.pos.CustomerVIPEditActivity;
import com.welritor.erp.library.request.AuthenticatedERPProtocol;
import com.welritor.erp.library.request.ERPRequestSender;
import com.welritor.erp.library.ui.LibDarkActionBarActivity;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class CreateVIPCardActivity extends LibDarkActionBarActivity {
    /**
     * Root vertical layout, kept as a field because addCardInfoView appends to it after onCreate.
     * That method therefore must not run before onCreate has assigned it.
     */
    private ActionBarLayout.LinearLayoutContainer container;
    private TextView hintView;
    /**
     * Starts true to match the phone label's initial grey background. Only the two toggle
     * listeners change it.
     */
    private boolean isPhoneMode = true;
    private MaterialEditText cardNumberInput;

    /**
     * Puts three spaces before the text and lays the icon over the first space only. The span runs
     * from 0 to space.length() - 2 = 1, so "手机号" becomes "   手机号" with the image at index 0 and
     * two plain spaces as a gap before the label.
     */
    private SpannableString createIconText(String text, int iconRes) {
        String space = "   ";
        ImageSpan imageSpan = new ImageSpan(this, iconRes);
        SpannableString spannableString = new SpannableString(space + text);
        spannableString.setSpan(imageSpan, 0, space.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Sends the input text exactly as typed, under the key "INPUTINFO". The current mode and the
     * character limit set by updateInputHint are not part of the request. The returned card number
     * is added as a card block, and an error is shown.
     */
    private void submitCardNumber() {
        Map<String, String> params = new HashMap<>();
        params.put("INPUTINFO", cardNumberInput.getText().toString());
        // The request goes to "CloudBaseFacade" with an empty second argument. The delegate
        // receives either the response string s or an exception ex, and the branch below handles
        // exactly one of them.
        ERPRequestSender.sendRequest(this, AuthenticatedERPProtocol.create("CloudBaseFacade", "", params), new ERPDelegate<String>() {
            @Override
            public void run(String s, Exception ex) {
                if (ex == null) {
                    // Each successful response appends a new block. Earlier blocks are not
                    // removed, so repeated submissions stack one under another.
                    addCardInfoView(s);
                } else {
                    ToastCell.show(CreateVIPCardActivity.this, ex.getMessage());
                }
            }
        });

    }

    /**
     * Appends one rounded block to container: a grey centred label, the card number in larger dark
     * text, and a bordered edit button 48 dp tall. It is called from the request callback and once
     * from onCreate.
     */
    private void addCardInfoView(String cardNumber) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.corner_background);
        container.addView(linearLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 8));

        TextView labelView = new TextView(this);
        labelView.setText("会员卡号");
        labelView.setTextColor(0xFF696969);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        labelView.setGravity(Gravity.CENTER);
        labelView.setSingleLine();
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(labelView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 8, 16, 8));

        TextView resultView = new TextView(this);
        // Unlike the label and the edit button, this view is not set to a single line, so a long
        // number can take more than one line.
        resultView.setText(cardNumber);
        resultView.setTextColor(0xFF212121);
        resultView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        resultView.setGravity(Gravity.CENTER);
        resultView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(resultView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 8, 16, 8));

        TextView editView = new TextView(this);
        editView.setText("编辑会员卡信息");
        editView.setTextColor(ThemeColors.backgroundColor);
        editView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        editView.setGravity(Gravity.CENTER);
        editView.setSingleLine();
        editView.setEllipsize(TextUtils.TruncateAt.END);
        editView.setBackgroundResource(R.drawable.btn_primary_border);
        linearLayout.addView(editView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 16, 8, 16, 8));

        // Each block subscribes its own button. The CustomerVIPEditActivity it starts gets an
        // empty extras Bundle, so nothing from this block, including cardNumber, is passed along.
        RxViewAction.clickNoDouble(editView)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Intent intent = new Intent(CreateVIPCardActivity.this, CustomerVIPEditActivity.class);
                        Bundle args = new Bundle();
                        intent.putExtras(args);
                        startActivity(intent);
                    }
                });


    }

    /**
     * Picks the hint and the limit together from one flag. true gives "请输入11位手机号" with 11
     * characters, and false gives "请输入18位身份证号" with 18. The text already typed is left as it is
     * when the mode changes.
     */
    private void updateInputHint(boolean isPhone) {
        String hint = isPhone ? "11位手机号" : "18位身份证号";
        hintView.setText(String.format("请输入%s", hint));
        cardNumberInput.setMaxCharacters(isPhone ? 11 : 18);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any child so addCardInfoView has a target. The action bar is added first
        // so it sits at the top, and setContentView receives both.
        container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar);
        container.setBackgroundColor(0xFFF0F0F0);
        setContentView(container, actionBar);
        actionBar.setTitle("新建会员卡");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled, and it finishes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(R.drawable.corner_background);
        container.addView(linearLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 8));

        LinearLayout switchModeLayout = new LinearLayout(this);
        switchModeLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A fixed 40 dp row holding two equal-weight labels separated by a 1 dp divider.
        linearLayout.addView(switchModeLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 16, 8, 16, 8));

        final TextView phoneLabelView = new TextView(this);
        phoneLabelView.setText(createIconText("手机号", R.drawable.ic_phone_android_black_24dp));
        phoneLabelView.setTextColor(0xFF212121);
        phoneLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        phoneLabelView.setGravity(Gravity.CENTER);
        phoneLabelView.setSingleLine();
        // The phone label starts with the selected grey while the ID label has no background set,
        // matching isPhoneMode = true. The listeners below swap grey and white between the two
        // labels.
        phoneLabelView.setBackgroundColor(0xFFF0F0F0);
        phoneLabelView.setEllipsize(TextUtils.TruncateAt.END);
        switchModeLayout.addView(phoneLabelView, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f));

        View view = new View(this);
        view.setBackgroundColor(0xFFD9D9D9);
        switchModeLayout.addView(view, LayoutHelper.createLinear(1, LayoutHelper.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));

        final TextView idNumberLabelView = new TextView(this);
        idNumberLabelView.setText(createIconText("身份证号", R.drawable.ic_credit_card_black_24dp));
        idNumberLabelView.setTextColor(0xFF212121);
        idNumberLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        idNumberLabelView.setGravity(Gravity.CENTER);
        idNumberLabelView.setSingleLine();
        idNumberLabelView.setEllipsize(TextUtils.TruncateAt.END);
        switchModeLayout.addView(idNumberLabelView, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f));

        RxViewAction.clickNoDouble(phoneLabelView)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The flag, both backgrounds and the hint are updated in one handler, so
                        // the visible selection, the flag and the limit change together.
                        isPhoneMode = true;
                        phoneLabelView.setBackgroundColor(0xFFF0F0F0);
                        idNumberLabelView.setBackgroundColor(0xFFFFFFFF);
                        updateInputHint(isPhoneMode);
                    }
                });

        RxViewAction.clickNoDouble(idNumberLabelView)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        isPhoneMode = false;
                        phoneLabelView.setBackgroundColor(0xFFFFFFFF);
                        idNumberLabelView.setBackgroundColor(0xFFF0F0F0);
                        updateInputHint(isPhoneMode);
                    }
                });


        cardNumberInput = new MaterialEditText(this);
        cardNumberInput.setBaseColor(0xFF212121);
        cardNumberInput.setPrimaryColor(ThemeColors.backgroundColor);
        cardNumberInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        cardNumberInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        // The number input type is set once and kept in both modes. updateInputHint changes only
        // the limit and the hint.
        cardNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        cardNumberInput.setMaxLines(1);
        cardNumberInput.setSingleLine(true);
        cardNumberInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);



        linearLayout.addView(cardNumberInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 0));


        // The hint text stays empty until updateInputHint runs at the end of onCreate.
        hintView = new TextView(this);
        hintView.setTextColor(0xFF757575);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        hintView.setGravity(Gravity.LEFT);
        hintView.setSingleLine();
        hintView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(hintView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 8));

        TextView submitView = new TextView(this);
        submitView.setText("生成会员卡号");
        submitView.setTextColor(ThemeColors.backgroundColor);
        submitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        submitView.setGravity(Gravity.CENTER);
        submitView.setSingleLine();
        submitView.setEllipsize(TextUtils.TruncateAt.END);
        submitView.setBackgroundResource(R.drawable.btn_primary_border);
        linearLayout.addView(submitView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 16, 8, 16, 8));

        // No length or empty check happens before submitCardNumber, so whatever is in the input at
        // tap time is sent.
        RxViewAction.clickNoDouble(submitView)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        submitCardNumber();
                    }
                });

        // Must come after hintView and cardNumberInput are created, since it writes to both.
        // Called earlier, it would hit null fields.
        updateInputHint(isPhoneMode);
        // Adds one block for the fixed number "41567484544" when the screen opens, before any
        // request is made.
        addCardInfoView("41567484544");
    }
}
