/*
 * Draws a horizontal bar: a reached line up to the progress fraction, the percentage text right
 * after it, then an unreached line to the right edge. setMax and setProgress clamp their input and
 * invalidate, and onDraw derives every position from the current width and text size.
 */
package com.obdeto.esports.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条：已完成部分之后显示百分比文字
 */
public class NumberProgressBar extends View {
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private long max = 100;
    private long progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        reachedPaint.setColor(0xFF3498DB);
        reachedPaint.setStrokeWidth(3 * density);
        unreachedPaint.setColor(0xFFCCCCCC);
        unreachedPaint.setStrokeWidth(2 * density);
        textPaint.setColor(0xFF3498DB);
        textPaint.setTextSize(12 * density);
    }

    public void setMax(long max) {
        // A non-positive max falls back to 100, which also keeps onDraw from dividing by zero.
        this.max = max > 0 ? max : 100;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is one line of text plus vertical padding; the width follows the parent's
        // spec.
        int height = (int) (textPaint.getFontSpacing() + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer percent, rounded down: progress 37 of max 150 gives 3700 / 150 = 24%.
        String text = progress * 100 / max + "%";
        float offset = 3 * density;
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        // The bar length leaves out the text and a gap on each side. For example, width 300 with
        // no padding, text width 30 and gap 6 leaves 300 - 30 - 12 = 258.
        float width = getWidth() - left - getPaddingRight() - textWidth - 2 * offset;
        float reachedEnd = left + width * progress / max;
        float centerY = getHeight() / 2f;
        if (reachedEnd > left) {
            canvas.drawLine(left, centerY, reachedEnd, centerY, reachedPaint);
        }
        // At zero progress the text starts at the left padding instead of after an empty reached
        // line.
        float textStart = progress > 0 ? reachedEnd + offset : left;
        // Subtracting half of descent plus ascent centers the glyphs vertically on centerY.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + offset;
        float right = getWidth() - getPaddingRight();
        if (unreachedStart < right) {
            canvas.drawLine(unreachedStart, centerY, right, centerY, unreachedPaint);
        }
    }
}
