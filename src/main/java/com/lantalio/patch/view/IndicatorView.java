/*
 * Sizes itself to count dots of 6 dp, with one dot's width between neighbours, and draws them in a
 * row. setCount remeasures and redraws, while setPosition only redraws. A position outside 0 to
 * count-1 leaves no dot highlighted.
 */
package com.lantalio.patch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lantalio.framework.utils.BitmapHelper;

/**
 * A row of dots, one per page; the dot of the current page is solid.
 */
public class IndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dot = BitmapHelper.dip2px(6);
    private int count;
    private int position;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs. Width is count·2·dot − dot, e.g. 3 dots of 12 px give 60 px,
        // and max keeps count 0 at 0.
        setMeasuredDimension(Math.max(0, count * dot * 2 - dot), dot);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            paint.setColor(i == position ? 0xffffffff : 0x80ffffff);
            // Dot i is centered at i·2·dot + dot/2, so 12 px dots sit at 6, 30 and 54.
            canvas.drawCircle(i * dot * 2 + dot / 2f, dot / 2f, dot / 2f, paint);
        }
    }
}
