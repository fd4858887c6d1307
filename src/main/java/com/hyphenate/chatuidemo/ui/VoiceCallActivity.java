/*
 * Builds the whole call screen in code from intent extras: the peer's name, a status line and a
 * hang-up button. Subclasses change only the call name, through getCallName, which onCreate reads
 * once. No call is placed or answered, and the button just finishes the activity.
 */
package com.hyphenate.chatuidemo.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;

/**
 * Call screen for "username" (shown as "nickName"). The IM service carries no calls here, so the
 * screen says the call can't be connected and hanging up closes it.
 */
public class VoiceCallActivity extends BaseActivity {

    /**
     * Subclasses override this to name the kind of call in the status line.
     */
    protected String getCallName() {
        return "语音通话";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String nickName = getIntent().getStringExtra("nickName");
        // Picks the direction word in the status line; when the extra is absent the call counts as
        // outgoing.
        boolean comingCall = getIntent().getBooleanExtra("isComingCall", false);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xff263238);

        TextView nameView = new TextView(this);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        // Falls back to the username extra when nickName is missing.
        nameView.setText(nickName != null ? nickName : getIntent().getStringExtra("username"));
        layout.addView(nameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        TextView stateView = new TextView(this);
        stateView.setTextColor(0xffb0bec5);
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Two lines: the direction and the call name, then a note that the call service is
        // unavailable.
        stateView.setText((comingCall ? "来电 · " : "呼出 · ") + getCallName() + "\n无法接通：通话服务不可用");
        stateView.setGravity(Gravity.CENTER);
        layout.addView(stateView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 48));

        Button hangUpButton = new Button(this);
        hangUpButton.setText("挂断");
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hanging up only closes the screen, since there is no call to end.
                finish();
            }
        });
        layout.addView(hangUpButton, LayoutHelper.createLinear(160, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
    }
}
