package com.lantalio.patch.task;

import com.lantalio.libtask.AbsConductor;
import com.lantalio.patch.model.response.BaseResult;

/**
 * A backend service: its type key, the class its answer is parsed into and the conductor that
 * runs it.
 */
public interface IServiceMap {

    String getDesc();

    Class<? extends BaseResult> getClazz();

    Class<? extends AbsConductor> getTaskType();
}
