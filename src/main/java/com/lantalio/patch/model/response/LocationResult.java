/*
 * Location service answer. Besides bstatus, data carries the full address text and, in addrDetail,
 * the city name. JSON parsing fills these fields from keys of the same names.
 */
package com.lantalio.patch.model.response;

import java.io.Serializable;

public class LocationResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    public LocationData data;

    public static class LocationData implements BaseData {
        private static final long serialVersionUID = 1L;

        public String address;
        public AddrDetail addrDetail;
    }

    public static class AddrDetail implements Serializable {
        private static final long serialVersionUID = 1L;

        public String cityName;
    }
}
