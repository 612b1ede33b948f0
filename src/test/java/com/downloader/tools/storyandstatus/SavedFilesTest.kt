/*
 * Tests WAppActivity's saved-files page: how it lists files from AppPaths.saveDir, shares and
 * deletes them, and shows its empty state. Each test starts from useStorageRoot() and removes
 * storageRoot afterwards. saved() opens the page and waits for its listing. For the system delete
 * confirmation, a test registers MediaStoreDeletes under the media authority.
 */
package com.downloader.tools.storyandstatus

import android.app.Activity
import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.downloader.tools.storyandstatus.fragments.SavedFilesFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.helpers.AppPaths
import java.io.File

/** The system's media store, as far as a delete request goes: the id of a file, and the confirmation to show. */
class MediaStoreDeletes : ContentProvider() {
    override fun onCreate() = true

    /**
     * Answers a lookup by _data with id 42 only when the file at that path exists; any other query
     * gets an empty cursor.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        MatrixCursor(arrayOf("_id")).apply { if (selection == "_data = ?" && File(args!![0]).exists()) addRow(arrayOf(42L)) }

    /**
     * Every call, whatever its method, answers with a PendingIntent for a confirm.delete activity
     * under the result key.
     */
    override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply {
        putParcelable("result", PendingIntent.getActivity(context, 0, Intent("confirm.delete"), PendingIntent.FLAG_IMMUTABLE))
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class SavedFilesTest {
    init {
        useStorageRoot()
    }

    private lateinit var screen: WAppActivity

    @After
    fun clear() {
        storageRoot.deleteRecursively()
    }

    private fun saved(): SavedFilesFragment {
        screen = Robolectric.buildActivity(WAppActivity::class.java).setup().get()
        screen.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        val fragment = screen.supportFragmentManager.fragments.filterIsInstance<SavedFilesFragment>().single()
        // The progress bar hides once the listing is shown, and the extra 100 ms idle runs any
        // work posted after that.
        waitFor { fragment.progressBar.visibility == View.GONE }
        idle(100)
        return fragment
    }

    private fun SavedFilesFragment.click(position: Int, id: Int) {
        recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
        idle(100)
    }

    private fun titles() = SavedFilesFragment.savedAdapter.mediaItems.map { it.title }

    @Test
    fun savedFilesAreListedSharedAndDeleted() {
        val folder = makeFolder(File(AppPaths.saveDir), "b.jpg", "c.mp4", "a.jpg")
        val saved = saved()
        // Files made in the order b, c, a come back sorted by name.
        assertEquals(listOf("a.jpg", "b.jpg", "c.mp4"), titles())

        saved.click(0, R.id.share)
        val share = shadowOf(screen).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/*", share.type)
        assertEquals(Uri.parse("content://com.downloader.tools.storyandstatus/external/Pictures/StatusDownloader/a.jpg"),
            share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))

        // Position 1 is b.jpg, which leaves both the list and the disk at once, with no system
        // dialog.
        saved.click(1, R.id.delete)
        assertEquals(listOf("a.jpg", "c.mp4"), titles())
        assertFalse(File(folder, "b.jpg").exists())
        assertEquals(View.GONE, saved.emptyText.visibility)
        saved.click(1, R.id.delete)
        saved.click(0, R.id.delete)
        assertEquals(emptyList<String>(), folder.list()!!.toList())
        assertEquals(View.VISIBLE, saved.emptyText.visibility)
        assertEquals(View.VISIBLE, saved.lottieView.visibility)

        makeFolder(folder, "d.jpg")
        saved.refreshFiles()
        Thread.sleep(500) // the listing thread finishes, the main looper has not run its result yet
        // The new listing is handed over only on the main looper, so until the looper idles the
        // adapter still shows the old, empty list.
        assertEquals(emptyList<String>(), titles())
        waitFor { titles() == listOf("d.jpg") }
    }

    @Test
    fun fileTheAppMayNotDeleteIsAskedOfTheSystem() {
        Robolectric.buildContentProvider(MediaStoreDeletes::class.java).create("media")
        makeFolder(File(AppPaths.saveDir, "album"), "x.jpg")
        makeFolder(File(AppPaths.saveDir), "a.jpg")
        val saved = saved()
        // Position 1 is the folder album, which holds x.jpg. Deleting it goes through an intent
        // sender request with code 1, and the adapter keeps the position in mDelPos.
        saved.click(1, R.id.delete)
        assertEquals(1, shadowOf(screen).lastIntentSenderRequest.requestCode)
        assertEquals(1, SavedFilesFragment.savedAdapter.mDelPos)

        // Cancelling keeps the item and explains why. RESULT_OK for the same code then removes it.
        shadowOf(screen).callOnActivityResult(1, Activity.RESULT_CANCELED, null)
        assertEquals("We're unable to delete image or video without your permission", toast())
        assertEquals(listOf("a.jpg", "album"), titles())
        shadowOf(screen).callOnActivityResult(1, Activity.RESULT_OK, null)
        assertEquals(listOf("a.jpg"), titles())
    }

    @Test
    fun missingSaveFolderShowsTheEmptyState() {
        val saved = saved()
        // With no save folder at all, the page shows the same empty state as a folder emptied by
        // deletes.
        assertEquals(View.VISIBLE, saved.emptyText.visibility)
        assertEquals(View.VISIBLE, saved.lottieView.visibility)
    }
}
