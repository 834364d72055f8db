/*
 * Stand-in for com.zcw.togglebutton.ToggleButton (an on/off switch view from a library that is not
 * served): a tap flips it and tells the listener; setToggleOn/setToggleOff set it without telling.
 * The state is the view's activated state, drawn as a green (on) or grey (off) track with a white knob.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View implements View.OnClickListener {

    public interface OnToggleChanged {
        void onToggle(ToggleButton button, boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnToggleChanged listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public void setToggleOn() {
        setActivated(true);
    }

    public void setToggleOff() {
        setActivated(false);
    }

    @Override
    public void onClick(View v) {
        setActivated(!isActivated());
        if (listener != null) {
            listener.onToggle(this, isActivated());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        paint.setColor(isActivated() ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xBB, 0xBB, 0xBB));
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(isActivated() ? w - r : r, r, r - 2, paint);
    }
}
