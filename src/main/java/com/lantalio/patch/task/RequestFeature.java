package com.lantalio.patch.task;

public enum RequestFeature {
    /** Cancels a running request of the same service from the same callback first. */
    ADD_CANCELSAMET,
    /** Cancelled when its fragment is destroyed. */
    CANCELABLE
}
