/*
 * Drives the status screen's Images and Videos tabs under Robolectric against folders written into
 * storageRoot, checking listing, refresh, save, share, zoom, play and the error messages. Each
 * test writes files with makeFolder, then builds WAppActivity through open() or its wrappers
 * images() and videos(), which hold until the tab's progress or loading view is GONE before
 * asserting. Tree-based folders are served by the StorageDocuments provider and reach the screen
 * through the static MainActivity.storageRoots, which clear() resets along with the folder tree.
 * Buttons are pressed through click(), which lets the main looper run and returns the intent
 * wrapped in any chooser that was started.
 */
package com.downloader.tools.storyandstatus

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.downloader.tools.storyandstatus.fragments.ImageFragment
import com.downloader.tools.storyandstatus.fragments.VideoFragment
import com.downloader.tools.storyandstatus.utils.ZoomableView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ui.helpers.AppPaths
import ui.helpers.AppPrefs
import java.io.File

/** The Images and Videos tabs of the status screen, over status folders made for each test. */
@RunWith(RobolectricTestRunner::class)
class StatusTabsTest {
    /**
     * Runs in the constructor, before any screen is built, so every activity sees storageRoot as
     * external storage and saveDir beneath it; JUnit makes a new instance for each test, so each
     * test points storage there again.
     */
    init {
        useStorageRoot()
    }

    /**
     * Set only by open(); tab(), click() and assertSavedWithMessage read it, so one of open(),
     * images() or videos() must come first.
     */
    private lateinit var screen: WAppActivity

    @After
    fun clear() {
        // storageRoots is static and outlives the test, so it is reset here together with the
        // files, keeping one test's tree listing out of the next.
        storageRoot.deleteRecursively()
        MainActivity.storageRoots = null
    }

    /**
     * single() fails the test when the fragment manager holds no fragment of type T, or more than
     * one.
     */
    private inline fun <reified T : Fragment> tab(): T = screen.supportFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * setup() takes the activity through create, start and resume; the tab is returned at once,
     * without waiting for its scan.
     */
    private inline fun <reified T : Fragment> open(): T {
        screen = Robolectric.buildActivity(WAppActivity::class.java).setup().get()
        return tab()
    }

    /**
     * The scan counts as shown once progressBar is GONE; the Videos tab's equivalent is
     * loadingView, used by loadedVideos().
     */
    private fun images(): ImageFragment = open<ImageFragment>().also { f -> waitFor { f.progressBar.visibility == View.GONE } }

    /** The Videos tab of the open screen, once its scan has shown. */
    private fun loadedVideos(): VideoFragment = tab<VideoFragment>().also { f -> waitFor { f.loadingView.visibility == View.GONE } }

    /**
     * open() is called here only so that screen is set; the fragment it returns is fetched again
     * by loadedVideos(), which also waits for the scan.
     */
    private fun videos(): VideoFragment {
        open<VideoFragment>()
        return loadedVideos()
    }

    /**
     * idle(100) first lets the list lay out; findViewHolderForAdapterPosition gives null for a row
     * that is not laid out, which the !! turns into a failure.
     */
    private fun RecyclerView.row(position: Int): View {
        idle(100)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The started activity is the chooser, and the share or view intent rides in its EXTRA_INTENT;
     * the result is null when nothing was started, as after a save.
     */
    private fun click(row: View, id: Int): Intent? {
        row.findViewById<View>(id).performClick()
        idle()
        return shadowOf(screen).nextStartedActivity?.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
    }

    /**
     * The copy's text must equal its name because makeFolder writes each file's name as its
     * content.
     */
    private fun assertSavedWithMessage(name: String) {
        assertEquals(name, File(AppPaths.saveDir, name).readText())
        val message = screen.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("Saved to ${AppPaths.saveDir}", message.text.toString())
    }

    /**
     * Builds a two-finger spread at one instant: first finger down at (300, 300), then the second
     * pointer down with fingers at 500 ∓ spread, so x = 300 and 700 for spread 200, then moves at
     * spreads 250, 300, 350 and 400, widening the gap from 400 to 800 px. Pointer index 1 is
     * shifted into the action so ACTION_POINTER_DOWN names the second finger.
     */
    private fun pinch(view: View) {
        val time = SystemClock.uptimeMillis()
        fun fingers(action: Int, spread: Float) = MotionEvent.obtain(time, time, action, 2,
            Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(2) { MotionEvent.PointerCoords().apply { x = 500f + (2 * it - 1) * spread; y = 300f } },
            0, 0, 1f, 1f, 0, 0, 0, 0)
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300f, 300f, 0))
        view.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200f))
        for (spread in 250..400 step 50) view.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, spread.toFloat()))
    }

    @Test
    fun legacyFoldersListOnlyTheirImagesAndVideos() {
        // Names are given out of order and include .nomedia; the images must come back sorted and
        // drawn from both legacy folders, with .nomedia in neither tab.
        makeFolder(AppPaths.legacyStatusDir, "b.jpg", "a.jpg", "v2.mp4", "v1.mp4", ".nomedia")
        makeFolder(AppPaths.legacyStatusDirAlt, "c.jpg")
        val images = images()
        assertEquals(listOf("a.jpg", "b.jpg", "c.jpg"), images.imageAdapter.items.map { it.title })
        assertEquals(View.GONE, images.messageTextView.visibility)
        assertEquals(3, (images.recyclerView.layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanCount)
        val videos = loadedVideos()
        // Compared as a set, so the Videos tab's order is not checked.
        assertEquals(setOf("v1.mp4", "v2.mp4"), videos.adapter.items.map { it.title }.toSet())

        // Pulled to refresh: a new status shows
        File(AppPaths.legacyStatusDir, "d.jpg").writeText("d")
        // The refresh is called directly rather than by a swipe; the list must grow to a, b, c and
        // d.
        ImageFragment.onRefreshAction(images)
        waitFor { images.imageAdapter.items.size == 4 }
    }

    @Test
    fun imageSavesSharesAndZooms() {
        makeFolder(AppPaths.legacyStatusDir, "a.jpg")
        val row = images().recyclerView.row(0)
        click(row, R.id.save)
        assertSavedWithMessage("a.jpg")

        val share = click(row, R.id.share)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared Uri is the status file itself in the legacy folder, not the saved copy.
        assertEquals(Uri.fromFile(File(AppPaths.legacyStatusDir, "a.jpg")), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))

        row.findViewById<View>(R.id.ivThumbnail).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val zoomable = dialog.findViewById<ZoomableView>(R.id.img)
        pinch(zoomable)
        // Doubling the gap between the fingers must scale the view by more than 1.5.
        assertTrue(zoomable.scaleX > 1.5f)
        dialog.findViewById<View>(R.id.close).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun videoSavesSharesAndPlays() {
        makeFolder(AppPaths.legacyStatusDir, "v.mp4")
        val row = videos().recyclerView.row(0)
        click(row, R.id.save)
        assertSavedWithMessage("v.mp4")

        val file = Uri.fromFile(File(AppPaths.legacyStatusDir, "v.mp4"))
        val share = click(row, R.id.share)!!
        assertEquals("video/*", share.type)
        assertEquals(file, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        val play = click(row, R.id.ivThumbnail)!!
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals(file, play.data)
        assertEquals("video/*", play.type)
    }

    @Test
    fun emptyFolderShowsNoFiles() {
        // The folder exists but is empty, as opposed to the next test, where no folder exists at
        // all.
        makeFolder(AppPaths.legacyStatusDir)
        assertEquals("No Files Found", images().messageTextView.text)
        val videos = loadedVideos()
        assertEquals("No Files Found", videos.emptyText.text)
    }

    @Test
    fun missingFolderShowsItCantFindWhatsapp() {
        // No folder is made and the Videos tab is read without waiting, yet its message and the
        // toast must already show.
        val videos = open<VideoFragment>()
        assertEquals("Cant Find Whatsapp Dir", videos.emptyText.text)
        val images = tab<ImageFragment>()
        assertEquals("Cant Find Whatsapp Dir", images.messageTextView.text)
        assertEquals("Cant Find Whatsapp Dir", toast())
    }

    @Test
    fun legacyBusinessFolderAloneIsListed() {
        // Only the alternate legacy folder exists; each tab lists its single file.
        makeFolder(AppPaths.legacyStatusDirAlt, "a.jpg", "v.mp4")
        assertEquals(listOf("a.jpg"), images().imageAdapter.items.map { it.title })
        assertEquals(listOf("v.mp4"), loadedVideos().adapter.items.map { it.title })
    }

    @Test
    fun refreshKeepsTheShownListUntilItsResultIsPosted() {
        makeFolder(AppPaths.legacyStatusDir, "a.jpg", "b.jpg", "v.mp4", "w.mp4")
        val images = images()
        val videos = loadedVideos()
        // The files are deleted after the first listing, and both scans are then started again.
        File(AppPaths.legacyStatusDir, "b.jpg").delete()
        File(AppPaths.legacyStatusDir, "w.mp4").delete()
        ImageFragment.onRefreshAction(images)
        videos.loadVideos()
        Thread.sleep(500) // the scan threads finish, the main looper has not run their results yet
        assertEquals(2, images.imageAdapter.items.size)
        // Both lists still show two items until the main looper runs the posted results, after
        // which each drops to one.
        assertEquals(2, videos.adapter.items.size)
        waitFor { images.imageAdapter.items.size == 1 && videos.adapter.items.size == 1 }
    }

    @Test
    fun statusGoneBeforeItIsReadShowsTheErrorAndLetsTheScreenClose() {
        StorageDocuments.install()
        makeFolder(AppPaths.whatsappStatusDir, "a.jpg", "v.mp4")
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // listFiles queries StorageDocuments with the tree's children URI, so the listing is taken
        // while a.jpg still exists; deleting it next leaves a document that openFile can no longer
        // open.
        MainActivity.storageRoots = DocumentFile.fromTreeUri(context, treeUri(AppPaths.whatsappStatusDir))!!.listFiles()
        File(AppPaths.whatsappStatusDir, "a.jpg").delete()
        images()
        loadedVideos()
        assertEquals(context.getString(R.string.wrong), toast())
        screen.onBackPressed()
        idle(200)
        // The screen must still close on back after that error; idle(200) lets the finish run.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun scanEndingAfterTheTabLeftItsScreenShowsNothing() {
        makeFolder(AppPaths.legacyStatusDir)
        val images = images()
        // The fragment is removed before a new scan starts, and storageRoots is pointed at
        // storageRoot as a plain file; the result must only show as the "No Files Found" toast.
        screen.supportFragmentManager.beginTransaction().remove(images).commitNow()
        MainActivity.storageRoots = arrayOf(DocumentFile.fromFile(storageRoot))
        ImageFragment.scanStatuses(images)
        idle()
        assertEquals("No Files Found", toast())
    }

    @Test
    fun scopedFoldersAreListedFromTheirTrees() {
        StorageDocuments.install()
        // .nomedia is present in the WhatsApp tree but must not be listed.
        makeFolder(AppPaths.whatsappStatusDir, "a.jpg", "v.mp4", ".nomedia")
        makeFolder(AppPaths.whatsappBusinessStatusDir, "c.jpg", "w.mp4")
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        MainActivity.storageRoots = DocumentFile.fromTreeUri(context, treeUri(AppPaths.whatsappStatusDir))!!.listFiles()
        // The business tree is reached through its stored URI, while the WhatsApp tree comes in
        // through storageRoots; both tabs must merge them.
        AppPrefs(context).whatsappBusinessUri = treeUri(AppPaths.whatsappBusinessStatusDir).toString()

        val images = images()
        assertEquals(listOf("a.jpg", "c.jpg"), images.imageAdapter.items.map { it.title })
        // The item's file holds the document's bytes, which makeFolder set to the name.
        assertEquals("c.jpg", images.imageAdapter.items[1].file.readText())
        val videos = loadedVideos()
        assertEquals(listOf("v.mp4", "w.mp4"), videos.adapter.items.map { it.title })
        // A video read from a tree is copied into cacheDir under its document name.
        assertEquals(File(context.cacheDir, "w.mp4"), videos.adapter.items[1].file)
    }
}
