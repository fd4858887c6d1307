package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.network.Message;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.RxAckDelegate;
import com.welritor.android.network.request.SimpleRxConnectManager;
import com.welritor.android.rx.RxException;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.HeaderCell;
import com.welritor.android.ui.cells.ShadowSectionCell;
import com.welritor.erp.library.ui.input.cells.TextCheckCell;
import com.welritor.erp.chain.R;
import com.welritor.erp.chain.auth.AppFacadeToken;
import com.welritor.erp.chain.auth.ServerConfig;
import com.welritor.erp.chain.auth.ThemeColors;
import com.welritor.erp.chain.db.entity.TodoEventEntity;
import com.welritor.erp.chain.query.ToDoQuery;
import com.welritor.erp.chain.ui.cells.BaseSettingCell;
import com.welritor.erp.chain.ui.cells.DateSettingCell;
import com.welritor.erp.chain.ui.cells.EventTypeCell;
import com.welritor.erp.chain.ui.cells.TimeSettingCell;
import com.welritor.erp.library.ui.cells.ToastCell;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AddTodoEventActivtiy extends BaseActionBarActivity {

    private MaterialEditText inputEditText;

    /**
     * Day values set only by the date cells' delegates. computeTimestamps unboxes them, so each
     * must be non-null by the time the user submits.
     */
    private Long beginDate;
    private Long endDate;
    /**
     * Null until the begin-time delegate sets it; it must be non-null before computeTimestamps
     * unboxes it, unless all-day is on.
     */
    private Long beginTimeOffset;
    private TimeSettingCell beginTimeCell;
    private TimeSettingCell endTimeCell;
    /**
     * When true, the time cells are hidden and computeTimestamps uses 0 and endOfDayMillis as
     * offsets, ignoring the stored ones.
     */
    private boolean allDay = false;
    /**
     * 23:59:59 对应的毫秒数，作为全天的结束时间使用
     */
    private static final Long endOfDayMillis = 23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000L;

    /**
     * Starts eight hours below endOfDayMillis: 86,399,000 − 28,800,000 = 57,599,000 ms. The
     * end-time delegate adds eight hours to the values the cell reports while it is shown.
     */
    private Long endTimeOffset = endOfDayMillis - 8 * 60 * 60 * 1000;


    /**
     * Full begin and end instants, valid only after computeTimestamps has run; saveEvent and the
     * order check in submitEvent both read them.
     */
    private Long beginTimestamp;
    private Long endTimestamp;

    /**
     * Supplies the cells' starting values. It receives the event type at once and the times and
     * text later, in saveEvent.
     */
    private TodoEventEntity todoEvent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entity must exist before buildLayout, which reads its dates and action to seed the
        // cells.
        if (todoEvent == null) {
            todoEvent = TodoEventEntity.createTodoEntity();
        }
        ActionBarLayout.LinearLayoutContainer linearLayoutContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        linearLayoutContainer.addView(actionBar);
        setContentView(linearLayoutContainer, actionBar);

        actionBar.setTitle("新增待办事项");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 closes the form without saving anything.
                if (id == -1) {
                    finish();
                }
            }
        });
        buildLayout(linearLayoutContainer);


    }

    private void buildLayout(ActionBarLayout.LinearLayoutContainer container) {
        ScrollView scrollView = new ScrollView(this);
        // Weight 1 gives the scroll view the leftover height, so the submit button added later to
        // the same container stays visible below it.
        container.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1.0f));
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));

        HeaderCell headerCell = new HeaderCell(this);
        headerCell.setText("待办事项");
        headerCell.setTextColor(0x80000000);
        linearLayout.addView(headerCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        inputEditText = new MaterialEditText(this);
        inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        inputEditText.setBaseColor(0xff696969);
        inputEditText.setPrimaryColor(ThemeColors.backgroundColor);
        inputEditText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        inputEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputEditText.setHint("请输入待办事项内容");
        inputEditText.setMaxLines(5);

        linearLayout.addView(inputEditText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 8));
        ShadowSectionCell shadowSectionCell = new ShadowSectionCell(this);
        linearLayout.addView(shadowSectionCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        final TextCheckCell allDayCell = new TextCheckCell(this);
        allDayCell.setTextAndCheck("全天", allDay, true);
        allDayCell.setClickable(true);
        linearLayout.addView(allDayCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // Each toggle flips the flag, mirrors it on the check and hides or shows both time cells.
        // Stored offsets are kept, so turning all-day off again brings back the earlier times.
        RxViewAction.clickNoDouble(allDayCell).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                allDay = !allDay;
                allDayCell.setChecked(allDay);
                updateTimeVisibility();

            }
        });


        HeaderCell headerCell1 = new HeaderCell(this);
        headerCell1.setText("待办事项开始时间");
        headerCell1.setTextColor(0x80000000);
        linearLayout.addView(headerCell1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        LinearLayout linearLayout1 = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(linearLayout1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        DateSettingCell beginDateCell = new DateSettingCell(this);
        beginDateCell.setDelegate(new BaseSettingCell.Delegate() {
            @Override
            public void onValueChanged(Object value) {
                // Stores only the picked day; computeTimestamps adds the time part separately.
                beginDate = (Long) value;
            }
        });
        beginDateCell.setValue(todoEvent.getEventBeginDate(), true);
        beginDateCell.setClickable(true);
        linearLayout1.addView(beginDateCell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));


        beginTimeCell = new TimeSettingCell(this);
        beginTimeCell.setDelegate(new BaseSettingCell.Delegate() {
            @Override
            public void onValueChanged(Object value) {
                Long timestamp = (Long) value;
                // A visible cell's value plus eight hours becomes the offset, so 3,600,000 gives
                // 32,400,000. A hidden cell gives offset 0, the start of the day.
                if (beginTimeCell.isShow()) {
                    beginTimeOffset = timestamp + 8 * 60 * 60 * 1000;
                } else {
                    beginTimeOffset = 0L;
                }
            }

        });
        // Seeded with the entity's begin date, the same value given to the begin date cell.
        beginTimeCell.setValue(todoEvent.getEventBeginDate(), true);
        beginTimeCell.setClickable(true);
        linearLayout1.addView(beginTimeCell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));


        HeaderCell headerCell2 = new HeaderCell(this);
        headerCell2.setText("待办事项结束时间");
        headerCell2.setTextColor(0x80000000);
        linearLayout.addView(headerCell2, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(linearLayout2, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        DateSettingCell endDateCell = new DateSettingCell(this);
        endDateCell.setDelegate(new BaseSettingCell.Delegate() {
            @Override
            public void onValueChanged(Object value) {
                endDate = (Long) value;
            }

        });
        endDateCell.setValue(todoEvent.getEventEndDate(), true);
        linearLayout2.addView(endDateCell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));


        endTimeCell = new TimeSettingCell(this);
        endTimeCell.setDelegate(new BaseSettingCell.Delegate() {
            @Override
            public void onValueChanged(Object value) {
                Long timestamp = (Long) value;
                // Same rule as the begin time, but a hidden cell falls back to endOfDayMillis, so
                // the event ends at the last second of its date.
                if (endTimeCell.isShow()) {
                    endTimeOffset = timestamp + 8 * 60 * 60 * 1000;
                } else {
                    endTimeOffset = endOfDayMillis;
                }
            }

        });
        // Seeded with the field's starting value rather than with an entity date.
        endTimeCell.setValue(endTimeOffset, true);
        linearLayout2.addView(endTimeCell, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL));

        ShadowSectionCell shadowSectionCell2 = new ShadowSectionCell(this);
        linearLayout.addView(shadowSectionCell2, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        HeaderCell headerCell3 = new HeaderCell(this);
        headerCell3.setText("事项类型");
        headerCell3.setTextColor(0x80000000);
        linearLayout.addView(headerCell3, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        EventTypeCell eventTypeCell = new EventTypeCell(this);
        eventTypeCell.setDelegate(new BaseSettingCell.Delegate() {
            @Override
            public void onValueChanged(Object value) {
                // The event type skips the field stage and is written into the entity immediately.
                todoEvent.setEventAction((String) value);
            }


        });
        eventTypeCell.setValue(todoEvent.getEventAction(), true);
        eventTypeCell.setClickable(true);
        linearLayout.addView(eventTypeCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));


        TextView textView = new TextView(this);
        textView.setText("添加待办事项");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setTextColor(0xffffffff);
        textView.setSingleLine();
        textView.setBackgroundResource(R.drawable.btn_primary);
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Added to the outer container rather than the scrolling column, so it stays fixed under
        // the form.
        container.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 16, 8, 16, 8));

        RxViewAction.clickNoDouble(textView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                submitEvent(AddTodoEventActivtiy.this);
            }
        });

    }

    private void saveEvent() {
        // Relies on computeTimestamps having run; submitEvent calls this only after that call and
        // after validation passes.
        todoEvent.setEventBeginDate(beginTimestamp);
        todoEvent.setEventEndDate(endTimestamp);
        todoEvent.setEvent(inputEditText.getText().toString());
    }

    /**
     * 根据“全天”更新时间设置组件的显示/隐藏
     */
    private void updateTimeVisibility() {
        beginTimeCell.setVisibility(allDay ? View.GONE : View.VISIBLE);
        endTimeCell.setVisibility(allDay ? View.GONE : View.VISIBLE);
    }

    /**
     * 计算真正的开始/结束时间戳
     */
    private void computeTimestamps() {
        // Local copies let all-day mode override the offsets without losing the user's times. With
        // all-day on, begin becomes beginDate + 0 and end becomes endDate + 86,399,000.
        Long beginOffset = beginTimeOffset;
        Long endOffset = endTimeOffset;
        if (allDay) {
            beginOffset = 0L;
            endOffset = endOfDayMillis;
        }
        // Unboxing throws a NullPointerException if a date or offset is still null.
        beginTimestamp = beginDate + beginOffset;
        endTimestamp = endDate + endOffset;
    }

    public void submitEvent(Context context) {
        // Runs before validation because the order check compares the computed timestamps.
        computeTimestamps();

        // Empty text is rejected first, then an end earlier than the begin. Equal timestamps pass.
        if(TextUtils.isEmpty(inputEditText.getText())){
            ToastCell.show(this,"待办事项内容不能为空");
        }else if(endTimestamp < beginTimestamp){
            ToastCell.show(this,"结束时间不能小于开始时间,请重新设置");
        }else{
            saveEvent();

            // The begin and end values are read back from the entity's timestamp getters after
            // saveEvent has stored them.
            HashMap<String, Object> addTodoEventParams = new HashMap<>();
            addTodoEventParams.put("EVENTDATE", todoEvent.getEventBeginDateTimestamp());
            addTodoEventParams.put("EVENTENDDATE", todoEvent.getEventEndDateTimestamp());
            addTodoEventParams.put("EVENTACTION", todoEvent.getEventAction());
            addTodoEventParams.put("EVENT", todoEvent.getEvent());
            addTodoEventParams.put("EVENTEXTEND", "");

            SimpleRxConnectManager.request(context, ToDoQuery.class, new FacadeProtocol(ServerConfig.getServerAddress(), "handle", "addToDoEventForVIPBrithday", addTodoEventParams).withToken(AppFacadeToken.getInstance().getToken()),
                    new RxAckDelegate() {
                        @Override
                        public void onResult(Observable<Pair<Message, Message>> observable) {
                            // Parsing runs on the io scheduler. Handling of the result is switched
                            // to the main thread because it shows toasts and finishes the
                            // activity.
                            observable
                                    .observeOn(Schedulers.io())
                                    .map(new Func1<Pair<Message, Message>, String>() {
                                        @Override
                                        public String call(Pair<Message, Message> messageMessagePair) {
                                            // A non-null second message marks a failed call.
                                            // Throwing turns it into an error that reaches the
                                            // throwable handler below.
                                            if (messageMessagePair.second != null) {
                                                throw new RxException(messageMessagePair.second.msg);
                                            }
                                            final ResponseProtocol protocol = (ResponseProtocol) messageMessagePair.first.protocol;

                                            JsonNode response = (JsonNode) protocol.getResponse();
                                            String responseText = null;
                                            // A missing response or a missing DATA field yields
                                            // null, which the success check treats as failure.
                                            if (response != null) {
                                                if (response.has("DATA")) {
                                                    responseText = response.get("DATA").asText();
                                                }
                                            }
                                            return responseText;
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<String>() {
                                        @Override
                                        public void call(String result) {
                                            // Only the exact text "1" counts as success, and
                                            // TextUtils.equals accepts a null result.
                                            if (TextUtils.equals("1", result)) {
                                                ToastCell.show(AddTodoEventActivtiy.this, "添加成功");
                                                // Refreshes the local to-do data before the screen
                                                // closes.
                                                ToDoQuery.syncTodoEvents(AddTodoEventActivtiy.this);
                                                finish();
                                            } else {
                                                ToastCell.show(AddTodoEventActivtiy.this, "添加失败");
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            // Errors from the request and from the thrown
                                            // RxException arrive here together with their message.
                                            ToastCell.show(AddTodoEventActivtiy.this, "添加失败原因:" + throwable.getMessage());

                                        }
                                    });
                        }
                    });


        }


    }
}
