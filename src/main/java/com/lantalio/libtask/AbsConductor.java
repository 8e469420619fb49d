package com.lantalio.libtask;

/**
 * One kind of network work. A service names its conductor class; Request creates one per call and
 * runs it off the main thread.
 */
public abstract class AbsConductor {

    /**
     * Sends the param of the given service type and returns the answer parsed into resultClass.
     * Throws when there is no usable answer.
     */
    public abstract Object execute(String type, Object param, Class<?> resultClass) throws Exception;
}
