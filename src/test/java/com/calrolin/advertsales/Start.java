package com.calrolin.advertsales;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendServer;

/**
 * The start (README): runs the backend stand-in on the sample data, launches the app from its
 * launcher in Robolectric, pointed at the backend, and prints what the screen shows; then plays the
 * login page as a user would and prints the main screen. It asserts nothing and is not part of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer backend = AppHarness.startBackend();
        System.out.println("Backend stand-in on " + backend.getUrl());
        try {
            print(AppHarness.launch().get());
            System.out.println("Logging in as " + AppHarness.USER + " ...");
            print(AppHarness.logIn(1).get());
        } finally {
            backend.stop();
        }
    }

    private static void print(Activity activity) {
        AppHarness.waitFor(() -> true);
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof BridgeWebView) {
            BridgeWebView webView = (BridgeWebView) view;
            System.out.println(indent + "[page] loaded " + webView.getLoadedUrls());
            for (BridgeWebView.CallToPage call : webView.getCallsToPage()) {
                System.out.println(indent + "[page] sent " + call.handlerName + "(" + call.data + ")");
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
