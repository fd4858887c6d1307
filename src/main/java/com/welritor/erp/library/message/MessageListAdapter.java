/*
 * Supplies StreamAdapter with the message count, the items and the two kinds of row view, and
 * registers the given StreamStatus as its stream loader listener.
 */
package com.welritor.erp.library.message;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.TextDetailCell;
import com.welritor.erp.library.i.StreamAdapter;
import com.welritor.erp.library.i.StreamStatus;
import com.welritor.erp.library.model.RmMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Message rows (content, then sender and time) with a loading row while more pages may come.
 */
public class MessageListAdapter extends StreamAdapter {
    private final Context context;
    /**
     * Starts empty so counts and lookups work before setMessages is called.
     */
    private List<RmMessage> messages = new ArrayList<>();

    public MessageListAdapter(Context context, StreamStatus streamStatus) {
        this.context = context;
        setOnStreamLoaderListener(streamStatus);
    }

    /**
     * Only the reference is swapped, and the list is kept as given; no refresh call is made here.
     */
    public void setMessages(List<RmMessage> list) {
        messages = list;
    }

    @Override
    public int getDataItemsCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the messages, such as the loading row, gives null instead of throwing.
        return position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected boolean isNormalEnable(int position) {
        return true;
    }

    @Override
    protected View getViewForStreamLoading(int position, View convertView, ViewGroup parent) {
        // A recycled view is returned as it is, so loading cells are reused.
        return convertView != null ? convertView : new LoadingCell(context);
    }

    @Override
    protected View getViewForData(int position, View convertView, ViewGroup parent) {
        // The cast is sound because data rows report a single view type of their own, so
        // convertView here is always a data row.
        TextDetailCell cell = convertView != null ? (TextDetailCell) convertView : new TextDetailCell(context);
        Bundle value = messages.get(position).getValue();
        String time = DateUtils.formatDateTime(context, value.getLong("time"), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        // The second line is the sender, two spaces, then the formatted date and time; a missing
        // sender leaves just the spaces and time, and a missing time formats epoch 0.
        cell.setTextAndValueAndIcon(value.getString("content"), value.getString("from", "") + "  " + time, 0);
        return cell;
    }

    @Override
    protected int getDataItemViewType(int position) {
        return 1;
    }

    @Override
    protected int getDataItemViewTypeCount() {
        return 1;
    }
}
