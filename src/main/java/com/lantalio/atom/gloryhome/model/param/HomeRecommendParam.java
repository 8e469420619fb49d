/*
 * Request parameter whose constructor fills every field at once, from the newest cached location
 * and the current user data held by UCUtils.
 */
package com.lantalio.atom.gloryhome.model.param;

import com.lantalio.patch.model.param.BaseParam;
import com.lantalio.patch.util.UCUtils;

import qunar.sdk.location.LocationFacade;

public class HomeRecommendParam extends BaseParam {
	private static final long serialVersionUID = 1L;

    /** currxy */
    public String currxy;
    
    /** userName */
    public String userName;

    /** uuid UUID */
  	public String uuid;
    
    public HomeRecommendParam() {
      String xy = "";
      // With no cached location, currxy stays empty; otherwise longitude comes first, so longitude
      // 116.3 and latitude 39.9 give "116.3,39.9".
      if(LocationFacade.getNewestCacheLocation() != null){
        xy= LocationFacade.getNewestCacheLocation().getLongitude() + "," + LocationFacade.getNewestCacheLocation().getLatitude();
      }
      currxy = xy;
      userName = UCUtils.getInstance().getUsername();
      uuid = UCUtils.getInstance().getUuid();
    }
}
