/*
 * Starts the app the way the system would and follows the splash screen to MainActivity.
 * openFromSplash idles the main looper for 3.5 seconds and checks that the splash finished and
 * started MainActivity. It then builds MainActivity from that same intent, so extras given to the
 * splash reach it.
 */
package com.downloader.tools.storyandstatus

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.downloader.tools.storyandstatus.app.InSaver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app as Android does: from the manifest's launcher, or from a shared text. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private fun openFromSplash(intent: Intent): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    @Test
    fun launcherOpensMainActivityAfterSplash() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is InSaver)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val main = openFromSplash(launch)
        println("Screen reached: ${main.javaClass.simpleName}")
    }

    @Test
    fun sharedTextLandsInTheLinkField() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, " https://www.instagram.com/p/ABC123/ ")
        val main = openFromSplash(share)
        // The shared text had spaces around it, and the field holds it trimmed.
        assertEquals("https://www.instagram.com/p/ABC123/", main.findViewById<EditText>(R.id.instaUrl).text.toString())

        // Launched with extras but no shared link, as from a notification
        val plain = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("notification", 1)).setup().get()
        // With no shared text, the field stays empty.
        assertEquals("", plain.findViewById<EditText>(R.id.instaUrl).text.toString())
    }

    @Test
    fun splashNavigatesOnceAndNotAfterItIsLeft() {
        // Paused and resumed again, the splash still starts MainActivity only once: the first 3.5
        // s bring one start and the next 3.5 s bring none.
        val resumedTwice = Robolectric.buildActivity(SplashActivity::class.java).setup().pause().resume()
        idle(3500)
        assertEquals(MainActivity::class.java.name, shadowOf(resumedTwice.get()).nextStartedActivity.component!!.className)
        idle(3500)
        assertNull(shadowOf(resumedTwice.get()).nextStartedActivity)

        // A splash stopped before its delay ran out starts nothing.
        val left = Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop()
        idle(3500)
        assertNull(shadowOf(left.get()).nextStartedActivity)
    }
}
