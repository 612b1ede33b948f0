/*
 * Drives MainActivity's WhatsApp button and WAppActivity's tabs, back, home and permission
 * handling under Robolectric. Each test instance first points storage at storageRoot, then builds
 * MainActivity in a property initializer and empties its started-for-result queue, so later checks
 * see only what the test causes. Depending on which status folders exist and which tree URIs
 * AppPrefs holds, a click on the button toasts, opens the folder picker or starts WAppActivity;
 * opened() and assertPickerOpensAt take those intents off the activity's queues. clear() removes
 * the files and the static storageRoots after each test.
 */
package com.downloader.tools.storyandstatus

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import android.provider.DocumentsContract
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.downloader.tools.storyandstatus.fragments.ImageFragment
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import ui.helpers.AppPaths
import ui.helpers.AppPrefs

@RunWith(RobolectricTestRunner::class)
class WhatsAppTest {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this block must
     * stay above main for the activity to see storageRoot.
     */
    init {
        useStorageRoot()
    }

    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Each call to nextStartedActivityForResult takes one intent off the queue; the loop stops
     * when it returns null.
     */
    init {
        // The storage permission request that MainActivity made at start
        while (shadowOf(main).nextStartedActivityForResult != null) continue
    }

    @After
    fun clear() {
        // storageRoots is static, so it is cleared here with the files so that it cannot leak into
        // the next test.
        storageRoot.deleteRecursively()
        MainActivity.storageRoots = null
    }

    private fun clickWhatsapp() {
        main.findViewById<View>(R.id.btnWhatsapp).performClick()
        idle()
    }

    /**
     * Takes the next started activity off the queue, giving null when nothing was started.
     */
    private fun opened(): String? = shadowOf(main).nextStartedActivity?.component?.className

    /**
     * Requires the picker to be started for result with request code 6 and
     * ACTION_OPEN_DOCUMENT_TREE.
     */
    private fun assertPickerOpensAt(folder: String): Intent {
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(6, picker.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        val initial = picker.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI, android.net.Uri::class.java)
        // In the initial URI the document id is encoded, so ':' appears as %3A and each '/' of the
        // folder path as %2F.
        assertTrue(initial.toString(), initial.toString().endsWith("%3A$folder"))
        return picker.intent
    }

    @Test
    fun noStatusFolderIsNotWorkedOnYet() {
        // No status folder exists in any form: only a toast shows and no screen opens.
        clickWhatsapp()
        assertEquals("We are working on it.", toast())
        assertEquals(null, opened())
    }

    @Test
    fun legacyFolderOpensTheStatusScreen() {
        // The alternate legacy folder alone, even empty, is enough to open the status screen.
        makeFolder(AppPaths.legacyStatusDirAlt)
        clickWhatsapp()
        assertEquals(WAppActivity::class.java.name, opened())
    }

    @Test
    fun scopedFolderIsPickedOnceThenListedFromItsTree() {
        StorageDocuments.install()
        makeFolder(AppPaths.whatsappStatusDir, "a.jpg", "b.mp4")
        clickWhatsapp()
        val picker = assertPickerOpensAt("Android%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses")

        // A pick of another folder is ignored; the status folder is kept with a read grant
        val grant = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        // Picking an unrelated folder leaves the stored URI empty, and the picker stays available
        // for the second result.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().setData(treeUri(storageRoot.resolve("Download"))).addFlags(grant))
        assertEquals("", AppPrefs(main).whatsappUri)
        val tree = treeUri(AppPaths.whatsappStatusDir)
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().setData(tree).addFlags(grant))
        assertEquals(tree.toString(), AppPrefs(main).whatsappUri)
        // The status tree must be stored and its read grant persisted, as the only persisted
        // permission.
        assertEquals(tree, main.contentResolver.persistedUriPermissions.single().uri)
        assertEquals("", AppPrefs(main).whatsappBusinessUri)

        clickWhatsapp()
        assertEquals(WAppActivity::class.java.name, opened())
        // The second click opens the screen with storageRoots holding the tree's children, sorted
        // by StorageDocuments' query.
        assertEquals(listOf("a.jpg", "b.mp4"), MainActivity.storageRoots!!.map { it.name })
    }

    @Test
    fun businessTreeIsAskedForAfterTheWhatsappTree() {
        makeFolder(AppPaths.whatsappStatusDir)
        makeFolder(AppPaths.whatsappBusinessStatusDir)
        // The WhatsApp tree is already stored, so the click must ask for the business folder next.
        AppPrefs(main).whatsappUri = treeUri(AppPaths.whatsappStatusDir).toString()
        clickWhatsapp()
        val picker = assertPickerOpensAt("Android%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp Business%2FMedia%2F.Statuses")

        val tree = treeUri(AppPaths.whatsappBusinessStatusDir)
        // Only the read flag is granted here, with no persistable flag, yet the URI must still be
        // stored.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        assertEquals(tree.toString(), AppPrefs(main).whatsappBusinessUri)
        clickWhatsapp()
        assertEquals(WAppActivity::class.java.name, opened())
    }

    @Test
    fun businessFolderAloneUsesItsOwnTree() {
        StorageDocuments.install()
        makeFolder(AppPaths.whatsappBusinessStatusDir, "c.jpg")
        clickWhatsapp()
        assertPickerOpensAt("Android%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp Business%2FMedia%2F.Statuses")
        // The preference is set directly rather than through a picker result.
        AppPrefs(main).whatsappBusinessUri = treeUri(AppPaths.whatsappBusinessStatusDir).toString()
        clickWhatsapp()
        assertEquals(WAppActivity::class.java.name, opened())
        assertEquals(listOf("c.jpg"), MainActivity.storageRoots!!.map { it.name })

        // A stored tree URI under another authority must make the button toast "Not supported."
        AppPrefs(main).whatsappBusinessUri = "content://nowhere/statuses"
        clickWhatsapp()
        assertEquals("Not supported.", toast())
    }

    @Test
    fun grantedManageStorageOpensTheStatusScreen() {
        // Setting the manage-external-storage op to allowed, then delivering a granted result with
        // request code 1234 directly, must open the status screen.
        shadowOf(main.getSystemService(AppOpsManager::class.java)).setMode(
            "android:manage_external_storage", Process.myUid(), main.packageName, AppOpsManager.MODE_ALLOWED)
        main.onRequestPermissionsResult(1234, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(WAppActivity::class.java.name, opened())
    }

    @Test
    fun statusScreenKeepsTabsAndPagerInStepAndLetsGoOnceLoaded() {
        makeFolder(AppPaths.legacyStatusDir, "a.jpg", "b.mp4")
        // Building the screen must raise the launch count from 1 to 2.
        AppPrefs(main).setLaunchCount(1)
        val screen = Robolectric.buildActivity(WAppActivity::class.java).setup().get()
        assertEquals(2, AppPrefs(main).getLaunchCount())
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(listOf("Images", "Videos", "Saved Files"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(3, pager.adapter!!.count)

        // Tabs and pager must follow each other in both directions: selecting a tab moves the
        // pager, and moving the pager selects the tab.
        tabs.getTabAt(2)!!.select()
        assertEquals(2, pager.currentItem)
        pager.currentItem = 1
        assertEquals(1, tabs.selectedTabPosition)

        // Pulled to refresh: back waits for the images
        val images = screen.supportFragmentManager.fragments.filterIsInstance<ImageFragment>().single()
        val shown = images.imageAdapter
        images.loadImages()
        screen.findViewById<View>(R.id.btnBack).performClick()
        assertEquals("Please wait..!!!", toast())
        // The check is by identity, so it passes only once a new adapter has replaced the one
        // shown before the reload; idle(2500) then lets pending work run before home must finish
        // the screen.
        waitFor { images.imageAdapter != null && images.imageAdapter !== shown }
        idle(2500)
        screen.findViewById<View>(R.id.btnHome).performClick()
        idle(200)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun statusScreenAsksAgainForDeniedStorage() {
        val screen = Robolectric.buildActivity(WAppActivity::class.java).setup().get()
        val first = shadowOf(screen).lastRequestedPermission
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        // The first denial must lead to a new request within idle(3000), and assertNotSame
        // compares by identity.
        screen.onRequestPermissionsResult(1111, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), denied)
        idle(3000)
        assertNotSame(first, shadowOf(screen).lastRequestedPermission)
        // With the request count set to 2, a further denial must show an alert dialog instead.
        AppPrefs(screen).setPermissionRequestCount(2)
        screen.onRequestPermissionsResult(1111, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), denied)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
