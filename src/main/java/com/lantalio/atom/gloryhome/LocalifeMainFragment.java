/*
 * Runs a home screen fragment with a grid of menu tiles, an auto-scrolling banner pager, and a
 * header showing the current address and weather. Location, weather, banner and last-minute-status
 * requests all go through Request.startRequest with taskCallback. Their results come back into
 * onMsgSearchComplete or onNetError, which switch on the HomeServiceMap key. The int state field
 * (fetching, failed, address found) is shared by the location flow, the header label and the hotel
 * tile's click handling. One mHandler carries the banner runnable, the locating-label animation
 * and a delayed check message, and onDestroy clears all of them.
 */
package com.lantalio.atom.gloryhome;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.gloryhome.model.WeatherParam;
import com.lantalio.atom.gloryhome.model.param.HomeRecommendParam;
import com.lantalio.atom.gloryhome.model.response.HomeRecommendResult;
import com.lantalio.atom.gloryhome.model.response.HomeRecommendResult.HomeRecommendData;
import com.lantalio.atom.gloryhome.model.response.LastMinTimeResult;
import com.lantalio.atom.gloryhome.model.response.WeatherResult;
import com.lantalio.atom.gloryhome.net.HomeServiceMap;
import com.lantalio.atom.gloryhome.utils.Base64;
import com.lantalio.atom.gloryhome.view.LocalifeHomeMenuButton;
import com.lantalio.atom.gloryhome.view.LocalifeHomeMenuButtonTop;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.framework.utils.BitmapHelper;
import com.lantalio.framework.utils.inject.From;
import com.lantalio.framework.view.AlertDialog;
import com.lantalio.framework.view.listener.QOnClickListener;
import com.lantalio.patch.BaseLocationFragment;
import com.lantalio.patch.model.param.LocationParam;
import com.lantalio.patch.model.response.LocationResult;
import com.lantalio.patch.task.NetworkParam;
import com.lantalio.patch.task.Request;
import com.lantalio.patch.task.RequestFeature;
import com.lantalio.patch.util.BusinessUtils;
import com.lantalio.patch.util.StatisticsUtils;
import com.lantalio.patch.util.UCUtils;
import com.lantalio.patch.view.IndicatorView;
import com.lantalio.tools.DateTimeUtils;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import qunar.lego.utils.Goblin;
import qunar.sdk.location.LocationFacade;
import qunar.sdk.location.QLocation;

/**
 * Silences the lint warning for building a SimpleDateFormat without an explicit Locale, as
 * mSdfTime does.
 */
@SuppressLint("SimpleDateFormat")
public class LocalifeMainFragment extends BaseLocationFragment {

    /**
     * Bundle keys used by onSaveInstanceState and onActivityCreated to carry the weather and
     * location responses across recreation.
     */
    private static final String KEY_LIFE_WEATHER_RESULT = "lifeWeatherResult";
    private static final String KEY_LOCATION_RESULT = "locationResult";
    /**
     * Key under which state is read from myBundle in onActivityCreated; when it is absent the
     * fragment starts in STATE_FETCHING_LOC.
     */
    private static final String KEY_STATE = "state";

    @From(R.id.indicator)
    private IndicatorView indicator;

    @From(R.id.imgHome)
    private ImageView imgHome;

    @From(R.id.mod_car)
    private LocalifeHomeMenuButton modCar;

    @From(R.id.mod_flight)
    private View modFlight;

    @From(R.id.mod_groupbuy)
    private View modGroupbuy;

    @From(R.id.mod_hotel)
    private View modHotel;

    /**
     * Its label is rewritten by updateLastMinState through updateLM_Status, and its click listener
     * is the only one built with a second argument of false.
     */
    @From(R.id.mod_lastmin)
    private LocalifeHomeMenuButton modLastmin;

    @From(R.id.mod_nearby)
    private LocalifeHomeMenuButton modNearby;

    @From(R.id.mod_sight)
    private View modSight;

    @From(R.id.mod_ut)
    private LocalifeHomeMenuButton modUT;

    @From(R.id.mod_railway)
    private View modRailway;

    @From(R.id.mod_holiday)
    private LocalifeHomeMenuButton modHoliday;

    @From(R.id.mod_life_food)
    private LocalifeHomeMenuButtonTop modLifeFood;

    @From(R.id.mod_life_ktv)
    private LocalifeHomeMenuButtonTop modLifeKtv;

    @From(R.id.mod_life_feet)
    private LocalifeHomeMenuButtonTop modLifeFeet;

    @From(R.id.mod_life_movie)
    private LocalifeHomeMenuButtonTop modLifeMovie;

    @From(R.id.mod_life_hotel)
    private LocalifeHomeMenuButtonTop modLifeHotel;

    @From(R.id.mod_life_sight)
    private LocalifeHomeMenuButtonTop modLifeSight;

    @From(R.id.mod_life_taxi)
    private LocalifeHomeMenuButtonTop modLifeTaxi;

    @From(R.id.mod_life_more)
    private LocalifeHomeMenuButtonTop modLifeMore;

    @From(R.id.location_name)
    private TextView mLocationName;

    @From(R.id.tv_temprature)
    private TextView mTemprature;

    @From(R.id.icon_weather)
    private ImageView mWeatherIcon;
    
    @From(R.id.mod_lvtu)
    private LocalifeHomeMenuButton modLvtu;
    
    @From(R.id.mod_visa)
    private LocalifeHomeMenuButton modVisa;

    private final SimpleDateFormat mSdfTime = new SimpleDateFormat("HH:mm:ss");

    /**
     * Last weather response; it is saved with the instance state, and while it is non-null
     * onReceiveLocation does not request weather again.
     */
    private WeatherResult mLifeWeatherResult;

    /**
     * Rebuilt from stored banner history whenever banner data changes, and then reassigned to the
     * pager together with the indicator count.
     */
    private BannerAdapter mBannerAdapter;

    @From(R.id.pager)
    private ViewPager pager;

    /**
     * Set to LOADING when a request starts, then to LM_START, NOT_START, FAILD or NET_ERROR;
     * updateLastMinState only tells LOADING apart from the rest.
     */
    private LastMinStatus lmStatus;
    /**
     * Cleared to null at each request, so the label falls back to the default text until a new
     * response with a notice arrives.
     */
    private LastMinTimeResult timeResult;
    @From(R.id.ivConfig)
    private ImageView ivConfig;
    /**
     * Address response from the LOCATION request; the header label and the hotel tile's city both
     * read it.
     */
    private LocationResult mLocationResult;
    @From(R.id.backdoor1)
    private Button backdoor1;
    @From(R.id.backdoor2)
    private Button backdoor2;
    private MainActivity activity;

    private CountDownTimer mTimer;
    
    /**
     * Outcome of the last-minute time request, as tracked in lmStatus.
     */
    public enum LastMinStatus {
        LOADING, NET_ERROR, FAILD, NOT_START, LM_START;
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.local_life_main_page2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restores the saved location and weather, starts whatever is still missing, wires every
        // tile to onClick, then sets up the banner pager and its auto-scroll.
        super.onActivityCreated(savedInstanceState);


        // 恢复状态
        state = myBundle.getInt(KEY_STATE, STATE_FETCHING_LOC);
        // savedInstanceState is non-null only on recreation; a restored location then skips a new
        // location request entirely.
        if (savedInstanceState != null) {
            mLocationResult = (LocationResult) savedInstanceState
                    .getSerializable(KEY_LOCATION_RESULT);
            mLifeWeatherResult = (WeatherResult) savedInstanceState
                    .getSerializable(KEY_LIFE_WEATHER_RESULT);
        }


        if (mLocationResult != null) {
            state = STATE_ADDRESS_SUCCEEDED;
            updateLoc();
        } else {
            startRequestLocation();// 开始定位
        }
        // Weather needs coordinates, so it is only requested here when a cached location exists;
        // otherwise onReceiveLocation asks for it once a fix arrives.
        if (mLifeWeatherResult != null && mLifeWeatherResult.data != null) {
            updateWeather();
        } else {
            if (LocationFacade.getNewestCacheLocation() != null) {
                startRequestWeather();
            }
        }

        mLocationName.setOnClickListener(new QOnClickListener(this));
        activity = (MainActivity) getActivity();

        modFlight.setOnClickListener(new QOnClickListener(this));
        modHotel.setOnClickListener(new QOnClickListener(this));
        modLastmin.setOnClickListener(new QOnClickListener(this, false));
        modCar.setOnClickListener(new QOnClickListener(this));
        modUT.setOnClickListener(new QOnClickListener(this));
        modGroupbuy.setOnClickListener(new QOnClickListener(this));
        modSight.setOnClickListener(new QOnClickListener(this));
        modRailway.setOnClickListener(new QOnClickListener(this));
        modNearby.setOnClickListener(new QOnClickListener(this));
        modHoliday.setOnClickListener(new QOnClickListener(this));

        modLifeFood.setOnClickListener(new QOnClickListener(this));
        modLifeKtv.setOnClickListener(new QOnClickListener(this));
        modLifeFeet.setOnClickListener(new QOnClickListener(this));
        modLifeMovie.setOnClickListener(new QOnClickListener(this));
        modLifeHotel.setOnClickListener(new QOnClickListener(this));
        modLifeSight.setOnClickListener(new QOnClickListener(this));
        modLifeTaxi.setOnClickListener(new QOnClickListener(this));
        modLifeMore.setOnClickListener(new QOnClickListener(this));
        modLvtu.setOnClickListener(new QOnClickListener(this));
        modVisa.setOnClickListener(new QOnClickListener(this));

        // The config icon is made visible and clickable only in non-release builds; in release
        // builds it keeps the visibility set by the layout.
        if (!GlobalEnv.getInstance().isRelease()) {
            ivConfig.setOnClickListener(new QOnClickListener(this));
            ivConfig.setVisibility(View.VISIBLE);
        }

        // The pager starts with the stored banner history, so earlier content shows before the
        // network answers.
        mBannerAdapter = new BannerAdapter(getChildFragmentManager(), HomeRecommendData.loadHistory().recList);
        pager.setAdapter(mBannerAdapter);
        indicator.setCount(mBannerAdapter.getCount());
        indicator.setPosition(pager.getCurrentItem());
        // Keeps the indicator dot in step with the page the pager has settled on.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int scrollState) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                indicator.setPosition(pager.getCurrentItem());
            }
        });

        // Width is only known after layout, so the height is set on the first layout pass. For
        // example, a width of 1080 px gives 1080 / 3.162162 ≈ 341.5, truncated to 341, for both
        // the pager and its parent. The listener removes itself so the height is computed once.
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ((View) pager.getParent()).getLayoutParams().height = pager.getLayoutParams().height = (int) (pager.getWidth() / 3.162162F);
                pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // A drag stops auto-scroll by clearing doRun and removing the pending run; returning false
        // still lets the pager handle the gesture. Auto-scroll is only turned back on when a
        // banner response arrives.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    doRun = false;
                    mHandler.removeCallbacks(bannerRunnable);
                }
                return false;
            }
        });
        // First automatic page change comes BANNER_SPEED (4 s) after setup.
        mHandler.postDelayed(bannerRunnable, BANNER_SPEED);
    }
    
    @Override
    public void onClick(View v) {
        // Capacity 3 fits latitude, longitude and convertType. Without a cached location the
        // object stays empty, and the statistics calls below send "{}".
        JSONObject json = new JSONObject(3);
        if (LocationFacade.getNewestCacheLocation() != null) {
            json.put("latitude", String.valueOf(LocationFacade.getNewestCacheLocation().getLatitude()));
            json.put("longitude", String.valueOf(LocationFacade.getNewestCacheLocation().getLongitude()));
            json.put("convertType", 2);
        }

        // Each tile either dispatches a scheme URL, opens a web view, or goes through
        // openLocalLifeUrl; some also send a statistics event carrying the json above.
        switch (v.getId()) {
            case R.id.mod_lastmin:
                SchemeDispatcher.sendScheme(LocalifeMainFragment.this, "http://hotel.qunar.com/lastminList");
                StatisticsUtils.getInstance().sendStatisticsRequest(302, json.toJSONString());
                break;

            case R.id.mod_hotel:
                SchemeDispatcher.sendScheme(LocalifeMainFragment.this, "http://scrimmage.qunar.com/lm?pn=com.lantalio.atom.hotel");
                StatisticsUtils.getInstance().sendStatisticsRequest(301, json.toJSONString());
                break;
            case R.id.mod_car:
                qOpenWebView("http://car.qunar.com/?from=34");
                StatisticsUtils.getInstance().sendStatisticsRequest(305, json.toJSONString());
                break;
            case R.id.mod_holiday:
                qOpenWebView("http://touch.dujia.qunar.com/");
                break;
            case R.id.mod_flight:
                SchemeDispatcher.sendScheme(LocalifeMainFragment.this, "http://scrimmage.qunar.com/lm?pn=com.lantalio.atom.flight");
                StatisticsUtils.getInstance().sendStatisticsRequest(303, json.toJSONString());
                break;
            case R.id.mod_railway:
                qOpenWebView("http://touch.qunar.com/h5/train/?from=androidClient");
                StatisticsUtils.getInstance().sendStatisticsRequest(306, json.toJSONString());
                break;
            case R.id.mod_groupbuy:
                qOpenWebView("http://touch.qunar.com/tuanPayList.jsp?bd_source=androidClient");
                StatisticsUtils.getInstance().sendStatisticsRequest(304, json.toJSONString());
                break;
            case R.id.mod_sight:
                qOpenWebView("http://touch.qunar.com/place.jsp?bd_source=androidClient");
                StatisticsUtils.getInstance().sendStatisticsRequest(307, json.toJSONString());
                break;
            case R.id.mod_lvtu:
                qOpenWebView("http://touch.lvtu.qunar.com");
                break;
            case R.id.mod_visa:
                qOpenWebView("http://touch.dujia.qunar.com/visaChannel.qunar");
                break;
            case R.id.mod_ut:
                qOpenWebView("http://cheche.qunar.com/?from=33");
                StatisticsUtils.getInstance().sendStatisticsRequest(309, json.toJSONString());
                break;
            case R.id.mod_nearby:
                openLocalLifeUrl(GlobalEnv.getInstance().getLocalLifeUrl() + "/wise/index?input=3");
                break;
            case R.id.ivConfig:
                SchemeDispatcher.sendScheme(LocalifeMainFragment.this, "http://scrimmage.qunar.com/lm?pn=com.lantalio.atom.debugsetting");
                break;
            // Tapping the address label retries location only after a failure; while fetching or
            // after success it does nothing.
            case R.id.location_name:
                if (state == STATE_FETCH_FAILED) {
                    startRequestLocation();
                }
                break;
            case R.id.mod_life_food: {
                openLocalLifeUrl(GlobalEnv.getInstance().getLocalLifeUrl() + "/wise/rd?f=%2Fwise%2FgetDetails&type=AA");
                break;
            }
            case R.id.mod_life_ktv: {
                openLocalLifeUrl(GlobalEnv.getInstance().getLocalLifeUrl() + "/wise/rd?f=%2Fwise%2FgetDetails&type=AC,AC102");
                break;
            }
            case R.id.mod_life_feet: {
                openLocalLifeUrl(GlobalEnv.getInstance().getLocalLifeUrl() + "/wise/rd?f=%2Fwise%2FgetDetails&type=AC,AC100");
                break;
            }
            case R.id.mod_life_movie: {
                openLocalLifeUrl(GlobalEnv.getInstance().getLocalLifeUrl() + "/wise/rd?f=%2Fwise%2FgetDetails&type=AC,AC103");
                break;
            }
            // The nearby-hotel search needs a resolved address, so the handling depends on state;
            // in any other state nothing happens.
            case R.id.mod_life_hotel: {
                switch (state) {
                    case STATE_FETCHING_LOC:
                        showToast("定位还未完成，请稍候再试");
                        break;
                    case STATE_FETCH_FAILED:
                        showToast("定位失败，身边酒店暂不可用");
                        break;
                    case STATE_ADDRESS_SUCCEEDED:
                        // Default stay is one night: check-in is the current date and check-out
                        // the next day.
                        final Calendar checkInDate = DateTimeUtils.getCurrentDateTime();
                        final Calendar checkOutDate = DateTimeUtils.getDateAdd(checkInDate, 1);
                        // The city name comes from addrDetail, so a response lacking it ends in
                        // the error toast instead of a search.
                        if (mLocationResult != null && mLocationResult.data != null && mLocationResult.data.addrDetail != null) {
                            final JSONObject jsonObject = new JSONObject();
                            jsonObject.put("currLatitude", LocationFacade.getNewestCacheLocation().getLatitude());
                            jsonObject.put("currLongitude", LocationFacade.getNewestCacheLocation().getLongitude());
                            jsonObject.put("latitude", LocationFacade.getNewestCacheLocation().getLatitude());
                            jsonObject.put("longitude", LocationFacade.getNewestCacheLocation().getLongitude());
                            jsonObject.put("coordinate", 2);
                            jsonObject.put("distance", 10000);
                            if (UCUtils.getInstance().userValidate()) {
                                jsonObject.put("userName", UCUtils.getInstance().getUsername());
                                jsonObject.put("uuid", UCUtils.getInstance().getUuid());
                                jsonObject.put("userId", UCUtils.getInstance().getUserid());
                            }
                            jsonObject.put("city", mLocationResult.data.addrDetail.cityName);
                            jsonObject.put("fromDate", DateTimeUtils.printCalendarByPattern(checkInDate, "yyyy-MM-dd"));
                            jsonObject.put("toDate", DateTimeUtils.printCalendarByPattern(checkOutDate, "yyyy-MM-dd"));

                            // The hotel parameters are nested as a JSON string under
                            // HotelListParam, and the outer object is then URL-encoded into the
                            // search query.
                            final JSONObject param = new JSONObject();
                            param.put("HotelListParam", jsonObject.toJSONString());

                            if (BusinessUtils.isDawn()) { // 跨天，需询问用户是否需要提前一天入住
                                StringBuilder message = new StringBuilder();
                                // Chinese characters and digits are not pattern letters, so they
                                // pass through unchanged. In the second line, MM and dd come from
                                // checkInDate.
                                message.append(DateTimeUtils.printCalendarByPattern(checkInDate, "是否需要在凌晨6:00前入住？"));
                                message.append("\n");
                                message.append(DateTimeUtils.printCalendarByPattern(checkInDate, "注：离店时间为MM月dd日12:00"));
                                new AlertDialog.Builder(getContext()).setMessage(message.toString()).setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The captured Calendars are mutable, so both move back
                                        // one day: the stay then starts on the previous calendar
                                        // day and ends on the current one. jsonObject is updated,
                                        // and param is re-serialized because it holds a string
                                        // snapshot of jsonObject, not a live reference.
                                        checkInDate.add(Calendar.DATE, -1);
                                        checkOutDate.add(Calendar.DATE, -1);
                                        jsonObject.put("fromDate", DateTimeUtils.printCalendarByPattern(checkInDate, "yyyy-MM-dd"));
                                        jsonObject.put("toDate", DateTimeUtils.printCalendarByPattern(checkOutDate, "yyyy-MM-dd"));
                                        param.put("HotelListParam", jsonObject.toJSONString());
                                        try {
                                            // utf-8 is a charset every Java platform must support,
                                            // so the catch branches around these encode calls are
                                            // not reached.
                                            SchemeDispatcher.sendScheme(getContext(), "http://hotel.qunar.com/search?param=" + URLEncoder.encode(param.toJSONString(), "utf-8"));
                                        } catch (UnsupportedEncodingException e) {
                                            // do nothing...
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choosing "否" keeps the dates already written into param
                                        // when it was built above.
                                        try {
                                            SchemeDispatcher.sendScheme(getContext(), "http://hotel.qunar.com/search?param=" + URLEncoder.encode(param.toJSONString(), "utf-8"));
                                        } catch (UnsupportedEncodingException e) {
                                            // do nothing...
                                        }
                                    }
                                }).show();
                            } else {
                                try {
                                    SchemeDispatcher.sendScheme(getContext(), "http://hotel.qunar.com/search?param=" + URLEncoder.encode(param.toJSONString(), "utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    // do nothing...
                                }
                            }
                        } else {
                            showToast("发生未知错误...请稍后再试");
                        }
                        break;
                }
                break;
            }
            case R.id.mod_life_sight: {
                qOpenWebView("http://touch.qunar.com/place.jsp?bd_source=androidClient");
                break;
            }
            case R.id.mod_life_taxi: {
                qOpenWebView("http://cheche.qunar.com/?from=33");
                StatisticsUtils.getInstance().sendStatisticsRequest(309, json.toJSONString());
                break;
            }
            case R.id.mod_life_more: {
                openLocalLifeUrl(GlobalEnv.getInstance().getLocalLifeUrl() + "/wise/index?input=3");
            }
        }
    }

    /**
     * Builds a "&&"-separated string of gid, uid, sid, username and a fixed suffix. It passes the
     * bytes through Goblin.eg, Base64-encodes the result and prefixes "*". The result is then
     * added to the URL as uparam, together with pid.
     */
    public void openLocalLifeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append("gid=").append(GlobalEnv.getInstance().getGid());
        sb.append("&&uid=").append(GlobalEnv.getInstance().getUid());
        sb.append("&&sid=").append(GlobalEnv.getInstance().getSid());
        sb.append("&&qname=").append(UCUtils.getInstance().getUsername());
        sb.append("&&b7d");
        String uparam = "*" + Base64.encode(Goblin.eg(sb.toString().getBytes()));
        // A "?" after the first character means the URL already has a query, so pid is appended
        // with "&". For example, ".../wise/index?input=3" becomes
        // "...?input=3&pid=...&uparam=...", while a URL without "?" gets "?pid=..." instead.
        qOpenWebView(url.indexOf("?") > 0 ? url + "&pid=" + GlobalEnv.getInstance().getPid() + "&uparam=" + uparam : url + "?pid=" + GlobalEnv.getInstance().getPid() + "&uparam=" + uparam);
    }

    /**
     * The base class runs first, then the result is dispatched by key; every request started in
     * this class uses a HomeServiceMap key, which the cast relies on.
     */
    @Override
    public void onMsgSearchComplete(NetworkParam param) {
        super.onMsgSearchComplete(param);
        HomeServiceMap key = (HomeServiceMap) param.key;
        switch (key) {
            case LASTMIN_TIME:
                timeResult = (LastMinTimeResult) param.result;
                // A bstatus code of 0 marks success; only then is data.lastMinStart read to choose
                // between LM_START and NOT_START.
                if (timeResult.bstatus.code == 0) {
                    if (timeResult.data.lastMinStart) {
                        lmStatus = LastMinStatus.LM_START;
                    } else {
                        lmStatus = LastMinStatus.NOT_START;
                    }
                } else {
                    lmStatus = LastMinStatus.FAILD;
                }
                updateLastMinState();
                break;
            case BANNER: {
                // The pending run is removed before the new one is posted, so only one auto-scroll
                // chain runs. The new data is saved and then reloaded from history, so the adapter
                // always shows what history holds. doRun is set back to true so auto-scroll
                // resumes even if a drag had stopped it.
                mHandler.removeCallbacks(bannerRunnable);
                final HomeRecommendResult recommendResult = (HomeRecommendResult) param.result;
                recommendResult.data.saveHistory();
                mBannerAdapter = new BannerAdapter(getChildFragmentManager(), HomeRecommendData.loadHistory().recList);
                pager.setAdapter(mBannerAdapter);
                indicator.setCount(mBannerAdapter.getCount());
                indicator.setPosition(pager.getCurrentItem());
                doRun = true;
                mHandler.postDelayed(bannerRunnable, BANNER_SPEED);

                // The placeholder image is shown when the response has no banners; onResume checks
                // this visibility to decide whether to request banners again.
                if (recommendResult.data.recList == null || recommendResult.data.recList.size() == 0) {
                    imgHome.setVisibility(View.VISIBLE);
                } else {
                    imgHome.setVisibility(View.INVISIBLE);
                }

                break;
            }
            case LOCATION:
                mLocationResult = (LocationResult) param.result;
                // A null or non-zero-code location response is routed to onNetError, so it ends in
                // the same failed state as a network error.
                if (mLocationResult != null && mLocationResult.bstatus.code == 0) {
                    state = STATE_ADDRESS_SUCCEEDED;
                    updateLoc();
                } else {
                    onNetError(param);
                }
                break;
            case HOME_WEATHERINFO:
                mLifeWeatherResult = (WeatherResult) param.result;
                // A failed weather response leaves the previous temperature and icon on screen.
                if (mLifeWeatherResult != null && mLifeWeatherResult.bstatus.code == 0) {
                    updateWeather();
                }
                break;
        }
    }

    @Override
    public void onNetError(NetworkParam param) {
        if (param.key == HomeServiceMap.LASTMIN_TIME) {
            lmStatus = LastMinStatus.NET_ERROR;
            updateLastMinState();
            // The alert appears only while userClickLm is true; onStart resets it, so the
            // automatic request started there shows no alert if its error arrives later.
            if (userClickLm) {
                qShowAlertMessage(R.string.notice, "无法访问，请检查您的网络连接");
            }
        } else if (param.key == HomeServiceMap.BANNER) {
            // History is cleared before the adapter is rebuilt from it, and auto-scroll is not
            // posted again here.
            HomeRecommendData.clearHistory();
            mHandler.removeCallbacks(bannerRunnable);
            mBannerAdapter = new BannerAdapter(getChildFragmentManager(), HomeRecommendData.loadHistory().recList);
            pager.setAdapter(mBannerAdapter);
            indicator.setCount(mBannerAdapter.getCount());
            indicator.setPosition(pager.getCurrentItem());
            imgHome.setVisibility(View.VISIBLE);
        } else if (param.key == HomeServiceMap.LOCATION) {
            // Marks the failure, stops location updates and shows the retry text; tapping the
            // label can then restart location.
            state = STATE_FETCH_FAILED;
            stopRequestLocation();
            updateLoc();
        }
        super.onNetError(param);
    }

    @Override
    public void onNetEnd(NetworkParam param) {
        super.onNetEnd(param);
    }

    @Override
    public void onNetStart(NetworkParam param) throws WindowManager.BadTokenException {
        super.onNetStart(param);
    }

    @Override
    public void onNetCancel(NetworkParam param) {
        super.onNetCancel(param);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the two responses are saved; state is recomputed from them in onActivityCreated.
        super.onSaveInstanceState(outState);
        // 保存状态
        outState.putSerializable(KEY_LOCATION_RESULT, mLocationResult);
        outState.putSerializable(KEY_LIFE_WEATHER_RESULT, mLifeWeatherResult);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The last-minute status is refreshed every time the fragment becomes visible.
        requestLmTime();
        userClickLm = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // mTimer may never have been assigned, hence the null check.
        if(mTimer != null) {
            mTimer.cancel();
        }
    }
    
    /**
     * BANNER_SPEED is the 4 s interval between banner pages; DELAY_MILLIS is the 30 s delay of the
     * MESSAGE_CHECK_LOC message.
     */
    private static final int BANNER_SPEED = 4 * 1000;
    private static final int DELAY_MILLIS = 30 * 1000;
    /**
     * doRun gates whether bannerRunnable re-posts itself; userClickLm gates the network-error
     * alert for the last-minute request.
     */
    boolean userClickLm = false, doRun = true;
    /**
     * Advances one page and wraps around. With 3 pages at index 2, (2 + 1) % 3 = 0 returns to the
     * first page. An empty adapter is skipped but the runnable still re-posts while doRun is true,
     * and exceptions from setCurrentItem are swallowed.
     */
    final Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            if (pager.getAdapter().getCount() > 0)
                try {
                    pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount(), true);
                } catch (Exception e) {
                    // do nothing
                }
            // 自动轮播
            if(doRun)
                mHandler.postDelayed(bannerRunnable, BANNER_SPEED);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Banners are requested again only while the placeholder image is visible, i.e. after an
        // empty or failed banner result.
        if (imgHome.getVisibility() == View.VISIBLE) {
            requestBanner();
        }
    }

    void requestBanner() {
        HomeRecommendParam param = new HomeRecommendParam();
        // Results arrive in onMsgSearchComplete or onNetError under the BANNER key.
        Request.startRequest(taskCallback, param, HomeServiceMap.BANNER, RequestFeature.ADD_CANCELSAMET, RequestFeature.CANCELABLE);
    }

    protected void requestLmTime() {
        // Status and old result are reset before the request, so updateLastMinState shows the
        // loading text until a reply arrives.
        lmStatus = LastMinStatus.LOADING;
        timeResult = null;
        Request.startRequest(taskCallback, null, HomeServiceMap.LASTMIN_TIME, RequestFeature.CANCELABLE);
        userClickLm = true;
        updateLastMinState();
    }

    /**
     * Shows "加载中..." while loading. Afterwards it shows the server's notice when one is present
     * and non-empty, and "限时抢购" otherwise, whatever lmStatus outcome was recorded.
     */
    public void updateLastMinState() {
        String text = "加载中...";
        if (lmStatus != LastMinStatus.LOADING) {
            if (timeResult != null && timeResult.data != null && !TextUtils.isEmpty(timeResult.data.notice)) {
                text = timeResult.data.notice;
            } else {
                text = "限时抢购";
            }
        }
        modLastmin.updateLM_Status(text);
    }

    /**
     * What of the message posted by startRequestLocation, DELAY_MILLIS after each location request
     * begins.
     */
    private static final int MESSAGE_CHECK_LOC = 2451;

    /**
     * Values of state; STATE_ADDRESS_SUCCEEDED is only entered with a stored mLocationResult, and
     * updateLoc downgrades it to failed when data is missing.
     */
    private static final int STATE_FETCHING_LOC = 1;
    private static final int STATE_FETCH_FAILED = 2;
    private static final int STATE_ADDRESS_SUCCEEDED = 4;

    private int state = STATE_FETCHING_LOC;

    /**
     * Animates the label while fetching. "正在定位" has 4 characters and "正在定位..." has 7, so a dot is
     * added on each tick until 7 characters, then the text resets to 4. It re-posts itself every
     * second only while state is STATE_FETCHING_LOC, so any state change ends the animation.
     */
    private final Runnable loadingWorker = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_FETCHING_LOC) {
                String toShow = mLocationName.getText().toString();
                if (toShow.length() < "正在定位...".length()) {
                    toShow += ".";
                } else {
                    toShow = "正在定位";
                }
                mLocationName.setText(toShow);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Renders the address label from state; each state change that should be visible must be
     * followed by a call here.
     */
    private void updateLoc() {
        switch (state) {
            case STATE_FETCHING_LOC:
                mLocationName.setText("正在定位");
                mHandler.postDelayed(loadingWorker, 1000);
                break;
            case STATE_FETCH_FAILED:
                mLocationName.setText("定位失败,点击重试");
                break;
            case STATE_ADDRESS_SUCCEEDED:
                if (mLocationResult != null && mLocationResult.data != null) {
                    mLocationName.setText(mLocationResult.data.address);
                } else {
                    // A success state without address data is turned into a failure, so a later
                    // tap on the label can retry.
                    state = STATE_FETCH_FAILED;
                    mLocationName.setText("定位失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads mLifeWeatherResult.data without a null check, so it expects that data to be present.
     * An empty icon URL leaves the previous icon; otherwise Picasso loads it into a 35 dp square.
     */
    private void updateWeather() {
        mTemprature.setText(mLifeWeatherResult.data.nowTem);
        String picUrl = mLifeWeatherResult.data.weatherUrl;
        if (!TextUtils.isEmpty(picUrl))
            Picasso.with(getContext()).load(picUrl).resize(BitmapHelper.dip2px(35), BitmapHelper.dip2px(35)).into(mWeatherIcon);
    }

    private void startRequestWeather() {
        // Coordinates come from the newest cached location; without one no weather request is
        // sent.
        if (LocationFacade.getNewestCacheLocation() != null) {
            WeatherParam param = new WeatherParam();
            param.lat = LocationFacade.getNewestCacheLocation().getLatitude();
            param.lgt = LocationFacade.getNewestCacheLocation().getLongitude();
            Request.startRequest(taskCallback, param, HomeServiceMap.HOME_WEATHERINFO);
        }
    }

    @Override
    protected void startRequestLocation() {
        // The fetching state and label are set before the base class starts locating. The check
        // message is scheduled DELAY_MILLIS (30 s) ahead.
        state = STATE_FETCHING_LOC;
        updateLoc();
        mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_LOC, DELAY_MILLIS);
        super.startRequestLocation();
    }

    @Override
    public void onReceiveLocation(QLocation loc) {
        // Each fix is sent as a LOCATION request, whose reply fills the address label through
        // onMsgSearchComplete.
        LocationParam param = new LocationParam();
        param.latitude = String.valueOf(loc.getLatitude());
        param.longitude = String.valueOf(loc.getLongitude());
        Request.startRequest(taskCallback, param, HomeServiceMap.LOCATION);

        // Weather is fetched only until one result is stored, so later fixes do not refresh it.
        if (mLifeWeatherResult == null) {
            startRequestWeather();
        }
    }
    
    @Override
    public void onDestroy(){
        // Clearing doRun stops a banner run that is already executing from re-posting.
        // removeCallbacksAndMessages(null) drops every pending runnable and message on mHandler,
        // including the location check.
        doRun = false;
        if(mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
}
