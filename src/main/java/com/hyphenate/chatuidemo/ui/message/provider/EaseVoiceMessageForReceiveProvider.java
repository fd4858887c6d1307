/*
 * Shows incoming voice messages in the chat list. It builds a VoiceMessageCellForReceive that
 * spans the row width. On each bind it fills the cell with the message and links avatar and bubble
 * gestures to the optional ChatDelegate. The views are reached through chatBubbleForFrom, the
 * incoming-side bubble.
 */
package com.hyphenate.chatuidemo.ui.message.provider;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.hyphenate.chatuidemo.ui.message.MessageObject;
import com.hyphenate.chatuidemo.ui.message.cell.VoiceMessageCellForReceive;
import com.welritor.android.rx.rxbinding.RxViewAction;

import rx.functions.Action1;

public class EaseVoiceMessageForReceiveProvider extends MessageProvider<VoiceMessageCellForReceive, MessageObject> {

	/**
	 * May be null: each callback checks it only when the gesture fires, so cells still bind and
	 * bubble taps still reach the cell without a delegate.
	 */
	private ChatDelegate chatDelegate;

	public EaseVoiceMessageForReceiveProvider(boolean isGroup, ChatDelegate chatDelegate) {
		super(isGroup);
		this.chatDelegate = chatDelegate;
	}

	@Override
	protected VoiceMessageCellForReceive createItemView(LayoutInflater inflater, ViewGroup parent) {
		VoiceMessageCellForReceive cell = new VoiceMessageCellForReceive(parent.getContext());
		cell.init(parent.getContext(), isGroup);
		// needShowAvatar is read only when a cell is created, so needAvatar must be called before
		// the list builds its rows.
		cell.updateAvatar(needShowAvatar);
		setItemLayoutParams(cell);
		return cell;
	}

	@Override
	protected void onBindItemView(final VoiceMessageCellForReceive cell, final MessageObject messageObject) {
		cell.bindMessage(messageObject);
		RxViewAction.clickNoDouble(cell.chatBubbleForFrom.bubbleAvatar).subscribe(new Action1() {
			@Override
			public void call(Object o) {
				if (chatDelegate != null) {
					chatDelegate.onAvatarClick(messageObject.messageOwner);
				}
			}
		});
		RxViewAction.clickNoDouble(cell.chatBubbleForFrom.bubbleContent).subscribe(new Action1() {
			@Override
			public void call(Object o) {
				// The cell reacts to the press first, whether or not a delegate is set. Only then
				// is the delegate given the message owner.
				cell.didPressedButton();
				if (chatDelegate != null) {
					chatDelegate.onCellClick(messageObject.messageOwner);
				}
			}
		});
		RxViewAction.longClick(cell.chatBubbleForFrom.bubbleContent).subscribe(new Action1() {
			@Override
			public void call(Object o) {
				if (chatDelegate != null) {
					chatDelegate.onCellLongClick(messageObject.messageOwner);
				}
			}
		});
	}
}
