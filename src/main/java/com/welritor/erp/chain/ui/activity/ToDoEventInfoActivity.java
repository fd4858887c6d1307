/*
 * Shows the details of one to-do event, passed in the intent extras under "event": its text, its
 * action on one line, and its begin and end times formatted as yyyy-MM-dd HH:mm. The views are
 * built in code inside a padded frame below the action bar. They are added only when an event was
 * supplied; without one the screen holds just the action bar and an empty frame. A button at the
 * bottom of the frame is created but kept hidden.
 */
package com.welritor.erp.chain.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.db.entity.TodoEventEntity;

import java.text.SimpleDateFormat;

public class ToDoEventInfoActivity extends BaseActionBarActivity {
    /**
     * Shared by both time rows; precise to the minute.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private TodoEventEntity event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate. A missing bundle or key leaves event null, and then no
        // detail views are built.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            event = extras.getParcelable("event");
        }

        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer rootLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        rootLayout.addView(actionBar);
        setContentView(rootLayout, actionBar);

        // The action bar has no menu items, so only back (-1) is handled.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finish();
                }
            }
        });
        actionBar.setTitle("待办事项详情");

        {
            FrameLayout contentLayout = new FrameLayout(this);
            rootLayout.addView(contentLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 16, 8, 16, 8));

            {
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                contentLayout.addView(linearLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

                // Every detail view depends on the event, so without one only the empty column is
                // added.
                if (event != null) {
                    TextView textView = new TextView(this);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    textView.setText(event.event);
                    textView.setTextColor(0xff212121);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    linearLayout.addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 8));

                    textView = new TextView(this);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // Half-transparent black sets the action apart from the title; forced to one
                    // line, so long text is cut.
                    textView.setTextColor(0x80000000);
                    textView.setText(event.eventAction);
                    textView.setSingleLine();
                    textView.setMaxLines(1);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    linearLayout.addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 8));

                    textView = new TextView(this);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setTextColor(0xff212121);
                    textView.setSingleLine();
                    textView.setMaxLines(1);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    // getEventBeginDate supplies the Date that timeFormat formats; the end row
                    // below uses getEventEndDate the same way.
                    textView.setText(String.format("开始时间：%s", timeFormat.format(event.getEventBeginDate())));
                    linearLayout.addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 8));

                    textView = new TextView(this);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setTextColor(0xff212121);
                    textView.setSingleLine();
                    textView.setMaxLines(1);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setText(String.format("结束时间：%s", timeFormat.format(event.getEventEndDate())));
                    linearLayout.addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 8));

                    // Added to the frame rather than the column and pinned to the bottom with
                    // Gravity.BOTTOM; GONE means it takes neither space nor taps.
                    textView = new TextView(this);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    textView.setTextColor(0xff212121);
                    textView.setBackgroundResource(R.drawable.btn_primary);
                    textView.setText("查看事项");
                    textView.setVisibility(View.GONE);
                    textView.setGravity(Gravity.CENTER);
                    textView.setSingleLine();
                    textView.setMaxLines(1);
                    contentLayout.addView(textView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                            48.0F, Gravity.BOTTOM, 0.0F, 8.0F, 0.0F, 8.0F));
                }
            }
        }
    }
}
