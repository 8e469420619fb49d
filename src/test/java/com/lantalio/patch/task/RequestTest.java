package com.lantalio.patch.task;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.lantalio.atom.gloryhome.net.HomeServiceMap;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.patch.BaseFragment;
import com.lantalio.patch.model.response.BaseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Request's order of callbacks and its features, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    enum Missing implements IServiceMap {
        NOPE;

        public String getDesc() {
            return "nope";
        }

        public Class<? extends BaseResult> getClazz() {
            return BaseResult.class;
        }

        public Class<? extends AbsConductor> getTaskType() {
            return PatchHotdogConductor.class;
        }
    }

    /** Writes down what each request heard, as "event key #n". */
    public static class Recorder extends BaseFragment {
        final List<String> events = new ArrayList<>();
        final List<NetworkParam> requests = new ArrayList<>();

        private void add(String event, NetworkParam param) {
            if (!requests.contains(param)) requests.add(param);
            events.add(event + " " + param.key + " #" + requests.indexOf(param));
        }

        @Override public void onNetStart(NetworkParam param) { add("start", param); }
        @Override public void onMsgSearchComplete(NetworkParam param) { add("complete", param); }
        @Override public void onNetError(NetworkParam param) { add("error", param); }
        @Override public void onNetEnd(NetworkParam param) { add("end", param); }
        @Override public void onNetCancel(NetworkParam param) { add("cancel", param); }
    }

    private static void waitFor(Recorder recorder, int events) throws Exception {
        for (int i = 0; i < 500 && recorder.events.size() < events; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answerOrNoAnswerComesBetweenStartAndEnd() throws Exception {
        com.lantalio.atom.gloryhome.Backend.start();
        Recorder recorder = new Recorder();
        Request.startRequest(recorder, null, HomeServiceMap.LASTMIN_TIME);
        waitFor(recorder, 3);
        Request.startRequest(recorder, null, Missing.NOPE);
        waitFor(recorder, 6);
        assertEquals(List.of("start LASTMIN_TIME #0", "complete LASTMIN_TIME #0", "end LASTMIN_TIME #0",
                "start NOPE #1", "error NOPE #1", "end NOPE #1"), recorder.events);
    }

    @Test
    public void addCancelSameCancelsTheRunningRequestOfTheSameServiceAndCallback() throws Exception {
        com.lantalio.atom.gloryhome.Backend.start();
        Recorder recorder = new Recorder();
        Recorder other = new Recorder();
        Request.startRequest(other, null, HomeServiceMap.BANNER, RequestFeature.ADD_CANCELSAMET);
        Request.startRequest(recorder, null, HomeServiceMap.BANNER, RequestFeature.ADD_CANCELSAMET);
        Request.startRequest(recorder, null, HomeServiceMap.BANNER, RequestFeature.ADD_CANCELSAMET);
        waitFor(recorder, 5);
        assertEquals(List.of("start BANNER #0", "cancel BANNER #0", "start BANNER #1", "complete BANNER #1", "end BANNER #1"),
                recorder.events);
        waitFor(other, 3);
        assertEquals("complete BANNER #0", other.events.get(1));
    }

    @Test
    public void cancelableRequestsEndWithTheirFragment() throws Exception {
        com.lantalio.atom.gloryhome.Backend.start();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Recorder recorder = new Recorder();
        controller.get().getSupportFragmentManager().beginTransaction().add(recorder, "recorder").commitNow();
        Request.startRequest(recorder, null, HomeServiceMap.LASTMIN_TIME, RequestFeature.CANCELABLE);
        Request.startRequest(recorder, null, HomeServiceMap.BANNER);
        controller.destroy();
        waitFor(recorder, 5);
        assertEquals(List.of("start LASTMIN_TIME #0", "start BANNER #1", "cancel LASTMIN_TIME #0", "complete BANNER #1",
                "end BANNER #1"), recorder.events);
    }
}
