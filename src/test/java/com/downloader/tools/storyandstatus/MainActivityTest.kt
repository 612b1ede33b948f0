/*
 * Tests MainActivity's link handling from paste to download. Image posts load in a WebView, and
 * reels load through the app's Volley queue; both end in a DownloadManager request. The file also
 * holds helpers that this package's other test classes use. idle() advances the main looper,
 * toast() reads the latest toast, and waitFor() polls for results that Volley's worker thread
 * posts back. Tests that read Instagram's JSON first swap in a request queue over a fake network.
 */
package com.downloader.tools.storyandstatus

import android.Manifest
import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import com.android.volley.Network
import com.android.volley.NoConnectionError
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.ExecutorDelivery
import com.android.volley.toolbox.NoCache
import com.downloader.tools.storyandstatus.app.InSaver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ui.helpers.AppPaths
import ui.helpers.AppPrefs
import java.io.File
import java.net.UnknownHostException
import java.time.Duration

/** Instagram's side of the app's Volley queue: answers every request with one body. */
class FakeInstagram(private val body: String) : Network {
    /**
     * Every request the queue sends, in order, so tests can check its URL and tag.
     */
    val requests = mutableListOf<Request<*>>()

    override fun performRequest(request: Request<*>): NetworkResponse {
        requests += request
        // A 200 with the body as bytes, not marked as not-modified, with zero network time and no
        // headers; every request gets the same answer.
        return NetworkResponse(200, body.toByteArray(), false, 0, emptyList())
    }
}

/**
 * Moves the main looper's clock on by millis and runs every task due by then; 0 runs only what is
 * already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** Runs the main looper until the condition holds, for work that other threads hand back to it. */
fun waitFor(condition: () -> Boolean) {
    // Ten seconds of wall time, not looper time, since the awaited work runs on other threads.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        // Sleeping gives the worker thread time, and idle() then runs whatever it posted to the
        // main looper.
        Thread.sleep(10)
        idle()
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView get() = main.findViewById<WebView>(R.id.webView)
    private val videoViewer get() = main.findViewById<VideoView>(R.id.videoViewer)
    private val loading get() = main.findViewById<View>(R.id.loading)
    private val downloads get() = shadowOf(main.getSystemService(DownloadManager::class.java))

    private fun paste(text: String) {
        main.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("link", text))
        main.findViewById<View>(R.id.pasteLink).performClick()
        idle(100)
    }

    private fun <T : Network> instagramServes(network: T): T {
        // One network thread, no cache, and delivery through a Handler on the main looper, so
        // responses reach the activity only when the test idles that looper.
        InSaver.mInstance.requestQueue =
            RequestQueue(NoCache(), network, 1, ExecutorDelivery(Handler(Looper.getMainLooper()))).apply { start() }
        return network
    }

    private fun instagramAnswers(body: String) = instagramServes(FakeInstagram(body))

    private fun download(): DownloadManager.Request {
        main.findViewById<View>(R.id.btnDownload).performClick()
        // The toast comes at once on the click, and the request is the shadow download manager's
        // first.
        assertEquals("Download Started", toast())
        return downloads.getRequest(0)
    }

    private fun assertDownloadCompletes() {
        // A completion broadcast for id 7 leaves the latest toast at Download Started, so a
        // broadcast whose id differs from the request's changes nothing. The test expects the
        // request's id to be 0, which brings Download Completed.
        for ((id, message) in listOf(7L to "Download Started", 0L to "Download Completed")) {
            main.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            idle()
            assertEquals(message, toast())
        }
    }

    @Test
    fun imagePostLoadsFromCdnPageAndDownloads() {
        paste("https://www.instagram.com/p/ABC123/?utm_source=ig_web_copy_link")
        assertEquals("Image found..!!!", toast())
        // The tracking query is dropped, and a media path with size l is added to the post link.
        assertEquals("https://www.instagram.com/p/ABC123/media?size=l", shadowOf(webView).lastLoadedUrl)
        // A finished page on the CDN host counts as the image loaded.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://scontent.cdninstagram.com/v/abc.jpg")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.imgViewer).visibility)
        assertEquals(View.GONE, loading.visibility)

        val request = shadowOf(download())
        assertEquals("https://www.instagram.com/p/ABC123/media?size=l", request.uri.toString())
        val saved = File(request.destination.path!!)
        assertEquals(File(AppPaths.saveDir), saved.parentFile)
        // Twelve digits is the length of currentTimestamp's ddMMyyHHmmss pattern.
        assertTrue(saved.name, saved.name.matches(Regex("insta_\\d{12}\\.jpg")))
        assertDownloadCompletes()
    }

    @Test
    fun pageOutsideTheCdnShowsNoData() {
        paste("instagram.com/p/ABC123/?utm_medium=share_sheet")
        // A link without a scheme gets https in front, and its query is dropped as before.
        assertEquals("https://instagram.com/p/ABC123/media?size=l", shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://www.instagram.com/accounts/login/")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.noDataFound).visibility)
        assertEquals("Private account images can't downloaded \uD83D\uDE1E", toast())
        main.findViewById<View>(R.id.btnDownload).performClick()
        assertEquals(0, downloads.requestCount)
    }

    @Test
    fun reelPlaysTheVideoUrlOfTheAnswerAndDownloadsIt() {
        val instagram = instagramAnswers("""{"graphql":{"shortcode_media":{"video_url":"https://cdn.example/reel.mp4"}}}""")
        paste("https://www.instagram.com/reel/XYZ/?utm_medium=copy_link")
        waitFor { videoViewer.visibility == View.VISIBLE }
        // A reel goes to Volley, not to the WebView: one request, tagged InSaver, with its query
        // replaced by the one shown.
        assertEquals("https://www.instagram.com/reel/XYZ/?__a=1&__d=dis", instagram.requests.single().url)
        assertEquals("InSaver", instagram.requests.single().tag)
        // The video URI is taken from graphql.shortcode_media.video_url in the answer.
        assertEquals("https://cdn.example/reel.mp4", shadowOf(videoViewer).videoURIString)

        val request = shadowOf(download())
        assertEquals("https://cdn.example/reel.mp4", request.uri.toString())
        assertTrue(request.destination.lastPathSegment!!.matches(Regex("tv_\\d{12}\\.mp4")))
        assertDownloadCompletes()
    }

    @Test
    fun answerWithoutVideoUrlOnlyHidesTheLoadingView() {
        instagramAnswers("{}")
        paste("https://www.instagram.com/tv/XYZ/?utm_medium=copy_link")
        // Right after the paste the request is still in flight, so the loading view shows.
        assertEquals(View.VISIBLE, loading.visibility)
        waitFor { loading.visibility == View.GONE }
        assertEquals(View.GONE, videoViewer.visibility)
    }

    @Test
    fun unreachableInstagramHidesTheLoadingViewAndTellsTheUser() {
        // Every request throws a Volley NoConnectionError, so the answer arrives as an error.
        instagramServes(Network { throw NoConnectionError(UnknownHostException("www.instagram.com")) })
        paste("https://www.instagram.com/reel/XYZ/?utm_medium=copy_link")
        waitFor { loading.visibility == View.GONE }
        assertEquals("Something went to wrong with this link, Please try again with another link", toast())
    }

    @Test
    fun textAnswerShowsTheRequestQueueFullDialog() {
        // The body is a JSON string, not an object, and the activity answers it with a toast and a
        // dialog titled with R.string.aeroplane.
        instagramAnswers("\"login required\"")
        paste("https://www.instagram.com/reel/XYZ/?utm_medium=copy_link")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("You're request queue is full,\nPlease try again after 1 hours.", toast())
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.aeroplane),
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
    }

    @Test
    fun mistakenInputsAreToldApart() {
        // An empty input is told apart from a non-Instagram link, and pasting the same text twice
        // is caught before anything loads.
        main.loadData("")
        assertEquals("enter instagram url", toast())
        paste("https://example.com/p/ABC123/")
        assertEquals("enter valid instagram url", toast())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.noDataFound).visibility)
        paste("https://example.com/p/ABC123/")
        assertEquals("link already pasted", toast())
        assertEquals(null, shadowOf(webView).lastLoadedUrl)
        paste("http://www.instagram.com/p/HTTP1/")
        assertEquals("Image found..!!!", toast())
        // A plain http link is accepted and keeps its scheme.
        assertEquals("http://www.instagram.com/p/HTTP1/media?size=l", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun clipboardLinkLoadsWhenTheWindowGainsFocus() {
        main.getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/FOCUS1/?utm_medium=copy_link"))
        // Gaining window focus reads the clipboard as a paste does.
        main.onWindowFocusChanged(true)
        idle(100)
        assertEquals("https://www.instagram.com/p/FOCUS1/media?size=l", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun clearHomeAndFacebookButtons() {
        main.findViewById<EditText>(R.id.instaUrl).setText("https://www.instagram.com/p/ABC123/")
        main.findViewById<View>(R.id.clearUrl).performClick()
        assertEquals("", main.findViewById<EditText>(R.id.instaUrl).text.toString())

        main.findViewById<View>(R.id.btnHome).performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://www.instagram.com/", web.dataString)

        main.findViewById<View>(R.id.btnFacebook).performClick()
        assertEquals("We are working on it.", toast())
    }

    @Test
    fun deniedStoragePermissionIsAskedAgainThenExplained() {
        val first = shadowOf(main).lastRequestedPermission
        // Made during setup; the same code is passed back below.
        assertEquals(1111, first.requestCode)
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        main.onRequestPermissionsResult(1111, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), denied)
        // Each denial is counted in AppPrefs. After 3 s of looper time the permission is asked
        // again, as a new request object.
        assertEquals(1, AppPrefs(main).permissionRequestCount)
        idle(3000)
        assertNotSame(first, shadowOf(main).lastRequestedPermission)

        // With the stored count at 2, the next denial shows the alert dialog instead.
        AppPrefs(main).permissionRequestCount = 2
        main.onRequestPermissionsResult(1111, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), denied)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
