/*
 * Draws a ring and a filled disc whose radius scales with fraction. Both shapes share one Paint
 * whose colour setColor changes; state changes move fraction and call invalidate so onDraw runs
 * again.
 */
package com.selmero.fota_demo_iot.ui.filepicker.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selmero.fota_demo_iot.utils.IColor;

/**
 * A round check box: a ring, filled when checked. The fill can grow or shrink smoothly.
 */
public class SmoothCheckBox extends View implements IColor {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    /**
     * How far the fill is drawn, 0 (unchecked) to 1 (checked).
     */
    private float fraction;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setCheckedAnimated(checked, false);
    }

    /**
     * The listener hears of a change of state only.
     */
    public void setCheckedAnimated(boolean checked, boolean animate) {
        boolean changed = this.checked != checked;
        this.checked = checked;
        if (animate) {
            // Starting from the current fraction rather than 0 or 1 lets a toggle during a running
            // animation continue from where the fill is; the run takes 250 ms whatever the
            // distance.
            ValueAnimator animator = ValueAnimator.ofFloat(fraction, checked ? 1 : 0).setDuration(250);
            animator.addUpdateListener(a -> {
                fraction = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            fraction = checked ? 1 : 0;
            invalidate();
        }
        // The listener fires at once, before any animation finishes, and not at all when the state
        // is unchanged; setChecked(true) twice notifies once.
        if (changed && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 48 by 48 view: radius 24, stroke 4, ring drawn at radius 20, so the stroke spans
        // 18 to 22 and stays inside; the fill at fraction 0.5 has radius 10.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float stroke = radius / 6;
        // The style is set before each circle because the same Paint draws both the outline and
        // the fill.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - stroke, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (radius - stroke) * fraction, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }
}
