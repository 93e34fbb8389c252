// Stand-in for com.appyvet:materialrangebar, of which no version is served here.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of ticks from tickStart to tickEnd by tickInterval (layout attributes mrb_tickStart,
 * mrb_tickEnd, mrb_tickInterval; 0, 5 and 1 by default) with two pins the user drags. The pins'
 * values are reported as the tick values, and drawn through the formatter.
 */
public class RangeBar extends View {

    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private int leftIndex;
    private int rightIndex;
    private IRangeBarFormatter formatter;
    private boolean draggingLeft;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("mrb_tickStart".equals(name)) {
                tickStart = Float.parseFloat(attrs.getAttributeValue(i));
            } else if ("mrb_tickEnd".equals(name)) {
                tickEnd = Float.parseFloat(attrs.getAttributeValue(i));
            } else if ("mrb_tickInterval".equals(name)) {
                tickInterval = Float.parseFloat(attrs.getAttributeValue(i));
            }
        }
        rightIndex = getTickCount() - 1;
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setFormatter(IRangeBarFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    /**
     * @throws IllegalArgumentException when a value is off the bar or the left one is past the right one
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        int left = Math.round((leftPinValue - tickStart) / tickInterval);
        int right = Math.round((rightPinValue - tickStart) / tickInterval);
        if (left < 0 || right >= getTickCount() || left > right) {
            throw new IllegalArgumentException("Pin value left or right is out of bounds: "
                    + leftPinValue + ", " + rightPinValue);
        }
        leftIndex = left;
        rightIndex = right;
        invalidate();
    }

    public String getLeftPinValue() {
        return getPinValue(leftIndex);
    }

    public String getRightPinValue() {
        return getPinValue(rightIndex);
    }

    private int getTickCount() {
        return (int) ((tickEnd - tickStart) / tickInterval) + 1;
    }

    /** A whole value is written without decimals ("19", not "19.0"). */
    private String getPinValue(int index) {
        float value = index == getTickCount() - 1 ? tickEnd : tickStart + index * tickInterval;
        return value == Math.rint(value) ? String.valueOf((int) value) : String.valueOf(value);
    }

    private float getTickX(int index) {
        float margin = getHeight() / 4f;
        return margin + index * (getWidth() - 2 * margin) / Math.max(getTickCount() - 1, 1);
    }

    /**
     * The pin nearer the touch follows the finger from tick to tick, never past the other pin.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float step = (getWidth() - getHeight() / 2f) / Math.max(getTickCount() - 1, 1);
        int index = Math.max(0, Math.min(getTickCount() - 1, Math.round((event.getX() - getHeight() / 4f) / step)));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            draggingLeft = Math.abs(event.getX() - getTickX(leftIndex)) < Math.abs(event.getX() - getTickX(rightIndex))
                    || index < leftIndex;
        }
        if (draggingLeft) {
            leftIndex = Math.min(index, rightIndex);
        } else {
            rightIndex = Math.max(index, leftIndex);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 0.7f;
        paint.setColor(0xFFBDBDBD);
        paint.setStrokeWidth(getHeight() / 20f);
        canvas.drawLine(getTickX(0), y, getTickX(getTickCount() - 1), y, paint);
        paint.setColor(0xFF0D47A1);
        canvas.drawLine(getTickX(leftIndex), y, getTickX(rightIndex), y, paint);
        for (int index : new int[] {leftIndex, rightIndex}) {
            String value = getPinValue(index);
            canvas.drawCircle(getTickX(index), y, getHeight() / 8f, paint);
            canvas.drawText(formatter != null ? formatter.format(value) : value, getTickX(index), y - getHeight() / 4f, paint);
        }
    }
}
