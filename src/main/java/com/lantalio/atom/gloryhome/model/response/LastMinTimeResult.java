package com.lantalio.atom.gloryhome.model.response;

import com.lantalio.patch.model.response.BaseResult;

/**
 * Response model whose data carries a time string, a start flag and a notice, plus two static
 * strings shared by every instance.
 */
public class LastMinTimeResult extends BaseResult{
    private static final long serialVersionUID = 1L;
    public LastMinTimeData data;

	public static class LastMinTimeData implements BaseData{
	    private static final long serialVersionUID = 1L;
        
        /** lasttime 时间*/
        public String lasttime;
        public boolean lastMinStart;
        /** 提示语*/
        public String notice;
        /** 跳转URL*/
        public static String touch_url;
        public static String last_start_time = "18:00";
        
        /**
         * These setters write static fields, so a value set through one instance is seen by all;
         * last_start_time reads "18:00" until it is set.
         */
        public void setTouchLMUrl(String url){
            touch_url = url;
        }
        public void setLmStartTime(String startTime){
            last_start_time = startTime;
        }
	}
}
