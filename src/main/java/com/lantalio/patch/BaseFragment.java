/*
 * Base fragment that keeps its arguments in myBundle across recreation and fills @From-annotated
 * fields with views by reflection once the activity is created. It is its own NetworkListener,
 * with empty callbacks for subclasses to override. On destroy it cancels its CANCELABLE requests,
 * so those no longer call back. It also offers toast, alert and uri helpers.
 */
package com.lantalio.patch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.framework.utils.inject.From;
import com.lantalio.framework.view.AlertDialog;
import com.lantalio.patch.task.NetworkListener;
import com.lantalio.patch.task.NetworkParam;
import com.lantalio.patch.task.Request;

import java.lang.reflect.Field;

/**
 * The app's fragment: myBundle holds its arguments and survives recreation, @From fields are
 * bound to their views, and it hears of its own requests (taskCallback).
 */
public class BaseFragment extends Fragment implements View.OnClickListener, NetworkListener {

    private static final String KEY_MY_BUNDLE = "myBundle";

    protected Bundle myBundle;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Pass this as the callback to Request.startRequest. Request matches callbacks by identity, so
     * cancelAll in onDestroy finds requests started with it.
     */
    protected final NetworkListener taskCallback = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved bundle wins over the arguments so that edits to myBundle persist. An empty
        // bundle is used when neither exists.
        myBundle = savedInstanceState != null ? savedInstanceState.getBundle(KEY_MY_BUNDLE) : getArguments();
        if (myBundle == null) {
            myBundle = new Bundle();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Walks from the concrete class up to, but not including, BaseFragment, binding @From
        // fields declared at any subclass level. getView() must be non-null. An id absent from the
        // view sets the field to null, and a field type that can't hold the view makes field.set
        // throw IllegalArgumentException.
        for (Class<?> c = getClass(); c != BaseFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                From from = field.getAnnotation(From.class);
                if (from != null) {
                    // Lets private fields be set.
                    field.setAccessible(true);
                    try {
                        field.set(this, getView().findViewById(from.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_MY_BUNDLE, myBundle);
    }

    @Override
    public void onDestroy() {
        // Runs before super, so onNetCancel reaches the fragment while it still exists. Requests
        // without CANCELABLE keep running and still call back.
        Request.cancelAll(taskCallback);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void qShowAlertMessage(int titleId, String message) {
        // The one positive button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(getContext()).setTitle(titleId).setMessage(message).setPositiveButton("确定", null).show();
    }

    public void qOpenWebView(String url) {
        SchemeDispatcher.sendScheme(this, url);
    }

    @Override
    public void onNetStart(NetworkParam param) {
    }

    @Override
    public void onMsgSearchComplete(NetworkParam param) {
    }

    @Override
    public void onNetError(NetworkParam param) {
    }

    @Override
    public void onNetEnd(NetworkParam param) {
    }

    @Override
    public void onNetCancel(NetworkParam param) {
    }
}
