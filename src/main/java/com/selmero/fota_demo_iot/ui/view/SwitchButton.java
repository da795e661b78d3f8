/*
 * Paints its own track and knob from the CompoundButton checked state; a click goes through
 * CompoundButton's toggle to the overridden setChecked, which redraws.
 */
package com.selmero.fota_demo_iot.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.selmero.fota_demo_iot.utils.IColor;

/**
 * An on/off switch: a click toggles it (CompoundButton). The track takes the theme colour when on
 * and light grey when off; the white knob sits at the right when on.
 */
public class SwitchButton extends CompoundButton implements IColor {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.DKGRAY;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws so that a state change made in code also updates the track and the knob.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For an 80 by 40 view: radius 20, the track is a pill with 20 px rounded ends, and the
        // knob of radius 16 is centred at x 60 when on and x 20 when off.
        float radius = getHeight() / 2f;
        paint.setColor(isChecked() ? color : Color.LTGRAY);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(isChecked() ? getWidth() - radius : radius, radius, radius * 0.8f, paint);
    }
}
