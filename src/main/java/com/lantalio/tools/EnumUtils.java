package com.lantalio.tools;

public class EnumUtils {

    /** An enum value with a numeric code. */
    public interface ITypeCode {
        int getCode();
    }
}
