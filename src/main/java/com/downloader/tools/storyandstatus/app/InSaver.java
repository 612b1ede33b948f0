/*
 * Application subclass that, when the process starts, stores itself in a static slot reachable
 * through Companion, starts the ad SDK, and loads an interstitial ad once initialization reports
 * back, provided the network is connected at that moment. It also owns a single Volley request
 * queue, created on first use, and addToRequestQueue tags every request with the class's simple
 * name. Companion.getInstance and requireInstance depend on onCreate having run first.
 */
package com.downloader.tools.storyandstatus.app;

import android.app.Application;

import com.android.volley.Request;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;

import adsdk.AdsInitializer;

import app.ads.AdsManager;

import adstatus.InitializationResult;

import ui.helpers.UiUtilsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import runtime.NullChecks;

public final class InSaver extends Application {
    public static final Companion Companion = new Companion(null);
    public static InSaver mInstance;
    public final String tag = InSaver.class.getSimpleName();
    public RequestQueue requestQueue;

    /**
     * Callback handed to AdsInitializer in onCreate. The result is only null-checked, so whether
     * an ad is loaded depends on connectivity at callback time, not on the result's content.
     */
    public static final void onInitComplete(InSaver inSaver, InitializationResult result) {
        NullChecks.checkParameterNotNull(inSaver, "this$0");
        NullChecks.checkParameterNotNull(result, "it");
        if (UiUtilsKt.isNetworkConnected(inSaver)) {
            AdsManager.INSTANCE.loadInterstitialAd(inSaver);
        }
    }

    public final <T> void addToRequestQueue(Request<T> request) {
        NullChecks.checkParameterNotNull(request, "req");
        // Each request added here carries the same tag, the simple class name held in the tag
        // field.
        request.setTag(this.tag);
        RequestQueue requestQueue2 = getRequestQueue();
        if (requestQueue2 != null) {
            requestQueue2.add(request);
        }
    }

    public final RequestQueue getRequestQueue() {
        // The queue is built from the application context on the first call, and every later call
        // returns that same queue.
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return this.requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored before ad initialization starts, so code run from the callback
        // can already reach it through Companion.
        Companion.setInstance(this);
        AdsInitializer.initialize(this, result -> onInitComplete(this, result));
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final InSaver requireInstance() {
            InSaver instance = InSaver.mInstance;
            if (instance != null) {
                return instance;
            }
            // This point is reached when onCreate has not yet stored an instance; control passes
            // to throwUninitialized with the field name.
            NullChecks.throwUninitialized("mInstance");
            return null;
        }

        public final void setInstance(InSaver inSaver) {
            NullChecks.checkParameterNotNull(inSaver, "<set-?>");
            InSaver.mInstance = inSaver;
        }

        public final InSaver getInstance() {
            return requireInstance();
        }
    }
}
