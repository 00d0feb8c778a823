/*
 * View that paints the bitmap given through setBitmap on each draw. setBitmap must be called
 * before the first draw.
 */
package com.google.book.tianzhubian;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Viewer extends View {
    private Bitmap bitmap;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Viewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setTextSize(18 * App.getDensity());
        this.paint.setColor(0xff424242);
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    protected void onDraw(Canvas canvas) {
        // Drawn at 0,0 with no scaling, so each bitmap pixel lands on one view pixel.
        canvas.drawBitmap(this.bitmap, 0, 0, null);
    }

}
