/*
 * Shows one of two in-app pages chosen by the "menu" intent extra: "Privacy" loads a remote page
 * in a WebView behind a loading overlay, "HowTo" reveals a static layout, and any other value
 * closes the activity. onCreate inflates the binding and registers a connectivity receiver;
 * bindViews then copies views into fields, and bindClickListeners sends both the back and home
 * buttons to onBackPressed, so bindViews must run before anything reads those fields. onResume
 * makes this activity the receiver's listener, and onConnectivityChanged swaps between the
 * no-network layout and re-running the page setup. MyWebViewClient and finishPrivacyLoading
 * replace the overlay with the privacy container once the page has loaded.
 */
package com.downloader.tools.storyandstatus;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.downloader.tools.storyandstatus.receivers.ConnectivityReceiver;

import databinding.ActivityMenuBinding;

import ui.helpers.UiUtilsKt;

import runtime.NullChecks;

public final class MenuActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {

    /**
     * Set in onCreate before setContentView; all view fields are filled from it or from
     * findViewById in bindViews.
     */
    public ActivityMenuBinding binding;
    /**
     * Copy of the "menu" extra; both onCreate and onConnectivityChanged branch on "Privacy",
     * "HowTo" or anything else.
     */
    public String pageType;
    public ImageView btnHome;
    public ImageView btnBack;
    public WebView webView;
    public TextView heading;
    public ConstraintLayout loading;
    public ConstraintLayout noNetwork;
    public ConstraintLayout menuPrivacy;
    public ConstraintLayout menuHowTo;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public ConnectivityReceiver connectivityReceiver;

    public final void bindViews() {
        ImageView imageView = this.binding.btnHome;
        NullChecks.checkExpressionNotNull(imageView, "binding.btnHome");
        this.btnHome = imageView;
        ImageView imageView2 = this.binding.btnBack;
        NullChecks.checkExpressionNotNull(imageView2, "binding.btnBack");
        this.btnBack = imageView2;
        TextView textView = this.binding.heading;
        NullChecks.checkExpressionNotNull(textView, "binding.heading");
        this.heading = textView;
        ConstraintLayout constraintLayout = this.binding.menuPrivacy;
        NullChecks.checkExpressionNotNull(constraintLayout, "binding.menuPrivacy");
        this.menuPrivacy = constraintLayout;
        ConstraintLayout constraintLayout2 = this.binding.menuHowTo;
        NullChecks.checkExpressionNotNull(constraintLayout2, "binding.menuHowTo");
        this.menuHowTo = constraintLayout2;
        // noNetwork and loading are looked up by id rather than through the binding, which needs
        // setContentView to have run; the casts assume both ids are ConstraintLayouts.
        View findViewById = findViewById(R.id.noNetwork);
        NullChecks.checkExpressionNotNull(findViewById, "findViewById(R.id.noNetwork)");
        this.noNetwork = (ConstraintLayout) findViewById;
        View findViewById2 = findViewById(R.id.loading);
        NullChecks.checkExpressionNotNull(findViewById2, "findViewById(R.id.loading)");
        this.loading = (ConstraintLayout) findViewById2;
        WebView webView = this.binding.webView;
        NullChecks.checkExpressionNotNull(webView, "binding.webView");
        this.webView = webView;
    }

    public final void bindClickListeners() {
        final MenuActivity activity = this;
        ConstraintLayout layout = this.loading;
        if (layout == null) {
            NullChecks.throwUninitialized("loading");
            layout = null;
        }
        // On an Android View, setting even a null click listener marks the view clickable, so taps
        // on the overlay are consumed instead of reaching views beneath it.
        layout.setOnClickListener(null);

        ImageView imageView = this.btnBack;
        if (imageView == null) {
            NullChecks.throwUninitialized("btnBack");
            imageView = null;
        }
        imageView.setOnClickListener(view -> onBtnBackClick(activity, view));

        ImageView imageView2 = this.btnHome;
        if (imageView2 == null) {
            NullChecks.throwUninitialized("btnHome");
            imageView2 = null;
        }
        imageView2.setOnClickListener(view -> onBtnHomeClick(activity, view));
    }

    /**
     * Static targets for the lambdas in bindClickListeners; back and home behave the same.
     */
    public static final void onBtnBackClick(MenuActivity menuActivity, View view) {
        NullChecks.checkParameterNotNull(menuActivity, "this$0");
        menuActivity.onBackPressed();
    }

    public static final void onBtnHomeClick(MenuActivity menuActivity, View view) {
        NullChecks.checkParameterNotNull(menuActivity, "this$0");
        menuActivity.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() follows the default back handling, so both buttons and the system back key
        // close this screen.
        finish();
    }

    @SuppressLint({"SetJavaScriptEnabled", "SetTextI18n"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MenuActivity activity = this;

        // Inflated before setContentView so the binding's root becomes the content and its views
        // can be copied in bindViews.
        this.binding = ActivityMenuBinding.inflate(getLayoutInflater());
        NullChecks.checkExpressionNotNull(this.binding, "inflate(layoutInflater)");

        setContentView(this.binding.getRoot());

        String stringExtra = getIntent().getStringExtra("menu");
        // The "menu" extra is required; a missing value is rejected here before pageType is set.
        NullChecks.checkNotNull(stringExtra);
        NullChecks.checkExpressionNotNull(stringExtra, "intent.getStringExtra(\"menu\")!!");
        this.pageType = stringExtra;

        // The receiver reports changes to whichever listener was set in onResume; onDestroy
        // unregisters it.
        this.connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        bindViews();
        bindClickListeners();

        ConstraintLayout layout = this.loading;
        if (layout == null) {
            NullChecks.throwUninitialized("loading");
            layout = null;
        }
        // The overlay is shown first; the HowTo and fallback branches hide it at once, while
        // Privacy leaves it up until the page loads.
        UiUtilsKt.applyLightBlackStatusBarAndShow(activity, layout);

        WebView webView = this.webView;
        if (webView == null) {
            NullChecks.throwUninitialized("webView");
            webView = null;
        }
        // JavaScript is enabled for every page type, though only the Privacy branch loads a URL.
        webView.getSettings().setJavaScriptEnabled(true);
        String str = this.pageType;
        if (str == null) {
            NullChecks.throwUninitialized("data");
            str = null;
        }
        if (NullChecks.areEqual(str, "Privacy")) {
            TextView textView = this.heading;
            if (textView == null) {
                NullChecks.throwUninitialized("heading");
                textView = null;
            }
            textView.setText("Privacy Policy");

            WebView webView2 = this.webView;
            if (webView2 == null) {
                NullChecks.throwUninitialized("webView");
                webView2 = null;
            }
            // The client is installed before loadUrl so this load's completion reaches
            // finishPrivacyLoading.
            webView2.setWebViewClient(new MenuActivity.MyWebViewClient(this));

            WebView webView3 = this.webView;
            if (webView3 == null) {
                NullChecks.throwUninitialized("webView");
                webView3 = null;
            }
            webView3.loadUrl("https://policy-host.example/2021/12/privacy-policy.html");
        } else if (NullChecks.areEqual(str, "HowTo")) {

            ConstraintLayout layout2 = this.loading;
            if (layout2 == null) {
                NullChecks.throwUninitialized("loading");
                layout2 = null;
            }
            // HowTo loads nothing: the overlay is hidden, the heading set and the static layout
            // shown.
            UiUtilsKt.applyWhiteStatusBarAndHide(activity, layout2);

            TextView textView2 = this.heading;
            if (textView2 == null) {
                NullChecks.throwUninitialized("heading");
                textView2 = null;
            }
            textView2.setText("How To Download?");

            ConstraintLayout layout3 = this.menuHowTo;
            if (layout3 == null) {
                NullChecks.throwUninitialized("menuHowTo");
                layout3 = null;
            }
            UiUtilsKt.show(layout3);
        } else {
            // Any other page type hides the overlay and closes the activity; the receiver
            // registered above is still unregistered in onDestroy.
            ConstraintLayout layout4 = this.loading;
            if (layout4 == null) {
                NullChecks.throwUninitialized("loading");
                layout4 = null;
            }
            UiUtilsKt.applyWhiteStatusBarAndHide(activity, layout4);
            finish();
        }
    }

    /**
     * Reveals the privacy container and removes the loading overlay. MyWebViewClient calls this
     * when a page finishes, and a second after a navigation starts.
     */
    private static final void finishPrivacyLoading(MenuActivity menuActivity) {
        NullChecks.checkParameterNotNull(menuActivity, "this$0");
        ConstraintLayout layout = menuActivity.menuPrivacy;
        if (layout == null) {
            NullChecks.throwUninitialized("menuPrivacy");
            layout = null;
        }
        UiUtilsKt.show(layout);

        ConstraintLayout layout2 = menuActivity.loading;
        if (layout2 == null) {
            NullChecks.throwUninitialized("loading");
            layout2 = null;
        }
        UiUtilsKt.applyWhiteStatusBarAndHide(menuActivity, layout2);
    }

    @Override
    public void onConnectivityChanged() {
        // Disconnected: the no-network layout replaces both content layouts, then the final branch
        // hides the overlay. Connected: the no-network layout is hidden and the same per-type
        // setup as onCreate runs again, except that an unknown type only hides the overlay and
        // does not finish.
        boolean isConnected = UiUtilsKt.isNetworkConnected(this);

        // Read up front for the disconnected branch at the end of the method.
        ConstraintLayout commonLayout = this.loading;
        if (!isConnected) {
            ConstraintLayout connectivityLayout = this.noNetwork;
            if (connectivityLayout == null) {
                NullChecks.throwUninitialized("noNetwork");
                connectivityLayout = null;
            }
            UiUtilsKt.show(connectivityLayout);

            ConstraintLayout privacyLayout = this.menuPrivacy;
            if (privacyLayout == null) {
                NullChecks.throwUninitialized("menuPrivacy");
                privacyLayout = null;
            }
            UiUtilsKt.hide(privacyLayout);

            ConstraintLayout howToMenuLayout = this.menuHowTo;
            if (howToMenuLayout == null) {
                NullChecks.throwUninitialized("menuHowTo");
                howToMenuLayout = null;
            }
            UiUtilsKt.hide(howToMenuLayout);
        }
        if (isConnected) {
            ConstraintLayout noNetworkLayout = this.noNetwork;
            if (noNetworkLayout == null) {
                NullChecks.throwUninitialized("noNetwork");
                noNetworkLayout = null;
            }
            UiUtilsKt.hide(noNetworkLayout);

            ConstraintLayout layout = this.loading;
            if (layout == null) {
                NullChecks.throwUninitialized("loading");
                layout = null;
            }
            UiUtilsKt.applyLightBlackStatusBarAndShow(this, layout);

            String str = this.pageType;
            if (str == null) {
                NullChecks.throwUninitialized("data");
                str = null;
            }
            // A new client is installed and the page reloaded; menuPrivacy, hidden by an earlier
            // disconnect, stays hidden until finishPrivacyLoading runs for this load.
            if (NullChecks.areEqual(str, "Privacy")) {
                WebView webView = this.webView;
                if (webView == null) {
                    NullChecks.throwUninitialized("webView");
                    webView = null;
                }
                webView.setWebViewClient(new MenuActivity.MyWebViewClient(this));

                WebView webView2 = this.webView;
                if (webView2 == null) {
                    NullChecks.throwUninitialized("webView");
                    webView2 = null;
                }
                webView2.loadUrl("https://policy-host.example/2021/12/privacy-policy.html");
            } else if (NullChecks.areEqual(str, "HowTo")) {
                ConstraintLayout howToLayout = this.loading;
                if (howToLayout == null) {
                    NullChecks.throwUninitialized("loading");
                    howToLayout = null;
                }
                UiUtilsKt.applyWhiteStatusBarAndHide(this, howToLayout);

                ConstraintLayout howToMenuLayout = this.menuHowTo;
                if (howToMenuLayout == null) {
                    NullChecks.throwUninitialized("menuHowTo");
                    howToMenuLayout = null;
                }
                UiUtilsKt.show(howToMenuLayout);
            } else {
                ConstraintLayout layout2 = this.loading;
                if (layout2 == null) {
                    NullChecks.throwUninitialized("loading");
                    layout2 = null;
                }
                UiUtilsKt.applyWhiteStatusBarAndHide(this, layout2);
            }
        } else if (commonLayout != null) {
            UiUtilsKt.applyWhiteStatusBarAndHide(this, commonLayout);
        } else {
            NullChecks.throwUninitialized("loading");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.connectivityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume through the receiver's companion rather than on the instance
        // registered in onCreate.
        ConnectivityReceiver.Companion.setConnectivityListener(this);
    }

    /**
     * Holds the activity so that a finished page, or a delayed task, can reveal the privacy layout.
     */
    private static final class MyWebViewClient extends WebViewClient {

        private final MenuActivity activity;

        MyWebViewClient(MenuActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView webView, String str) {
            super.onPageFinished(webView, str);
            // The app's own loadUrl does not pass through shouldOverrideUrlLoading
            MenuActivity.finishPrivacyLoading(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            // Each navigation posts its own 1000 ms task on the main looper and none are removed,
            // so a delayed reveal can follow the page-finished reveal for the same navigation.
            NullChecks.checkParameterNotNull(webView, "view");
            NullChecks.checkParameterNotNull(str, "url");
            // Reveal the privacy page a second after navigation starts
            new Handler(Looper.getMainLooper()).postDelayed(() -> MenuActivity.finishPrivacyLoading(activity), 1000L);
            // The URL is loaded explicitly here, and returning false also leaves this navigation
            // to the WebView.
            webView.loadUrl(str);
            return false;
        }
    }
}
