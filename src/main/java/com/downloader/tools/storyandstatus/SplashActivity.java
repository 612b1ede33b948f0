/*
 * Shows a splash layout with a white status bar, then after 3500 ms opens MainActivity and
 * finishes, forwarding shared plain text when launched by a send intent. A main-thread Handler
 * holds a single navigation Runnable: onResume schedules it, onPause cancels it, and a result for
 * permission request 1234 reschedules it. Leaving the screen before the delay therefore holds off
 * navigation until the next resume. The companion exposes the storage permission list.
 */
package com.downloader.tools.storyandstatus;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import runtime.NullChecks;

public final class SplashActivity extends AppCompatActivity {

    /**
     * getPermissionList returns the shared static array itself, so a caller that changes an
     * element changes it for every caller.
     */
    public static final Companion Companion = new Companion(null);
    public static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static final String[] getStoragePermissions() {
        return storagePermissions;
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String[] getPermissionList() {
            return SplashActivity.getStoragePermissions();
        }
    }

    /**
     * Bound to the main looper so navigation starts activities on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is kept because removeCallbacks matches by identity; posting a new
     * lambda each time would leave earlier posts uncancellable.
     */
    private final Runnable navigation = () -> navigateToMain(this);

    /**
     * Called from onResume and from a non-empty result for request 1234. Each call replaces the
     * pending 3500 ms navigation, and onPause removes it.
     */
    public final void scheduleNavigation() {
        // Keep the splash screen visible briefly before moving on
        handler.removeCallbacks(navigation);
        handler.postDelayed(navigation, 3500L);
    }

    public static final void navigateToMain(final SplashActivity activity) {
        // Example: ACTION_SEND of type "text/plain" with EXTRA_TEXT "hello" gives MainActivity the
        // extra "ACTION_SEND" = "hello"; an "image/png" share opens it with no extra.
        Intent intent = activity.getIntent();
        // Shared plain text is forwarded to MainActivity under "ACTION_SEND". Other shared types,
        // or a share without text, open MainActivity without it.
        if (NullChecks.areEqual(intent == null ? null : intent.getAction(), Intent.ACTION_SEND)) {
            String stringExtra = NullChecks.areEqual(activity.getIntent().getType(), "text/plain")
                    ? activity.getIntent().getStringExtra(Intent.EXTRA_TEXT) : null;
            Intent intent2 = new Intent(activity, MainActivity.class);
            if (stringExtra != null) {
                intent2.putExtra("ACTION_SEND", stringExtra);
            }
            activity.startActivity(intent2);
        } else {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
        // No enter animation and a fade-out exit; finishing keeps the splash off the back stack.
        activity.overridePendingTransition(0, R.anim.fade_out);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        // setStatusBarColor exists from API 21, and it takes effect only with system-bar
        // backgrounds drawn and translucent status cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NullChecks.checkParameterNotNull(permissions, "permissions");
        NullChecks.checkParameterNotNull(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored.
        if (requestCode != 1234) {
            return;
        }
        // Any non-empty result reschedules, whether permissions were granted or denied; an empty
        // result, which Android gives when the request is interrupted, does not.
        if (grantResults.length != 0) {
            scheduleNavigation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleNavigation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending navigation so it cannot fire while the splash is not in the
        // foreground.
        handler.removeCallbacks(navigation);
    }
}
