// Stand-in for the ad service's SDK, which is not rebuilt here: initialization finishes at once,
// and no ad network is behind it.
package adsdk;

import android.content.Context;

import adstatus.InitializationResult;

public final class AdsInitializer {
    public interface OnInitializationCompleteListener {
        void onInitializationComplete(InitializationResult result);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationResult());
    }
}
