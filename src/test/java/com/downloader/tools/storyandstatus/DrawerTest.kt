/*
 * Drives MainActivity's navigation drawer and the MenuActivity pages it opens. Clicking a drawer
 * item is checked through the intent it starts. Each page is built separately from an intent whose
 * "menu" extra names it. Network state is switched by replacing the connectivity shadow's active
 * network, and each page's reaction is read from view visibility.
 */
package com.downloader.tools.storyandstatus

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Drained here so that click() returns only what the clicked item started.
     */
    init {
        // The storage permission request that MainActivity made at start
        while (shadowOf(main).nextStartedActivity != null) continue
    }

    private val store = "https://play.google.com/store/apps/details?id=com.downloader.tools.storyandstatus"

    /**
     * The 100 ms idle lets posted work run. The result is the next started intent, taken off the
     * shadow's queue, or null when the click started nothing.
     */
    private fun click(id: Int): Intent? {
        main.findViewById<View>(id).performClick()
        idle(100)
        return shadowOf(main).nextStartedActivity
    }

    private val connectivity = main.getSystemService(ConnectivityManager::class.java)
    /**
     * Kept from setup so setOnline(true) can put the same network back. setOnline(false) leaves no
     * active network, which reads as offline.
     */
    private val network = connectivity.activeNetworkInfo

    private fun setOnline(online: Boolean) = shadowOf(connectivity).setActiveNetworkInfo(if (online) network else null)

    private fun menu(page: String) =
        Robolectric.buildActivity(MenuActivity::class.java, Intent(main, MenuActivity::class.java).putExtra("menu", page)).setup().get()

    private fun Activity.visibility(id: Int) = findViewById<View>(id).visibility

    @Test
    fun privacyOpensThePolicyPageAndRevealsItAfterANavigation() {
        val opened = click(R.id.navPrivacy)!!
        assertEquals("Privacy", opened.getStringExtra("menu"))
        // The click also logs an analytics event, found here under the FirebaseAnalytics tag by
        // its begin_checkout name and the page name.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { "begin_checkout" in it.msg && "Privacy" in it.msg })

        val screen = menu("Privacy")
        assertEquals("Privacy Policy", screen.findViewById<TextView>(R.id.heading).text)
        val webView = shadowOf(screen.findViewById<WebView>(R.id.webView))
        assertEquals("https://policy-host.example/2021/12/privacy-policy.html", webView.lastLoadedUrl)
        // The loading view stays up at first. A navigation through shouldOverrideUrlLoading and
        // one second of looper time then swap it for the page.
        assertEquals(View.VISIBLE, screen.visibility(R.id.loading))
        webView.webViewClient.shouldOverrideUrlLoading(screen.findViewById(R.id.webView), "https://policy-host.example/terms")
        idle(1000)
        assertEquals(View.VISIBLE, screen.visibility(R.id.menuPrivacy))
        assertEquals(View.GONE, screen.visibility(R.id.loading))
    }

    @Test
    fun privacyPageIsRevealedWhenItsLoadFinishes() {
        val screen = menu("Privacy")
        val webView = screen.findViewById<WebView>(R.id.webView)
        // The page finishing is enough on its own to show it, with no navigation first.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, screen.visibility(R.id.menuPrivacy))
        assertEquals(View.GONE, screen.visibility(R.id.loading))
    }

    @Test
    fun privacyNeedsAConnection() {
        setOnline(false)
        // Offline, the item starts no screen and shows a toast instead.
        assertEquals(null, click(R.id.navPrivacy))
        assertEquals("Check your internet connection..!!!", toast())
    }

    @Test
    fun howToShowsItsPageAndOtherPagesClose() {
        val screen = menu("HowTo")
        assertEquals("How To Download?", screen.findViewById<TextView>(R.id.heading).text)
        assertEquals(View.VISIBLE, screen.visibility(R.id.menuHowTo))
        assertEquals(View.GONE, screen.visibility(R.id.loading))
        screen.findViewById<View>(R.id.btnHome).performClick()
        assertTrue(screen.isFinishing)
        // The Settings page finishes as soon as it is set up.
        assertTrue(menu("Settings").isFinishing)
        assertEquals("HowTo", click(R.id.navHowTo)!!.getStringExtra("menu"))
    }

    @Test
    fun connectivityChangesSwitchBetweenNoNetworkAndThePage() {
        val screen = menu("Privacy")
        val webView = shadowOf(screen.findViewById<WebView>(R.id.webView))
        webView.webViewClient.shouldOverrideUrlLoading(screen.findViewById(R.id.webView), "https://policy-host.example/terms")
        idle(1000)
        setOnline(false)
        // The page reacts to this broadcast, and idle() lets its receiver run before the checks.
        screen.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertEquals(View.VISIBLE, screen.visibility(R.id.noNetwork))
        assertEquals(View.GONE, screen.visibility(R.id.menuPrivacy))
        assertEquals(View.GONE, screen.visibility(R.id.menuHowTo))

        setOnline(true)
        screen.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertEquals(View.GONE, screen.visibility(R.id.noNetwork))
        // Back online, the no-network view goes, and the policy page is again the WebView's last
        // loaded URL.
        assertEquals("https://policy-host.example/2021/12/privacy-policy.html", webView.lastLoadedUrl)
    }

    @Test
    fun feedbackShareAndRate() {
        val chooser = click(R.id.navFeedback)!!
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("message/rfc822", mail.type)
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())

        val share = click(R.id.navShareApp)!!
        assertEquals("text/plain", share.type)
        assertEquals("Check out the App at: $store", share.getStringExtra(Intent.EXTRA_TEXT))

        // Rating first tries the store app's market scheme for this package.
        assertEquals("market://details?id=com.downloader.tools.storyandstatus", click(R.id.navRateApp)!!.dataString)

        // With only a browser installed: no mail client, and the store's web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // With activity checking on, startActivity fails for any intent that nothing resolves.
        // This ResolveInfo makes a browser the only app that handles the store's web link.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser)
        // No app takes the mail intent now, so no chooser starts and a toast explains why, while
        // rating falls back to the web page.
        assertEquals(null, click(R.id.navFeedback))
        assertEquals("There are no email clients installed.", toast())
        assertEquals(store, click(R.id.navRateApp)!!.dataString)
    }
}
