/*
 * Parameter with no fields of its own, so it is sent as an empty JSON object.
 */
package com.lantalio.patch.model.param;

public class BaseCommonParam extends BaseParam {
    private static final long serialVersionUID = 1L;
}
