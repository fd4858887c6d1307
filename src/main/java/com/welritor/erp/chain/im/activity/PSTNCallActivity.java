/*
 * Shows a dimmed backdrop with a white card for one member, found by the "user_id" intent extra,
 * and asks PstnCallService to set up a phone call to that member's number as soon as it opens. The
 * result of PstnCallService.prepareCall drives setState, which switches the status text and the
 * buttons. callResult carries the call info from a successful request to hangUp, which cancels
 * that call through PstnCallService. Cancel and complete wait for the cancel reply before
 * finishing. onDestroy cancels without waiting, and the destroyed flag tells a reply that arrives
 * late that the screen is gone.
 */
package com.welritor.erp.chain.im.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.network.request.RObject;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Image.AvatarDrawable;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.action.PstnCallService;
import com.welritor.erp.chain.action.PstnCallService.CallInfo;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.MessagesStorage;
import com.welritor.erp.chain.db.entity.MemberEntity;
import com.welritor.erp.library.auth.LoginCallbacks.ResultCallback;
import com.welritor.images.ui.CloudImageView;

import rx.functions.Action1;

public class PSTNCallActivity extends BaseActionBarActivity {

    /**
     * Resolved once in onCreate. Its phone number is what gets dialled, and its name and avatar
     * fill the card header.
     */
    private MemberEntity member;

    private TextView statusText;
    private TextView cancelButton;
    private TextView requestButton;
    private TextView completeButton;
    /**
     * setState never changes this button, so it stays visible in every state and lets the user
     * leave without waiting for a reply.
     */
    private TextView closeButton;

    /**
     * Set only when a request succeeds. While it is non-null, hangUp has a call to cancel. The
     * cancel reply clears it again.
     */
    private CallInfo callResult;

    /**
     * The values are -1 idle, 0 request in flight, 1 request failed and 2 waiting for the
     * callback. The field mirrors the last setState call.
     */
    private int state = -1;

    /**
     * Set first in onDestroy, so that a prepareCall reply arriving afterwards cancels its new call
     * instead of updating the UI.
     */
    private boolean destroyed;

    /**
     * The back key is ignored, so the screen is left through the close button, the end-call
     * replies, or the finish in onCreate when the member is not found.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    /**
     * Puts the screen into state 0, which hides the request button so a second request can't
     * start. It then asks for a call to the member's phone. A thrown exception and a result
     * reporting failure both lead to state 1, where the request button comes back for a retry.
     */
    private void requestCall() {
        setState(0);
        PstnCallService.prepareCall(this, member.getPhone(), new ResultCallback<CallInfo>() {
            @Override
            public void onResult(RObject<CallInfo> result) {
                if (result.exception != null) {
                    setState(1);
                } else {
                    if (result.result.isFailed()) {
                        setState(1);
                    } else {
                        callResult = result.result;
                        // callResult is stored before this check so that hangUp has the callId of
                        // the call that has just been created. hangUp(false, false) passes no
                        // callback, so finish is not called a second time on the destroyed
                        // activity.
                        if (destroyed) {
                            hangUp(false, false);
                            return;
                        }
                        setState(2);
                    }
                }
            }
        });
    }

    /**
     * Each state sets the status text and the visibility of cancel, request and complete. For
     * example, state 2 shows cancel and complete and hides request; states -1 and 1 show request
     * only. State 2 reads callResult.dstDisplayNum, so it may be entered only after callResult has
     * been set.
     */
    private void setState(int state) {
        this.state = state;
        if (state == -1) {
            statusText.setText("");
            cancelButton.setVisibility(View.GONE);
            requestButton.setVisibility(View.VISIBLE);
            completeButton.setVisibility(View.GONE);
        } else if (state == 0) {
            statusText.setText("正在请求拨打电话...");
            cancelButton.setVisibility(View.GONE);
            requestButton.setVisibility(View.GONE);
            completeButton.setVisibility(View.GONE);
        } else if (state == 2) {
            statusText.setText(String.format("请求拨打成功，等待号码 %s 回拨电话", callResult.dstDisplayNum));
            cancelButton.setVisibility(View.VISIBLE);
            requestButton.setVisibility(View.GONE);
            completeButton.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            statusText.setText("请求拨打发生了一些小问题");
            cancelButton.setVisibility(View.GONE);
            requestButton.setVisibility(View.VISIBLE);
            completeButton.setVisibility(View.GONE);
        }
    }

    /**
     * The flag reaches PstnCallService.cancelCall as its call_long argument: the complete button
     * passes true and the cancel button passes false. Both wait for the service's reply before the
     * activity finishes.
     */
    private void endCall(boolean call_insert) {
        hangUp(call_insert, true);
    }

    /**
     * Does nothing when no request has succeeded or the call has already been cancelled. With
     * query_state true, the reply clears callResult and finishes whatever the reply contains. With
     * false, no callback is passed and callResult stays set.
     */
    private void hangUp(boolean call_long, boolean query_state) {
        if (callResult != null) {
            PstnCallService.cancelCall(this, callResult.callId, call_long, query_state ? new ResultCallback<Boolean>() {
                @Override
                public void onResult(RObject<Boolean> result) {
                    callResult = null;
                    finish();
                }
            } : null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If no member matches, the activity finishes before any view is built. onDestroy still
        // runs hangUp, which returns early because callResult is null.
        String userId = getIntent().getStringExtra("user_id");

        member = MessagesStorage.getInstance().findMemberWithHXId(userId);
        if (member == null) {
            finish();
        } else {

            FrameLayout parent = new FrameLayout(this);
            // 0x99000000 is black at about 60 % opacity over the whole window. The card sits
            // centred on it with 32 of margin on every side.
            parent.setBackgroundColor(0x99000000);
            setContentView(parent);

            CardView card = new CardView(this);
            card.setCardBackgroundColor(Color.WHITE);
            card.setRadius(AndroidUtilities.dp(2));

            parent.addView(card, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER,
                            32, 32, 32, 32)
            );

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            card.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));


            CloudImageView imageView = CloudImageView.create(this);
            // A radius of 24 on a 48 by 48 image makes it a circle. The AvatarDrawable built from
            // the name is set as its placeholder.
            imageView.setRound(AndroidUtilities.dp(24));
            layout.addView(imageView, LayoutHelper.createLinear(48, 48, Gravity.CENTER_HORIZONTAL,
                    16, 16, 16, 16));

            AvatarDrawable avatarDrawable = new AvatarDrawable();

            avatarDrawable.setInfo(member.getName());
            imageView.setPlaceholderImage(avatarDrawable);
            imageView.setImagePath(member.getAvatar());

            TextView nameTextView = new TextView(this);
            nameTextView.setTextColor(0xFF212121);
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            nameTextView.setSingleLine(true);
            nameTextView.setEllipsize(TextUtils.TruncateAt.END);
            nameTextView.setGravity(Gravity.CENTER);
            layout.addView(nameTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL,
                    16, 8, 16, 8));
            nameTextView.setText(member.getName());

            statusText = new TextView(this);
            statusText.setTextColor(ThemeColors.backgroundColor);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            statusText.setGravity(Gravity.CENTER);
            layout.addView(statusText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL,
                    16, 16, 16, 16));

            LinearLayout buttonLayout = new LinearLayout(this);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(buttonLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

            cancelButton = new TextView(this);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            cancelButton.setTextColor(0x80000000);
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setBackgroundResource(R.drawable.btn_normal);
            cancelButton.setClickable(true);
            cancelButton.setText("取消通话");
            // Each button has weight 1 and MATCH_PARENT width, so the visible buttons share the
            // row equally and buttons set to GONE take no space. In state -1 request and close get
            // half each; in state 2 cancel, close and complete get a third each.
            buttonLayout.addView(cancelButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 1f, 16, 16, 8, 16));
            RxViewAction.clickNoDouble(cancelButton)
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            endCall(false);
                        }
                    });

            requestButton = new TextView(this);
            requestButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            requestButton.setTextColor(0x80000000);
            requestButton.setGravity(Gravity.CENTER);
            requestButton.setBackgroundResource(R.drawable.btn_normal);
            requestButton.setClickable(true);
            requestButton.setText("请求拨打");
            buttonLayout.addView(requestButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 1f, 16, 16, 16,
                    16));
            RxViewAction.clickNoDouble(requestButton)
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            requestCall();
                        }
                    });

            closeButton = new TextView(this);
            closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            closeButton.setTextColor(0x80000000);
            closeButton.setGravity(Gravity.CENTER);
            closeButton.setBackgroundResource(R.drawable.btn_normal);
            closeButton.setClickable(true);
            closeButton.setText("关闭");
            buttonLayout.addView(closeButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 1f, 16, 16, 16,
                    16));
            // Finishes without calling hangUp directly. A call that is still pending is cancelled
            // by hangUp in onDestroy.
            RxViewAction.clickNoDouble(closeButton)
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            finish();
                        }
                    });

            completeButton = new TextView(this);
            completeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            completeButton.setTextColor(0xFFFFFFFF);
            completeButton.setGravity(Gravity.CENTER);
            completeButton.setBackgroundResource(R.drawable.btn_primary);
            completeButton.setClickable(true);
            completeButton.setText("完成通话");
            buttonLayout.addView(completeButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 1f, 16, 16, 16,
                    16));
            RxViewAction.clickNoDouble(completeButton)
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            endCall(true);
                        }
                    });

            // setState(-1) sets the initial status text and button visibility once all views
            // exist. requestCall then moves straight to state 0.
            setState(-1);
            requestCall();
        }
    }

    @Override
    public void onDestroy() {
        // The flag must be set before the call that follows, so that a prepareCall reply arriving
        // after destruction is handled by the check in requestCall.
        destroyed = true;
        hangUp(false, false);
        super.onDestroy();
    }
}
