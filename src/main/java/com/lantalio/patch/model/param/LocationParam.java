package com.lantalio.patch.model.param;

/**
 * Asks the location service for the address of a fix.
 */
public class LocationParam extends BaseParam {
    private static final long serialVersionUID = 1L;

    public String latitude;
    public String longitude;
}
