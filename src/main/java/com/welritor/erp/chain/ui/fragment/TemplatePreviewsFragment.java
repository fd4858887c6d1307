/*
 * Shows template text from the "content" argument and reports the choice to the listener given
 * through setListener. The use button calls onUse and then dismisses the dialog, while the cancel
 * button only calls onCancel. The whole layout is built in code as a fixed-size box holding the
 * title, a fixed-height text area and the two buttons aligned bottom-right.
 */
package com.welritor.erp.chain.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;

import rx.functions.Action1;

/**
 * 模板内容预览对话框，提供使用与取消操作
 */
public class TemplatePreviewsFragment extends DialogFragment {

    public interface TemplateActionListener {
        void onUse();

        void onCancel();
    }

    /**
     * Must be set before either button is clicked, since both click handlers call it directly.
     */
    private TemplateActionListener listener;
    private CharSequence content;

    private TextView useButton;
    private TextView cancelButton;

    public TemplatePreviewsFragment() {
    }

    public void setListener(TemplateActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation; getArguments must return a bundle holding the content key.
        content = getArguments().getCharSequence("content");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity parent = getActivity();
        // The title bar is removed before any content view exists, since a window feature must be
        // requested before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout frameLayout = new FrameLayout(parent);

        FrameLayout templatePreviewLayout = new FrameLayout(parent);

        TextView titleView = new TextView(parent);
        titleView.setText("模板预览");
        titleView.setTextColor(0xFF212121);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setSingleLine(true);
        titleView.setMaxLines(1);
        titleView.setGravity(4);
        templatePreviewLayout.addView(titleView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT,
                16,
                16,
                0,
                0));

        TextView contextTextView = new TextView(parent);
        contextTextView.setTextColor(getResources().getColor(R.color.body_text_1));
        contextTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Multi-line text in a box given a fixed height of 160 below, so long content does not
        // change the dialog's size.
        contextTextView.setSingleLine(false);
        contextTextView.setEllipsize(TextUtils.TruncateAt.END);
        contextTextView.setBackground(getResources().getDrawable(R.drawable.dialog_text_background));
        contextTextView.setPadding(AndroidUtilities.dp(6), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(6));
        contextTextView.setText(content);
        templatePreviewLayout.addView(contextTextView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                160,
                Gravity.TOP | Gravity.LEFT,
                16,
                60,
                16,
                0));


        useButton = new TextView(parent);
        useButton.setText("立即使用");
        useButton.setTextColor(ThemeColors.backgroundColor);
        useButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        useButton.setClickable(true);
        useButton.setGravity(Gravity.CENTER);
        useButton.setBackgroundResource(R.drawable.list_selector);
        templatePreviewLayout.addView(useButton, LayoutHelper.createFrame(70, 30, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 16, 16));

        cancelButton = new TextView(parent);
        cancelButton.setText("取消");
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cancelButton.setTextColor(0x80000000);
        cancelButton.setClickable(true);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundResource(R.drawable.list_selector);
        // Right margin 102 is the 16 edge margin plus the 70-wide use button plus a 16 gap,
        // placing cancel just left of use on the same bottom line.
        templatePreviewLayout.addView(cancelButton, LayoutHelper.createFrame(50, 30, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 102, 16));

        // Notifies the listener first and dismisses afterwards, so onUse runs while the dialog is
        // still showing.
        RxViewAction.clickNoDouble(useButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                listener.onUse();
                dismiss();
            }
        });
        RxViewAction.clickNoDouble(cancelButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Only notifies; the dialog stays open unless the listener closes it.
                listener.onCancel();
            }
        });

        // The inner box is placed at 300 by 280 inside the outer FrameLayout, which fixes the
        // dialog's content size here.
        frameLayout.addView(templatePreviewLayout, LayoutHelper.createFrame(300, 280));
        return frameLayout;
    }
}
