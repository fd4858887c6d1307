/*
 * Form for a drug reminder event: a remark field, a reminder date cell and a reminder interval
 * cell, with an add button pinned at the bottom. Tapping the date cell opens a DatePickerDialog
 * that starts one day after today and writes the chosen month and day into the cell. Tapping the
 * interval cell opens SettingIntervalDialogFragment with the current interval and stores the
 * confirmed value in interval. Chosen values are kept only in the cells and fields of this
 * activity.
 */
package com.welritor.erp.chain.im.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.ThemeColors;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rx.functions.Action1;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class DrugRemindEventActivty extends BaseActionBarActivity {
    private MaterialEditText remarkInput;
    private TextSettingsCell intervalCell;
    private TextSettingsCell dateCell;
    /**
     * MM-dd text for tomorrow, set once in onCreate; the date picker updates only the cell text,
     * not this field.
     */
    private String reminderDate;

    /**
     * Reminder interval, 1 by default and replaced by each confirmed dialog value.
     */
    private int interval = 1;

    /**
     * Passes the current interval as the dialog's content argument so it opens on that value.
     * Confirm stores the new value and refreshes the cell text; cancel dismisses the dialog here,
     * while confirm does not call dismiss here.
     */
    private void showIntervalDialog() {
        final SettingIntervalDialogFragment dialog = new SettingIntervalDialogFragment();
        Bundle args = new Bundle();
        args.putInt("content", interval);
        dialog.setArguments(args);
        dialog.setListener(new SettingIntervalDialogFragment.IntervalListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(int time) {
                interval = time;
                intervalCell.setTextAndValue("提醒间隔", String.valueOf(interval), true);
            }
        });
        dialog.show(getFragmentManager(), "date");
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Moves the picker's starting day to tomorrow.
        day += 1;
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // DatePicker months are 0-based, hence i1 + 1; picking March 5 gives "3-5",
                // without the zero padding of the default MM-dd text.
                dateCell.setTextAndValue("提醒日期", String.format((i1 + 1) + "-%s", i2), true);
            }
        }, year, month, day).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MM-dd leaves out the year; adding 86400000 ms, which is 24 hours, to now gives the
        // default date.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
        // default reminder date is tomorrow
        reminderDate = formatter.format(new Date(System.currentTimeMillis() + 86400000));
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("用户药品提醒事件");
        container.addView(actionBar);
        setContentView(container, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button
                if (id == -1) {
                    finish();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(this);
        container.addView(frameLayout, LayoutHelper.createFrame(MATCH_PARENT, MATCH_PARENT));

        LinearLayout eventLayout = new LinearLayout(this);
        eventLayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(eventLayout, LayoutHelper.createFrame(MATCH_PARENT, MATCH_PARENT, Gravity.TOP));
        remarkInput = new MaterialEditText(this);
        remarkInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        remarkInput.setBaseColor(0xFF696969);
        remarkInput.setPrimaryColor(ThemeColors.backgroundColor);
        remarkInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        remarkInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // IME_ACTION_NEXT puts a next key instead of done on the keyboard.
        remarkInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        remarkInput.setHint("请填写备注信息");
        eventLayout.addView(remarkInput, LayoutHelper.createLinear(MATCH_PARENT, WRAP_CONTENT, 16, 16, 16, 0));

        dateCell = new TextSettingsCell(this);
        dateCell.setTextAndValue("提醒日期", reminderDate, true);
        dateCell.setBackgroundResource(R.drawable.list_selector);
        eventLayout.addView(dateCell, LayoutHelper.createLinear(MATCH_PARENT, WRAP_CONTENT, 0, 8, 0, 0));
        RxViewAction.clickNoDouble(dateCell).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                showDatePicker();
            }
        });

        intervalCell = new TextSettingsCell(this);
        intervalCell.setTextAndValue("提醒间隔", String.valueOf(interval), true);
        intervalCell.setBackgroundResource(R.drawable.list_selector);
        eventLayout.addView(intervalCell, LayoutHelper.createLinear(MATCH_PARENT, WRAP_CONTENT));
        RxViewAction.clickNoDouble(intervalCell).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                showIntervalDialog();
            }
        });

        TextView noticeView = new TextView(this);
        noticeView.setText("添加提醒事件");
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        noticeView.setTextColor(0xffffffff);
        noticeView.setSingleLine();
        noticeView.setBackgroundResource(R.drawable.btn_primary);
        noticeView.setGravity(Gravity.CENTER);
        noticeView.setEllipsize(TextUtils.TruncateAt.END);
        // Pinned to the bottom of the frame at 48 dp high, layered over the form rather than
        // placed in its column.
        frameLayout.addView(noticeView, LayoutHelper.createFrame(MATCH_PARENT, 48, Gravity.BOTTOM, 16, 8, 16, 8));
        RxViewAction.clickNoDouble(noticeView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
            }
        });
    }
}
