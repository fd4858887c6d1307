/*
 * Shows the floating voice-recording indicator: a fixed square holding a frame-animated icon above
 * a one-line hint. Callers move it between two looks through its public methods. In the recording
 * look the animation runs and a plain hint asks the user to slide a finger up to cancel. In the
 * cancel-pending look the animation stops and a highlighted hint asks the user to release the
 * finger to cancel. The isPrepareCancel flag records which look is showing, so resumeRecording can
 * tell whether anything needs undoing.
 */
package com.hyphenate.chatuidemo.ui.message.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chatuidemo.R;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;

public class VoiceSendingCell extends FrameLayout {
	private ImageView imageView;
	private TextView textView;
	private AnimationDrawable frameAnimation;
	/**
	 * True only from prepareCancel until the next release, resumeRecording or showRecording call.
	 */
	private boolean isPrepareCancel=false;

	public VoiceSendingCell(Context context)
	{
		super(context);
		init(context);
	}

	public VoiceSendingCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public VoiceSendingCell(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * A state of 0 gives the slide-up hint on a transparent background. Any other value gives the
	 * release hint on the cancel background, so prepareCancel passes 1.
	 */
	private void changeState(int state)
	{
		if(state==0){
			textView.setBackgroundColor(Color.TRANSPARENT);
			textView.setText("手指上滑，取消发送");
		}else {
			textView.setBackgroundResource(R.drawable.bg_voice_sending_cancel);
			textView.setText("松开手指，取消发送");
		}
	}

	private void init(Context context)
	{
		setBackgroundResource(R.drawable.bg_voice_sending);

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setBackgroundResource(R.drawable.animation_voice);
		addView(imageView, LayoutHelper.createFrame(40,40, Gravity.TOP|Gravity.CENTER_HORIZONTAL,8,32,8,8));

		textView=new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(AndroidUtilities.dp(4),AndroidUtilities.dp(2),AndroidUtilities.dp(4),AndroidUtilities.dp(2));
		addView(textView, LayoutHelper.createFrame(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,8,0,8,8));

		// This must run after the background resource is set, or there is no animation to fetch.
		// If that resource were not an animation drawable, this cast would throw
		// ClassCastException.
		frameAnimation = (AnimationDrawable) imageView.getBackground();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints and always measures as an exact 144 by 144 square. The
		// icon and hint are laid out inside that fixed box.
		super.onMeasure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(144), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(144), MeasureSpec.EXACTLY));
	}

	public void prepareCancel()
	{//准备取消
		isPrepareCancel=true;
		changeState(1);
		frameAnimation.stop();
	}

	public void release()
	{//取消准备取消
		isPrepareCancel=false;
		changeState(0);
		frameAnimation.stop();
	}

	public void resumeRecording()
	{//恢复录音状态
		// Does nothing unless a cancel is pending. Calling it while already recording neither
		// rewrites the hint nor restarts the animation.
		if(isPrepareCancel){
			isPrepareCancel=false;
			changeState(0);
			frameAnimation.start();
		}
	}

	public void showRecording()
	{//显示录音状态
		isPrepareCancel=false;
		changeState(0);
		frameAnimation.start();

	}


}
