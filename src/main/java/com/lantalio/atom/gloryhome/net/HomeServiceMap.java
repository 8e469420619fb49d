/*
 * Ties each home service to a type string, the BaseResult subclass for its response, and the
 * conductor class that runs its task. All four constants use the two-argument constructor, so each
 * one runs with PatchHotdogConductor. The getters return what the constructor stored.
 */
package com.lantalio.atom.gloryhome.net;

import com.lantalio.atom.gloryhome.model.response.HomeRecommendResult;
import com.lantalio.atom.gloryhome.model.response.LastMinTimeResult;
import com.lantalio.atom.gloryhome.model.response.WeatherResult;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.patch.model.response.BaseResult;
import com.lantalio.patch.model.response.LocationResult;
import com.lantalio.patch.task.IServiceMap;
import com.lantalio.patch.task.PatchHotdogConductor;

public enum HomeServiceMap implements IServiceMap {
    HOME_WEATHERINFO("weatherInfo", WeatherResult.class),
    LASTMIN_TIME("lastmintime", LastMinTimeResult.class),
    BANNER("homeRecommend", HomeRecommendResult.class),
    LOCATION("location", LocationResult.class);

    private final String                        mType;

    private final Class<? extends BaseResult>   mClazz;

    private final Class<? extends AbsConductor> mTaskType;

    /**
     * Fills in the default task type, so a constant that needs a different conductor has to use
     * the three-argument form.
     */
    private HomeServiceMap(String type, Class<? extends BaseResult> clazz) {
        this(type, clazz, PatchHotdogConductor.class);
    }

    private HomeServiceMap(String type, Class<? extends BaseResult> clazz, Class<? extends AbsConductor> taskType) {
        this.mType = type;
        this.mClazz = clazz;
        this.mTaskType = taskType;
    }

    public String getDesc() {
        return mType;
    }

    public Class<? extends BaseResult> getClazz() {
        return mClazz;
    }

    public Class<? extends AbsConductor> getTaskType() {
        return mTaskType;
    }

    public String getProgressMessage(IServiceMap serviceMap) {
        // The argument is cast to HomeServiceMap, so passing any other IServiceMap implementation
        // throws ClassCastException.
        HomeServiceMap home = (HomeServiceMap) serviceMap;
        // Every case falls through to default, so each service shows the same loading message.
        switch (home) {
            case HOME_WEATHERINFO:
            case LASTMIN_TIME:
            case LOCATION:
            case BANNER:
            default:
                return "努力加载中……";
        }
    }

}
