/*
 * Request parameter that adds two double coordinates, lat and lgt, to the inherited common
 * parameters.
 */
package com.lantalio.atom.gloryhome.model;

import com.lantalio.patch.model.param.BaseCommonParam;

/**
 * 天气请求参数
 */
public class WeatherParam extends BaseCommonParam {
	private static final long serialVersionUID = 1352309356631968338L;
	
	/** lat */     
    public double lat;
    /** lgt */
    public double lgt;
}
