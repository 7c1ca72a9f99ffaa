/*
 * Draws a full-screen white overlay with a transparent circular window and a thin blue ring around
 * it. Each onDraw builds three screen-sized bitmaps: a white sheet, a white disc and the ring. It
 * composites them by drawing the disc first and the sheet over it in SRC_OUT mode, which keeps the
 * sheet only where the disc is absent. That cuts the circle out, and the ring is then drawn on
 * top.
 */
package com.obdeto.esports.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.obdeto.esports.App;

/**
 * 自定义带圆形的镂空的白色覆盖物View
 */
public class MaskPierceView extends View {
    private int screenWidth;
    private int screenHeight;
    private Bitmap outerBitmap;
    private Bitmap holeBitmap;

    public MaskPierceView(Context context) {
        this(context, null);
    }

    public MaskPierceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Size comes from the display metrics, not the view's measured size, so the mask covers
        // the whole screen.
        if (screenWidth == 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制遮盖层白色背景图
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas dstCanvas = new Canvas(bitmap);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.WHITE);
        dstCanvas.drawRect(new RectF(0, 0, screenWidth, screenHeight), maskPaint);
        outerBitmap = bitmap;
        // 绘制镂空效果的圆形区域
        Bitmap dstBmp = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(dstBmp);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.WHITE);
      // On a 1080 by 1920 screen the circle is centred at 540, 768 with radius 1080*4/11 = 392
      // after integer division.
      circleCanvas.drawCircle(screenWidth / 2, screenHeight * 2 / 5, screenWidth * 4 / 11, maskPaint);
        holeBitmap = dstBmp;
        // 绘制蓝色镂空框
        bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        dstCanvas = new Canvas(bitmap);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.parseColor("#2285FC"));
        maskPaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels rounded to whole pixels, for example 6 at density 3.
        maskPaint.setStrokeWidth((int) (2 * App.getInstance().getResources().getDisplayMetrics().density + 0.5f));
      dstCanvas.drawCircle(screenWidth / 2, screenHeight * 2 / 5, screenWidth * 4 / 11, maskPaint);
        Bitmap scanBorder = bitmap;
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        // The offscreen layer keeps SRC_OUT working against the disc alone, not against whatever
        // the window already holds.
        canvas.saveLayer(0, 0, screenWidth, screenHeight, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(holeBitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawBitmap(outerBitmap, 0, 0, paint);
        paint.setXfermode(null);
        canvas.saveLayer(0, 0, screenWidth, screenHeight, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(scanBorder, 0, 0, paint);
        paint.setXfermode(null);
        canvas.saveLayer(0, 0, screenWidth, screenHeight, null, Canvas.ALL_SAVE_FLAG);
    }
}
