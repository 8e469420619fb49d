/*
 * Response model holding weather strings and an icon bitmap, with a check for data older than one
 * hour.
 */
package com.lantalio.atom.gloryhome.model.response;

import android.graphics.Bitmap;

import com.lantalio.patch.model.response.BaseResult;

/**
 * 
 * 功能描述：获取天气信息
 */
public class WeatherResult extends BaseResult {

	private static final long serialVersionUID = 1318342366867162827L;
	public WeatherData data;

	public static class WeatherData implements BaseResult.BaseData {
		private static final long serialVersionUID = 7674619023573844761L;
		
		public String nowTem = "";

		public String weatherUrl = "";

		public String weatherContent = "";

		public Bitmap weatherIcon;

		/**
		 * Fixed when the object is created, so isTimeout measures age from construction.
		 */
		private final long updatedTime = System.currentTimeMillis();

		private static final int UPDATE_INTERVAL = 60 * 60 * 1000;

		public boolean isTimeout() {
			final long duration = System.currentTimeMillis() - updatedTime;

			// UPDATE_INTERVAL is 3,600,000 ms, so data created at time t counts as timed out only
			// from t + 3,600,001 ms on.
			return duration > UPDATE_INTERVAL;
		}


	}
}
