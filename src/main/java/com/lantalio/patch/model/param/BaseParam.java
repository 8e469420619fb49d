package com.lantalio.patch.model.param;

import java.io.Serializable;

/**
 * What a request sends; its public fields become the JSON body.
 */
public class BaseParam implements Serializable {
    private static final long serialVersionUID = 1L;
}
