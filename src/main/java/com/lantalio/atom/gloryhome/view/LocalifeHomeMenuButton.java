/*
 * Draws a home-screen menu tile straight onto the canvas. The view id set in layout decides three
 * things: the icon bitmap loaded in init, the coloured title (and, for some ids, a second line) in
 * drawText, and the extra labels drawn in onDraw. init loads bitmaps for each instance from
 * BitmapCache or Picasso, but creates the static Paints and the dp width only once, so the first
 * button built fixes their sizes. onTouchEvent keeps a pressed flag, which onDraw turns into an
 * overlay, and fires performClick only when a press ends without being cancelled. lmStatus,
 * isShowNew and isShowNew1 are static, so every instance shares them and reads them at draw time.
 */
package com.lantalio.atom.gloryhome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lantalio.atom.gloryhome.R;
import com.lantalio.atom.gloryhome.utils.BitmapCache;
import com.lantalio.framework.utils.BitmapHelper;
import com.lantalio.tools.log.QLog;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class LocalifeHomeMenuButton extends ImageView {

    /**
     * Passed to BitmapHelper.dip2px in onMeasure, and the result is subtracted from half the width
     * to give the height.
     */
    public static final float ratio = 2.25f;
    /**
     * Set on ACTION_DOWN and cleared by toNormalState; while it is true, onDraw paints
     * buttonRoundBgPressed over everything else.
     */
    private boolean isPressed;

    private Bitmap bmIcon;
    private Bitmap bmFingerprint;
    private Bitmap bmLabelNew;
    private Bitmap bmLabelLastmin;

    private static Drawable buttonRoundBg;
    private static Drawable buttonRoundBgPressed;

    /**
     * Status text drawn only on the mod_lastmin tile; it is static, so updateLM_Status on any
     * instance changes it for all, but only the calling instance invalidates.
     */
    private static String lmStatus = "加载中...";

    /**
     * Both use -1 to mean "not computed yet"; each is filled lazily once and then shared by all
     * instances.
     */
    private static float oblateTextMargin = -1;
    private static float dpWidth = -1;

    private static Paint pTextBig,pTextSmall, pTextComment, pTextLabel, pImage, pImageAlpha;

    /**
     * Read in onDraw: isShowNew shows the new label on mod_holiday and isShowNew1 on mod_railway;
     * setting them does not trigger a redraw by itself.
     */
    public static boolean isShowNew = false;
    public static boolean isShowNew1 = false;

    private final int bigTextColor =  0xffffffff;


    public LocalifeHomeMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LocalifeHomeMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocalifeHomeMenuButton(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows width: the integer half of the measured width minus dip2px(ratio),
        // rounded. A width of 401 px halves to 200, and if dip2px(2.25) returned 7 the height
        // would be 193.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() / 2 - BitmapHelper.dip2px(ratio)));
    }

    /**
     * Runs from every constructor. getId() only has a value when the view is inflated with an
     * android:id, so a button built with the Context-only constructor reaches the default case and
     * gets no icon.
     */
    private void init() {
        if(dpWidth == -1){
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Screen width in dp; for example, 1080 px at density 3.0 gives 360, which picks the
            // larger comment text size below.
            dpWidth = dm.widthPixels  / dm.density;
        }

        switch (getId()){
        case R.id.mod_sight:
            bmIcon = cacheBitmap(R.drawable.localife_home_scenery);
            break;
        case R.id.mod_hotel:
            bmIcon = cacheBitmap(R.drawable.localife_home_hotel);
            break;
        case R.id.mod_holiday:
            bmIcon = cacheBitmap(R.drawable.localife_home_travel);
            break;
        case R.id.mod_lvtu:
            bmIcon = cacheBitmap(R.drawable.localife_home_lvtu);
            break;
        case R.id.mod_lastmin:
            bmIcon = cacheBitmap(R.drawable.localife_home_lastmin);
            break;
        case R.id.mod_groupbuy:
            bmIcon = cacheBitmap(R.drawable.localife_home_groupbuy);
            break;
        case R.id.mod_flight:
            bmIcon = cacheBitmap(R.drawable.localife_home_flight);
            break;
        case R.id.mod_car:
            bmIcon = cacheBitmap(R.drawable.localife_home_car);
            break;
        case R.id.mod_nearby:
            bmIcon = cacheBitmap(R.drawable.home_nearby);
            break;
        case R.id.mod_ut:
            bmIcon = cacheBitmap(R.drawable.home_ut);
            break;
        case R.id.mod_visa:
            bmIcon = cacheBitmap(R.drawable.localife_home_visa);
            break;
        case R.id.mod_railway:
            bmIcon = cacheBitmap(R.drawable.localife_home_train);
            break;
        default:
            break;
        }
        // Loaded for every tile, although onDraw draws bmLabelLastmin only on mod_lastmin and
        // bmLabelNew only on mod_holiday and mod_railway.
        bmFingerprint = cacheBitmap(R.drawable.fingerprint);
        bmLabelNew = cacheBitmap(R.drawable.label_new);
        bmLabelLastmin = cacheBitmap(R.drawable.localife_label_lastmin);

        // The static drawable references are replaced on each construction, so they always hold
        // the ones loaded by the latest instance.
        buttonRoundBg = getResources().getDrawable(R.drawable.bg_home_button_for_life);
        setBackgroundDrawable(buttonRoundBg);
        buttonRoundBgPressed = getResources().getDrawable(R.drawable
                .bg_home_button_pressed_for_life);

        // Each Paint is created only while its static field is null, so text sizes come from the
        // density and dpWidth seen by the first button.
        if(pTextBig == null){
            pTextBig = new Paint();
            pTextBig.setColor(bigTextColor);
            pTextBig.setAntiAlias(true);
            pTextBig.setTextSize(BitmapHelper.dip2pxF(20));
            pTextBig.setTextAlign(Paint.Align.LEFT);
        }

        if(pTextComment == null){
            pTextComment = new Paint();
            pTextComment.setColor(0xff7c7c7c);
            pTextComment.setAntiAlias(true);
            // Screens wider than 330 dp get size 16 for the comment line; others get 13.
            if(dpWidth > 330){
                pTextComment.setTextSize(BitmapHelper.dip2pxF(16));
            }else{
                pTextComment.setTextSize(BitmapHelper.dip2pxF(13));
            }
            pTextComment.setTextAlign(Paint.Align.LEFT);
        }

        if(pTextSmall == null){
            pTextSmall= new Paint();
            pTextSmall.setColor(0xffffffff);
            pTextSmall.setAntiAlias(true);
            pTextSmall.setTextSize(BitmapHelper.dip2pxF(12));
            pTextSmall.setTextAlign(Paint.Align.LEFT);
        }

        if(pTextLabel == null){
            pTextLabel = new Paint();
            pTextLabel.setColor(0xffffffff);
            pTextLabel.setAntiAlias(true);
            pTextLabel.setTextSize(BitmapHelper.dip2pxF(16));
        }

        if(pImage == null){
            pImage = new Paint();
            pImage.setDither(true);
            pImage.setAntiAlias(true);
        }

        if(pImageAlpha == null){
            pImageAlpha = new Paint();
            pImageAlpha.setDither(true);
            pImageAlpha.setAntiAlias(true);
            pImageAlpha.setAlpha(255);
        }
    }

    /**
     * Looks in BitmapCache by resource id first. On a miss it asks Picasso for the resource via
     * getOnlyFromCache and stores the result in BitmapCache. An IOException is logged and null is
     * returned, which leaves the caller's field null.
     */
    private Bitmap cacheBitmap(int resourceId) {
        Bitmap tempBitmap = BitmapCache.getBitmap(resourceId);
        if(tempBitmap == null){
            try {
                tempBitmap = Picasso.with(getContext()).load(resourceId).getOnlyFromCache();
                BitmapCache.cacheBitmap(resourceId,tempBitmap);
            } catch (IOException e) {
                QLog.e(e);
            }
        }

        return tempBitmap;
    }

    private void drawText(Canvas canvas){
        float xLoc;
        float yLocBig;
        float yLocLabel;
        float yLocSmall;
        int width;

        if(oblateTextMargin == -1){
            oblateTextMargin = BitmapHelper.dip2pxF(56);
        }

        width = getWidth();

        // Right inset for right-aligned text: x = width - text width - rightMargin.
        int rightMargin = BitmapHelper.iPXToPX(20);
        // Baselines for the title row and the second row of the right-aligned tiles.
        int yLocBig1 = BitmapHelper.iPXToPX(50);
        int yBottomTextMargin = BitmapHelper.iPXToPX(90);

        String text;
        // Cases that colour pTextBig do so right before drawing, because that Paint is static and
        // its colour carries over from one button to the next.
        switch (getId()){
        case R.id.mod_sight:
            pTextBig.setColor(0xff27c26d);
            text = "买门票";
            // For example, with width 400, text width 60 and rightMargin 20, the text starts at x
            // = 320.
            canvas.drawText(text,width - pTextBig.measureText(text) - rightMargin, yLocBig1, pTextBig);
            break;
        case R.id.mod_hotel:
            text = "住酒店";
            pTextBig.setColor(0xfffa5f74);
            canvas.drawText(text,width - pTextBig.measureText(text) - rightMargin, yLocBig1, pTextBig);
            break;
        case R.id.mod_holiday:
            pTextBig.setColor(0xff27c26d);
            text = "长线游";
            canvas.drawText(text, width - pTextBig.measureText(text) - rightMargin, yLocBig1, pTextBig);
            text = "周边游";
            canvas.drawText(text, width - pTextBig.measureText(text) - rightMargin, yBottomTextMargin, pTextBig);
            break;
        case R.id.mod_lvtu:
            pTextBig.setColor(0xff669eff);
            text = "旅行时景";
            canvas.drawText(text,width - pTextBig.measureText(text) - rightMargin, yLocBig1, pTextBig);
            break;
        case R.id.mod_lastmin:
            pTextBig.setColor(0xff87368c);
            // Puts the title below the lastmin label drawn in onDraw: the label's top plus its
            // height, minus ascent (which is negative), turns that edge into a baseline. With a
            // top of 20, label height 30 and ascent -18, the baseline is 68. This needs
            // bmLabelLastmin loaded, because its size is read here.
            yLocBig = BitmapHelper.iPXToPX(20) + bmLabelLastmin.getHeight() - pTextBig.ascent();// top

            yLocLabel = BitmapHelper.iPXToPX(20) - pTextLabel.ascent() + 8;

            yLocSmall = BitmapHelper.iPXToPX(20) - pTextSmall.ascent() + 10;

            // The status text starts 10 px inside the label's left edge, since onDraw draws the
            // label flush right at width minus label width.
            xLoc = getWidth() - bmLabelLastmin.getWidth() + 10;
            text = "夜销酒店";
            canvas.drawText(text,width - pTextBig.measureText(text) - rightMargin, yLocBig, pTextBig);
            canvas.drawText(lmStatus, xLoc, yLocSmall, pTextSmall);
            break;
        case R.id.mod_groupbuy:
            text = "组团购";
            pTextBig.setColor(0xfff58c31);
            canvas.drawText(text,width - pTextBig.measureText(text) - rightMargin, yLocBig1, pTextBig);
            text = "低价旅行精选";
            canvas.drawText(text, width - pTextComment.measureText(text) - rightMargin, yBottomTextMargin, pTextComment);
            break;
        case R.id.mod_flight:
            text = "订机票";
            pTextBig.setColor(0xff29c4cc);
            canvas.drawText(text,width - pTextBig.measureText(text) - rightMargin, yLocBig1, pTextBig);
            break;
        case R.id.mod_car:
            pTextBig.setColor(0xff2ebbe6);
            text = "接送机服务";
            canvas.drawText(text,width - pTextBig.measureText(text) - rightMargin, yLocBig1, pTextBig);
            break;
        case R.id.mod_nearby:
            // These two tiles draw left-aligned from fixed offsets instead of using rightMargin.
            canvas.drawText("身边", BitmapHelper.iPXToPXF(20), BitmapHelper.iPXToPXF(50), pTextBig);
            break;
        case R.id.mod_ut:
            canvas.drawText("车车", BitmapHelper.iPXToPXF(20), BitmapHelper.iPXToPXF(50), pTextBig);
            // The baseline sits 20 units above the bottom, so it follows the view's height rather
            // than yBottomTextMargin.
            canvas.drawText("出租车打车平台", BitmapHelper.iPXToPXF(20), getHeight() - BitmapHelper.iPXToPXF
                            (20), pTextComment);
            break;
        case R.id.mod_visa:
            pTextBig.setColor(0xff1bc366);
            text = "签证";
            canvas.drawText(text,width - pTextBig.measureText(text) - rightMargin, yLocBig1, pTextBig);
            break;
        case R.id.mod_railway:
            pTextBig.setColor(0xff2498b3);
            text = "火车票";
            canvas.drawText(text,width - pTextBig.measureText(text) - rightMargin, yLocBig1, pTextBig);
            text = "手机订票利器";
            canvas.drawText(text, width - pTextComment.measureText(text) - rightMargin, yBottomTextMargin, pTextComment);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isPressed = true;
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            // Read before toNormalState clears the flag, so a press already cancelled by CANCEL,
            // OUTSIDE or a move out of bounds ends without a click.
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
            // Moving out past the slop cancels the press; coming back inside does not re-press,
            // because only ACTION_DOWN sets isPressed.
            if (!pointInViewWithSlop(x, y, BitmapHelper.dip2pxF(10)))
                toNormalState();
            break;
        }
        return true;
    }

    public void updateLM_Status(String status){
        // Skips the redraw when the text is unchanged.
        if(!lmStatus.equals(status)) {
            lmStatus = status;
            invalidate();
        }
    }

    private void toNormalState() {
        isPressed = false;
        invalidate();
    }

    /**
     * The bounds are widened by slop on every side: for a 200 px wide view and slop 10, x from -10
     * up to but not including 210 counts as inside.
     */
    private boolean pointInViewWithSlop(float localX, float localY, float slop) {
        return localX >= -slop && localY >= -slop && localX < getWidth() + slop && localY < getHeight()
                + slop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The icon is placed dip2pxF(10) from the left and centred vertically with integer
        // division; height 193 and icon height 120 give y = 36.
        if (bmIcon != null) {
            canvas.drawBitmap(bmIcon, BitmapHelper.dip2pxF(10), (getHeight() - bmIcon.getHeight()) / 2, pImage);
        }

        if (getId() == R.id.mod_lastmin) {
            canvas.drawBitmap(bmLabelLastmin, getWidth() - bmLabelLastmin.getWidth(), BitmapHelper.iPXToPX(20),
                    pImage);
        }

        drawText(canvas);

        // Each condition ties a static flag to one view id, so the new label can appear only on
        // those two tiles.
        if ((getId() == R.id.mod_holiday && isShowNew) || (getId() == R.id.mod_railway && isShowNew1)) {
            canvas.drawBitmap(bmLabelNew, getWidth() - bmLabelNew.getWidth(), 0, pImage);
        }

        // Drawn last and sized to the whole view, so it covers the icon, labels and text while
        // pressed.
        if (isPressed) {
            buttonRoundBgPressed.setBounds(0, 0, getWidth(), getHeight());
            buttonRoundBgPressed.draw(canvas);
        }
    }

    /**
     * Recycles each bitmap that is still alive and nulls its field; the isRecycled checks make a
     * second call do nothing.
     */
    public void recoveryBitMap() {
        if (bmIcon != null && !bmIcon.isRecycled()) {
            bmIcon.recycle();
            bmIcon = null;
        }

        if (bmFingerprint != null && !bmFingerprint.isRecycled()) {
            bmFingerprint.recycle();
            bmFingerprint = null;
        }

        if (bmLabelNew != null && !bmLabelNew.isRecycled()) {
            bmLabelNew.recycle();
            bmLabelNew = null;
        }

        if (bmLabelLastmin != null && !bmLabelLastmin.isRecycled()) {
            bmLabelLastmin.recycle();
            bmLabelLastmin = null;
        }
    }

}
