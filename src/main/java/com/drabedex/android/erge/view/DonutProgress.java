/*
 * Draws a light grey full ring and, over it, a green arc that starts at the top and sweeps
 * progress percent of the circle, with the percent written in the middle. setProgress clamps its
 * value and asks for a redraw.
 */
package com.drabedex.android.erge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the download's progress and shows the percent in its middle.
 */
public class DonutProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.rgb(0x33, 0x99, 0x33));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Keeps the value in 0..100, so 150 shows as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        ringPaint.setStrokeWidth(stroke);
        // The ring fits the smaller side and its stroke is a tenth of that side. Bounds are inset
        // by half a stroke so the stroke stays inside the view: size 100 gives stroke 10 and
        // bounds 5..95.
        bounds.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.rgb(0x33, 0x99, 0x33));
        // -90 degrees is twelve o'clock; 25 percent sweeps 90 degrees clockwise.
        canvas.drawArc(bounds, -90, progress * 360f / 100, false, ringPaint);
        textPaint.setTextSize(size / 3.5f);
        // ascent is negative and descent positive, so subtracting half their sum from the centre
        // puts the text's vertical middle at size / 2.
        canvas.drawText(progress + "%", size / 2, size / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
