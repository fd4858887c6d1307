/*
 * Shows outgoing voice messages in the chat list, in the same way as the receive provider but with
 * VoiceMessageCellForSend. Gestures are taken from chatBubbleForTo, the outgoing-side bubble, and
 * each bind links avatar tap, bubble tap and bubble long press to the delegate.
 */
package com.hyphenate.chatuidemo.ui.message.provider;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.hyphenate.chatuidemo.ui.message.cell.VoiceMessageCellForSend;
import com.welritor.android.rx.rxbinding.RxViewAction;

import rx.functions.Action1;

public class EaseVoiceMessageForSendProvider extends MessageProvider<VoiceMessageCellForSend, MessageObject> {
	/**
	 * Public and read inside each callback when it fires, so replacing it later also redirects
	 * clicks on cells already bound. If it is null, the avatar and long-press gestures do nothing.
	 */
	public ChatDelegate chatDelegate;

	public EaseVoiceMessageForSendProvider(boolean isGroup, ChatDelegate chatDelegate) {
		super(isGroup);
		this.chatDelegate = chatDelegate;
	}

	@Override
	protected VoiceMessageCellForSend createItemView(LayoutInflater inflater, ViewGroup parent) {
		VoiceMessageCellForSend cell = new VoiceMessageCellForSend(parent.getContext());
		cell.init(parent.getContext(), isGroup);
		// The avatar flag is applied once here, so a later needAvatar call leaves existing cells
		// as they are.
		cell.updateAvatar(needShowAvatar);
		setItemLayoutParams(cell);
		return cell;
	}

	@Override
	protected void onBindItemView(final VoiceMessageCellForSend cell, final MessageObject messageObject) {
		cell.bindMessage(messageObject);
		RxViewAction.clickNoDouble(cell.chatBubbleForTo.bubbleAvatar).subscribe(new Action1() {
			@Override
			public void call(Object o) {
				if (chatDelegate != null) {
					chatDelegate.onAvatarClick(messageObject.messageOwner);
				}
			}
		});
		RxViewAction.clickNoDouble(cell.chatBubbleForTo.bubbleContent).subscribe(new Action1() {
			@Override
			public void call(Object o) {
				// Lets the cell handle the press before the delegate is told, even when no
				// delegate is set.
				cell.didPressedButton();
				if (chatDelegate != null) {
					chatDelegate.onCellClick(messageObject.messageOwner);
				}
			}
		});
		// A long press on the bubble does nothing in the cell itself; it only goes to the
		// delegate.
		RxViewAction.longClick(cell.chatBubbleForTo.bubbleContent).subscribe(new Action1() {
			@Override
			public void call(Object o) {
				if (chatDelegate != null) {
					chatDelegate.onCellLongClick(messageObject.messageOwner);
				}
			}
		});
	}

}
