// Stand-in for the ad manager over the ad service, which is not rebuilt here: no ad ever loads, and a
// shown interstitial runs its callback at once, as when no ad is ready.
package app.ads

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout

object AdsManager {
    fun loadInterstitialAd(context: Context) {}

    fun showInterstitialAd(activity: Activity, onClosed: () -> Unit) = onClosed()

    fun getNativeAd(): Any? = null

    fun loadNativeAd(context: Context) {}

    fun showNativeAd(activity: Activity, frame: FrameLayout) {}
}
