package com.lantalio.patch.model.response;

import java.io.Serializable;

/**
 * A backend answer: bstatus.code 0 means success, any other code a refusal.
 */
public class BaseResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public BStatus bstatus;

    public interface BaseData extends Serializable {
    }

    public static class BStatus implements Serializable {
        private static final long serialVersionUID = 1L;

        public int code;
        public String des;
    }
}
