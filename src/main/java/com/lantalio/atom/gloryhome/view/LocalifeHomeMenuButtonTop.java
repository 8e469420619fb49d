/*
 * Draws a small grid button: an icon chosen by view id, centred at the top, with a label centred
 * near the bottom. init picks the icon through BitmapCache or Picasso and creates two Paints
 * shared by all instances. setEnabled re-runs init, so the hotel and sight buttons switch between
 * their normal and disabled icons. When an icon is loaded, the measured size is the icon's size.
 * Touch handling keeps a pressed flag, which onDraw shows as a dark overlay, and performClick runs
 * only if the press ends without being cancelled.
 */
package com.lantalio.atom.gloryhome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lantalio.atom.gloryhome.R;
import com.lantalio.atom.gloryhome.utils.BitmapCache;
import com.lantalio.framework.utils.BitmapHelper;
import com.lantalio.tools.log.QLog;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class LocalifeHomeMenuButtonTop extends ImageView {

    private boolean isPressed;
    private Bitmap bmIcon;
    /**
     * Reused by drawTextTop for text bounds, so drawing allocates no new Rect.
     */
    private final Rect rect = new Rect();

    /**
     * Static: created by the first instance's init and shared by all later ones.
     */
    private static Paint pImage, pTextNormal;

    public LocalifeHomeMenuButtonTop(Context context) {
        super(context);
        init();
    }

    public LocalifeHomeMenuButtonTop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocalifeHomeMenuButtonTop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Both assume bmIcon is non-null; onMeasure calls them only after checking.
     */
    private int getBitmapWidth() {
        return bmIcon.getWidth();
    }

    private int getBitmapHeight() {
        return bmIcon.getHeight();
    }

    /**
     * init runs again after the enabled state changes, so the hotel and sight ids load their
     * disabled or normal icon; invalidate then redraws with the new bitmap and overlay rule.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        init();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Size is taken from bmIcon. Without one, for example after a failed load, the size
        // super.onMeasure gave stays.
        if (bmIcon != null) {
            setMeasuredDimension(getBitmapWidth(), getBitmapHeight());
        }
    }

    private void init() {
        // Ids not listed leave bmIcon unchanged, which means null for a new view. The Context-only
        // constructor has no id yet, so it lands in the default case too.
        switch (getId()) {
        case R.id.mod_life_food:
            cacheBitmap(R.drawable.icon_life_food);
            break;
        case R.id.mod_life_ktv:
            cacheBitmap(R.drawable.icon_life_ktv);
            break;
        case R.id.mod_life_feet:
            cacheBitmap(R.drawable.icon_life_feet);
            break;
        case R.id.mod_life_movie:
            cacheBitmap(R.drawable.icon_life_movie);
            break;
        case R.id.mod_life_hotel:
            if (isEnabled()) {
                cacheBitmap(R.drawable.icon_life_hotel);
            } else {
                cacheBitmap(R.drawable.icon_life_hotel_disabled);
            }
            break;
        case R.id.mod_life_sight:

            if (isEnabled()) {
                cacheBitmap(R.drawable.icon_life_sight);
            } else {
                cacheBitmap(R.drawable.icon_life_sight_disabled);
            }
            break;
        case R.id.mod_life_taxi:
            cacheBitmap(R.drawable.icon_life_taxi);
            break;
        case R.id.mod_life_more:
            cacheBitmap(R.drawable.icon_life_more);
            break;
        default:
            break;
        }

        if (pImage == null) {
            pImage = new Paint();
            pImage.setDither(true);
            pImage.setAntiAlias(true);
        }

        if (pTextNormal == null) {
            pTextNormal = new Paint();
            pTextNormal.setColor(0xff7c7c7c);
            pTextNormal.setAntiAlias(true);
            pTextNormal.setTextSize(BitmapHelper.dip2pxF(14));
            pTextNormal.setTextAlign(Paint.Align.LEFT);
        }
    }

    /**
     * Writes straight into bmIcon. A BitmapCache hit is used as is; a miss asks Picasso via
     * getOnlyFromCache and caches the result. On IOException the error is logged and bmIcon keeps
     * the null from the cache lookup.
     */
    private void cacheBitmap(int resourceId) {
        bmIcon = BitmapCache.getBitmap(resourceId);
        if(bmIcon == null){
            try {
                bmIcon = Picasso.with(getContext()).load(resourceId).getOnlyFromCache();
                BitmapCache.cacheBitmap(resourceId,bmIcon);
            } catch (IOException e) {
                QLog.e(e);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isPressed = true;
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            // Captured before toNormalState clears it, so only a press not cancelled by CANCEL,
            // OUTSIDE or sliding out past the slop triggers performClick.
            boolean needPerformClick = isPressed;
            toNormalState();
            if (needPerformClick) {
                performClick();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            toNormalState();
            break;
        case MotionEvent.ACTION_MOVE:
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (!pointInViewWithSlop(x, y, BitmapHelper.dip2pxF(10)))
                toNormalState();
            break;
        }
        // Consumes every event so the whole gesture keeps coming to this view.
        return true;
    }

    private void toNormalState() {
        isPressed = false;
        invalidate();
    }

    /**
     * Accepts points up to slop outside each edge; with a 150 px tall view and slop 10, y from -10
     * to just under 160 counts as inside.
     */
    private boolean pointInViewWithSlop(float localX, float localY, float slop) {
        return localX >= -slop && localY >= -slop && localX < getWidth() + slop && localY < getHeight()
                + slop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //图标靠中间显示
        if (bmIcon != null) {
            // Drawn at y = 0 with integer centring; width 150 and icon width 96 give x = 27.
            canvas.drawBitmap(bmIcon, (getWidth() - bmIcon.getWidth()) / 2, 0, pImage);
        }

        drawTextTop(canvas);
        
        // 按下时叠加半透明遮罩
        if (isPressed && isEnabled()) {
            // Black at alpha 0x19 over the finished drawing; skipped when disabled, so a disabled
            // button shows no press.
            canvas.drawColor(0x19000000);
        }
    }

    // 图标下面的文字
    private void drawTextTop(Canvas canvas) {
        // Starts empty, so an unknown id draws an empty string instead of failing.
        String text = "";
        switch (getId()) {
        case R.id.mod_life_food:
            text = "美食";
            break;
        case R.id.mod_life_ktv:
            text = "KTV";
            break;
        case R.id.mod_life_feet:
            text = "足疗按摩";
            break;
        case R.id.mod_life_movie:
            text = "电影";
            break;
        case R.id.mod_life_hotel:
            text = "酒店";
            break;
        case R.id.mod_life_sight:
            text = "景点门票";
            break;
        case R.id.mod_life_taxi:
            text = "打车";
            break;
        case R.id.mod_life_more:
            text = "更多";
            break;
        default:
            break;
        }
        // Measures only the first character; Math.min keeps the range valid when the text is
        // empty.
        pTextNormal.getTextBounds(text, 0, Math.min(1, text.length()), rect);
        // Centred horizontally, with the baseline half a glyph height above the bottom; height 150
        // and glyph height 20 give y = 140.
        canvas.drawText(text, (getWidth() - pTextNormal.measureText(text)) / 2, (getHeight()
                - rect.height() / 2), pTextNormal);
    }

    /**
     * Recycles the icon once and nulls it, after which onDraw draws only the text.
     */
    public void recoveryBitMap() {
        if (bmIcon != null && !bmIcon.isRecycled()) {
            bmIcon.recycle();
            bmIcon = null;
        }
    }

}
