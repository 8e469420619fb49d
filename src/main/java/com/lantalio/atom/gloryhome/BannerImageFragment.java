/*
 * Shows one banner image on a pager page, with a loading animation over it until the image
 * arrives, and opens the banner's link when tapped. onActivityCreated builds the animation from
 * bitmaps shared through BitmapCache, reads the item from myBundle under "image" and starts the
 * Picasso load. onSaveInstanceState writes the item back under the same key. onClick either asks
 * the parent LocalifeMainFragment to reload banners when the item has expired, or dispatches its
 * URL and records the click.
 */
package com.lantalio.atom.gloryhome;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.gloryhome.model.response.HomeRecommendResult;
import com.lantalio.atom.gloryhome.utils.BitmapCache;
import com.lantalio.atom.gloryhome.view.LoadingViewInPicture;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.framework.utils.inject.From;
import com.lantalio.patch.BaseFragment;
import com.lantalio.patch.util.StatisticsUtils;
import com.lantalio.tools.DateTimeUtils;
import com.lantalio.tools.log.QLog;
import com.lantalio.tools.log.UELog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class BannerImageFragment extends BaseFragment {

    @From(R.id.imageview)
    private ImageView imageView;

    private UELog logger;

    @From(R.id.loading)
    private LoadingViewInPicture loadingView;

    private HomeRecommendResult.HomeRecommendItem mImg;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bitmap bm;
        try {
            loadingView.setVisibility(View.VISIBLE);

            // Five frames of 200 ms each make a 1000 ms loop. cacheBitmap shares the frame bitmaps
            // with other banner pages.
            AnimationDrawable animationDrawable = new AnimationDrawable();

            bm = cacheBitmap(R.drawable.camal_walk_loading_1);
            animationDrawable.addFrame(new BitmapDrawable(bm), 200);

            bm = cacheBitmap(R.drawable.camal_walk_loading_2);
            animationDrawable.addFrame(new BitmapDrawable(bm), 200);

            bm = cacheBitmap(R.drawable.camal_walk_loading_3);
            animationDrawable.addFrame(new BitmapDrawable(bm), 200);

            bm = cacheBitmap(R.drawable.camal_walk_loading_4);
            animationDrawable.addFrame(new BitmapDrawable(bm), 200);

            bm = cacheBitmap(R.drawable.camal_walk_loading_5);
            animationDrawable.addFrame(new BitmapDrawable(bm), 200);

            loadingView.setImageDrawable(animationDrawable);
            animationDrawable.start();
        } catch (Throwable outOfMemoryError) {
            try {
                bm = Picasso.with(getContext()).load(R.drawable.banner_loading_small_for_oom).getOnlyFromCache();
                loadingView.setImageBitmap(bm);
            } catch (IOException e) {
                QLog.e(e);
            }
        }
        // This is the same "image" key that the adapter and onSaveInstanceState use. A null item
        // leaves the loading view showing and the image not clickable.
        mImg = (HomeRecommendResult.HomeRecommendItem) myBundle.getSerializable("image");

        if (mImg != null) {
            // The loading view is hidden only on success. onError does nothing, so after a failed
            // load the animation stays visible.
            Picasso.with(getContext()).load(mImg.imgUrl).into(imageView, new Callback() {
                @Override public void onSuccess() {
                    loadingView.setVisibility(View.INVISIBLE);
                }

                @Override public void onError() {

                }
            });
            imageView.setOnClickListener(this);
        }

    }

    /**
     * Checks BitmapCache first, then asks Picasso via getOnlyFromCache and stores what it gets for
     * later pages. On IOException it logs the error and returns null.
     */
    private Bitmap cacheBitmap(int resourceId) {
        Bitmap tempBitmap = BitmapCache.getBitmap(resourceId);
        if (tempBitmap == null) {
            try {
                tempBitmap = Picasso.with(getContext()).load(resourceId).getOnlyFromCache();
                BitmapCache.cacheBitmap(resourceId, tempBitmap);
            } catch (IOException e) {
                QLog.e(e);
            }
        }
        return tempBitmap;
    }

    @Override
    public void onClick(View v) {
        // An expired banner (endTime earlier than now) is not opened. Instead the parent fragment,
        // which must be a LocalifeMainFragment for this cast, is asked to request fresh banners.
        if (DateTimeUtils.getCalendar(mImg.endTime).before(DateTimeUtils.getCurrentDateTime())) {
            ((LocalifeMainFragment) getParentFragment()).requestBanner();
        } else {
            try {
                // Navigation happens first. The click is then logged with a label such as
                // "Banner_12_3" for id 12 at position 3, and statistics event 204 is sent with the
                // id as JSON. Any exception is only logged.
                SchemeDispatcher.sendScheme(this, mImg.toUrl);
                JSONObject jsonObject = new JSONObject(1);
                jsonObject.put("id", mImg.id);
              /* 记录宿主页面的类名，以区分点击来自哪个入口 */
                logger.log(getContext().getClass().getSimpleName(), "Banner_" + mImg.id + "_" + mImg.position);
                StatisticsUtils.getInstance().sendStatisticsRequest(204, JSON.toJSONString(jsonObject));
            } catch (Exception e) {
                QLog.e(e);
            }
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logger needs the activity, so it is created here, and onClick depends on it.
        logger = new UELog(getActivity());
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        // Writes into myBundle rather than outState, under the key that onActivityCreated reads.
        myBundle.putSerializable("image", mImg);
        super.onSaveInstanceState(outState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_banner, container, false);
    }

    /**
     * Cancels any pending image load for this view and drops its drawable, so the view no longer
     * holds the bitmap.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            Picasso.with(getContext()).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }
    }
}
