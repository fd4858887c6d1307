/*
 * Base for chat-list row providers. The list adapter asks it to create a holder around a newly
 * built cell, then to bind a message to that holder. It turns both steps into two typed hooks that
 * subclasses implement. isGroup is fixed at construction, while needShowAvatar is set through the
 * chained needAvatar call.
 */
package com.hyphenate.chatuidemo.ui.message.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.ui.message.MessageBaseObject;
import com.hyphenate.chatuidemo.ui.message.MessageHolder;

import me.drakeet.multitype.v2.ItemViewProvider;

public abstract class MessageProvider<V extends View, M extends MessageBaseObject> extends ItemViewProvider<M, MessageHolder<V>> {
	protected boolean isGroup = false;
	protected boolean needShowAvatar = true;

	public MessageProvider(boolean isGroup) {
		this.isGroup = isGroup;
	}

	protected abstract V createItemView(LayoutInflater inflater, ViewGroup parent);

	/**
	 * Returns this so calls can be chained. It only affects cells created after the call, because
	 * subclasses read the flag in createItemView.
	 */
	public MessageProvider needAvatar(boolean needShowAvatar) {
		this.needShowAvatar = needShowAvatar;
		return this;
	}

	protected abstract void onBindItemView(V cell, M message);

	@Override
	protected final void onBindViewHolder(MessageHolder<V> holder, M item) {
		// This unchecked cast holds because onCreateViewHolder wrapped the cell of type V that
		// createItemView built.
		onBindItemView((V) holder.itemView, item);
	}

	@Override
	protected final MessageHolder<V> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
		V cell = createItemView(inflater, parent);
		return new MessageHolder<>(cell);
	}

	protected void setItemLayoutParams(V view) {
		// Each row takes the parent's full width and is as tall as its content.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);
	}

	public interface ChatDelegate {
		void onAvatarClick(EMMessage message);

		void onCellClick(EMMessage message);

		void onCellLongClick(EMMessage message);

		void onActionBtnClick(EMMessage message);
	}
}
