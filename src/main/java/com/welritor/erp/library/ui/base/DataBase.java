/*
 * Abstract custom view holding the drawing state its subclasses share: paints, touch coordinates,
 * scroll offsets and velocities, padding and margins. The constructor creates a gesture detector
 * and a handler, builds the paints, then scales the size fields by screen density. Every touch
 * event goes to the detector with this view as listener. Subclasses therefore implement the
 * gesture callbacks, and their onDown result decides whether the later events of a gesture arrive.
 */
package com.welritor.erp.library.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welritor.erp.library.utils.LogUtils;

/**
 * Left abstract because none of the OnGestureListener callbacks are implemented here.
 */
public abstract class DataBase extends View implements GestureDetector.OnGestureListener {
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the view.
     */
    Handler handler;
    GestureDetector gestureDetector;
    /**
     * 绘图画笔
     */
    Paint gridPaint, fillPaint, strokePaint;
    /**
     * 文字画笔
     */
    Paint textPaint, titlePaint, subTextPaint;

    Paint highlightPaint;
    /**
     * 点中屏幕时的X、Y坐标
     */
    float downX = 0, downY = 0;
    /**
     * 最后一次X、Y坐标
     */
    float lastX = 0, lastY = 0;
    int scrollPosition = 0;
    int selectedIndex = 0;
    /**
     * X,Y偏移量,X,Y速率
     */
    float offsetX = 0, offsetY = 0;
    float velocityX = 0, velocityY = 0;
    float renderX = 0, renderY = 0;
    /**
     * 内容的宽度和高度
     */
    float contentWidth = 0, contentHeight = 0;
    /**
     * 字体大小，列头最大宽度
     */
    float textSize = 16, maxWidth = 300;
    /**
     * 字体笔画粗细,像素密度
     */
    float strokeWidth = 1;
    /**
     * 0 until initDimensions reads the display density.
     */
    public float density = 0;
    /**
     * 格子内边距
     */
    float paddingLeft = 8, paddingTop = 8, paddingRight = 8, paddingBottom = 8;
    /**
     * 左侧、顶部外边距
     */
    float marginLeft = 8, marginTop = 8;
    /**
     * 当前选中行
     */
    int selectedRow = 0;
    boolean isScrolling = false, isFlinging = false, isPressed = false;
    boolean scrollEnabled = true, zoomEnabled = true;

    /**
     * Paints are built before initDimensions, so they keep the unscaled textSize 16 and
     * strokeWidth 1; the scaled fields matter only where subclasses read them directly.
     */
    public DataBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
        initPaints();
        initDimensions();
    }

    private void initGestureDetector() {
        setFocusable(true);
        this.gestureDetector = new GestureDetector(getContext(), this);
        this.handler = new Handler();
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(textSize);
        titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        subTextPaint = new Paint();
        subTextPaint.setAntiAlias(true);
        subTextPaint.setTextSize(textSize);
        subTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(strokeWidth);
        gridPaint.setColor(Color.LTGRAY);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
    }

    /**
     * Converts the dp-style defaults to pixels; with density 2, paddingLeft becomes 16, textSize
     * 32 and maxWidth 600.
     */
    private void initDimensions() {
        density = getResources().getDisplayMetrics().density;
        this.paddingLeft *= density;
        this.paddingTop = this.paddingBottom * density;
        this.paddingRight *= density;
        this.paddingBottom *= density;
        strokeWidth *= density;
        textSize *= density;
        maxWidth *= density;
        this.marginLeft *= density;
        this.marginTop *= density;
    }

    /**
     * Takes the sizes from both specs whatever their mode, so the view fills the space offered
     * even for wrap_content.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtils.verbose("onMeasure", "onMeasure paramInt1:" + widthMeasureSpec + "#paramInt2:" + heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Returns the detector's result; for ACTION_DOWN that is the subclass's onDown value, and
     * false there makes the view miss the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.verbose("onTouchEvent", "run onTouchEvent");
        boolean result = this.gestureDetector.onTouchEvent(event);
        LogUtils.verbose("onTouchEvent", "result:" + result);
        return result;
    }
}
