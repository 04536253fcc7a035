/*
 * Draws a row of three round dots and moves a highlight one dot to the right on every draw,
 * wrapping back to the first. The first draw caches the clip bounds and two square dot bitmaps
 * sized to the view's height, one highlighted and one normal, and later draws only copy them. Each
 * draw schedules the next one 330 ms later, so the animation runs on its own once the view has
 * been drawn.
 */
package com.lorberix.uikit.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class WaitingView extends View {

    private Paint   mPaint;
    private int     mHighLightColor;
    private int     mNormalColor;
    private int     mTotalPoint;
    /**
     * Index of the dot drawn highlighted, kept between 0 and mTotalPoint - 1.
     */
    private int     mHighLightPosition;

    private Bitmap mHighLightBitmap;
    private Bitmap mNormalBitmap;
    private Rect   mRect;

    public WaitingView(Context context) {
        super(context);
        init();
    }

    public WaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaitingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WaitingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mHighLightColor = Color.WHITE;
        mNormalColor = Color.parseColor("#adadad");
        mTotalPoint = 3;
        mHighLightPosition = 0;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are read only once, so a later size change keeps the first dot size and
        // spacing.
        if (mRect == null) {
            mRect = canvas.getClipBounds();
        }
        int height = mRect.height();
        // Spreads the width left over after the dots across mTotalPoint - 1 gaps. For example,
        // width 100 and height 20 give (100 - 60) / 2 = 20, so the dots start at x 0, 40 and 80.
        // mTotalPoint must be above 1.
        int distance = (mRect.width() - mTotalPoint * height) / (mTotalPoint - 1);
        int radius = height / 2;

        if (mHighLightBitmap == null) {
            mHighLightBitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
            mPaint.setColor(mHighLightColor);
            Canvas dotCanvas = new Canvas(mHighLightBitmap);
            dotCanvas.drawCircle(radius, radius, radius, mPaint);
            dotCanvas.save();
        }

        if (mNormalBitmap == null) {
            mNormalBitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
            mPaint.setColor(mNormalColor);
            Canvas dotCanvas = new Canvas(mNormalBitmap);
            dotCanvas.drawCircle(radius, radius, radius, mPaint);
            dotCanvas.save();
        }

        // Three fixed slots, matching the three points set in init.
        if (mHighLightPosition == 0) {
            canvas.drawBitmap(mHighLightBitmap, 0, 0, mPaint);
        } else {
            canvas.drawBitmap(mNormalBitmap, 0, 0, mPaint);
        }

        if (mHighLightPosition == 1) {
            canvas.drawBitmap(mHighLightBitmap, height + distance, 0, mPaint);
        } else {
            canvas.drawBitmap(mNormalBitmap, height + distance, 0, mPaint);
        }

        if (mHighLightPosition == 2) {
            canvas.drawBitmap(mHighLightBitmap, 2 * (height + distance), 0, mPaint);
        } else {
            canvas.drawBitmap(mNormalBitmap, 2 * (height + distance), 0, mPaint);
        }

        // The highlight advances on every draw, so a redraw from any cause moves it, not only the
        // scheduled one.
        mHighLightPosition += 1;
        if (mHighLightPosition >= mTotalPoint) {
            mHighLightPosition = 0;
        }

        // Keeps the loop going by invalidating the whole canvas area after 330 ms.
        postInvalidateDelayed(330, 0, 0, canvas.getWidth(), canvas.getHeight());

    }
}
