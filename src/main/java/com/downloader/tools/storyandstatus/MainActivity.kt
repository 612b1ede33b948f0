/*
 * Runs the main screen of an Instagram and WhatsApp status saver. A shared, pasted or clipboard
 * link is normalized in loadData. Images are then shown through a WebView page load, and videos
 * and reels through a Volley JSON request that yields a video address. The fields currentUrl,
 * videoUrl, mediaType and pageLoaded carry that state between loadData, the WebView callbacks,
 * fetchMediaFromApi and onDownloadClick, which hands the resolved address to DownloadManager.
 * WhatsApp status access goes through storage checks and a document-tree picker whose granted URI
 * onActivityResult stores in AppPrefs.
 */
package com.downloader.tools.storyandstatus

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.storage.StorageManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.text.HtmlCompat
import androidx.core.view.GravityCompat
import androidx.documentfile.provider.DocumentFile
import androidx.drawerlayout.widget.DrawerLayout
import app.ads.AdsManager
import com.airbnb.lottie.LottieAnimationView
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.downloader.tools.storyandstatus.app.InSaver
import com.downloader.tools.storyandstatus.databinding.ActivityMainBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import ui.helpers.AppPaths
import ui.helpers.AppPrefs
import ui.helpers.applyLightBlackStatusBarAndShow
import ui.helpers.applyWhiteStatusBarAndHide
import ui.helpers.currentTimestamp
import ui.helpers.hide
import ui.helpers.hideKeyboard
import ui.helpers.isNetworkConnected
import ui.helpers.setStatusBarWhite
import ui.helpers.show
import ui.helpers.showPermissionDialog
import ui.helpers.showToast
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class MainActivity : AppCompatActivity() {

    private val TAG = "MainActivity"
    private lateinit var binding: ActivityMainBinding
    private lateinit var btnHome: ImageView
    private lateinit var clearUrl: ImageView
    lateinit var imageViewer: ImageView
    private lateinit var videoViewer: VideoView
    lateinit var imgNav: ImageView

    private lateinit var instaUrl: EditText
    lateinit var txtWhatsapp: TextView
    private lateinit var webView: WebView
    private lateinit var txtPrivacy: TextView
    lateinit var txtHowTo: TextView
    private lateinit var actionBarToggle: ActionBarDrawerToggle
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var pasteLink: ConstraintLayout
    private lateinit var btnDownload: ConstraintLayout
    private lateinit var loadingLayout: ConstraintLayout
    lateinit var noDataView: LottieAnimationView
    private lateinit var btnWhatsapp: ConstraintLayout
    private lateinit var btnFacebook: ConstraintLayout
    private lateinit var navPrivacy: ConstraintLayout
    private lateinit var navFeedback: ConstraintLayout
    private lateinit var navShareApp: ConstraintLayout
    private lateinit var navRateApp: ConstraintLayout
    private lateinit var navHowTo: ConstraintLayout

    /**
     * Id of the most recent DownloadManager enqueue. Each new download overwrites it, and the
     * receiver compares completions against it, so only the last started download raises the
     * completed toast.
     */
    private var downloadId: Long = 0
    /**
     * Playback position in milliseconds. onPause saves it and onResume restores it for VIDEO and
     * REELS.
     */
    private var videoPosition = 0
    private lateinit var clipboardManager: ClipboardManager
    /**
     * Last trimmed clipboard text. It is compared with the URL box so the link already shown there
     * is not loaded again.
     */
    private var clipboardText: String = ""
    /**
     * Link being processed. loadData rewrites it in place into the media address,
     * fetchMediaFromApi rewrites it into the API address, and the image download reads it from
     * here once the page has loaded.
     */
    private var currentUrl = ""
    /**
     * Direct video address parsed from the API response. The video download branch uses it, so it
     * stays empty until a video or reel request succeeds.
     */
    private var videoUrl = ""
    /**
     * Holds "IMAGE", "VIDEO" or "REELS" as set by loadData, or null after clearing. The WebView
     * callbacks, lifecycle methods and download button all branch on it.
     */
    var mediaType: String? = null
    var linkPasted = false
    /**
     * Set by the clear button so the next focus change does not reload the clipboard link just
     * removed; onWindowFocusChanged resets it.
     */
    var clearedUrl = false
    /**
     * True only after the WebView finished on an Instagram CDN page. It gates the image download
     * and is reset after each download tap.
     */
    var pageLoaded = false
    /**
     * Computed once in onCreate from WRITE_EXTERNAL_STORAGE and not updated by later grants.
     * requestStoragePermission asks only while it is true.
     */
    var needsStoragePermission = false
    private var mediaController: MediaController? = null
    private lateinit var analytics: FirebaseAnalytics

    /**
     * One Bundle reused for analytics events. It is cleared before each event so keys from an
     * earlier event are not sent again.
     */
    private val analyticsParams: Bundle = Bundle()

    /**
     * Registered in onResume and unregistered in onPause, so completions that arrive while the
     * activity is paused produce no toast.
     */
    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reads the finished download's id, falling back to -1. Comparing it with the
            // activity's downloadId ignores downloads started elsewhere or replaced by a newer
            // one.
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (this@MainActivity.downloadId == downloadId) {
                showToast("Download Completed")
            }
        }
    }

    companion object {
        /**
         * Children of the granted WhatsApp status tree, filled by onWhatsappClick just before
         * WAppActivity opens. Being in the companion, it is reachable without an instance and
         * outlives this activity.
         */
        var storageRoots: Array<DocumentFile>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated and set as content before bindViews, which reads views from
        // it and through findViewById.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setStatusBarWhite()
        analytics = FirebaseAnalytics.getInstance(this)
        bindViews()
        // Empties the app's cache directory at every creation; any failure is ignored.
        try {
            cacheDir.deleteRecursively()
        } catch (exception: Exception) {
        }
        // The controller is anchored to the video view here. It is attached to the player later,
        // when a video starts in fetchMediaFromApi or shouldOverrideUrlLoading.
        mediaController = MediaController(this)
        mediaController?.setAnchorView(videoViewer)
        mediaController?.setMediaPlayer(videoViewer)
        clipboardManager =
                ContextCompat.getSystemService(this@MainActivity, ClipboardManager::class.java)!!

        // A link shared from another app comes under the key "ACTION_SEND"; launch extras without
        // it load nothing.
        val data = intent.extras?.getString("ACTION_SEND")
        if (data != null) {   // Receiving Intent from other application
            Log.d(TAG, "startActivity MainActivity : $data")
            // The shared link is shown in the box and loaded with fromUser true, so an invalid one
            // gets a toast.
            currentUrl = data.trim()
            instaUrl.setText(currentUrl)
            loadData(this.currentUrl)
        }
        needsStoragePermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
        // Downloads go under Pictures/StatusDownloader on shared storage. The folder is created if
        // missing, and its path is published through AppPaths.saveDir, which onDownloadClick uses
        // for both images and videos.
        val storageDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        val saveDir = File(storageDir, "StatusDownloader")
        if (!saveDir.exists()) {
            saveDir.mkdirs()
        }
        AppPaths.saveDir = saveDir.path
        requestStoragePermission()

        // These run after the shared-link load above. The actual page load is in a runnable posted
        // with postDelayed to the main looper, which cannot run before onCreate returns, so by
        // then setupWebView has installed the client.
        setupToolbar()
        setupWebView()
        setupClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        try {
            // mediaType is nullable, and Kotlin's equals on a null String returns false, so with
            // nothing loaded the restore is skipped. Exceptions from the player are swallowed.
            if (mediaType.equals("VIDEO") || mediaType.equals("REELS")) {
                videoViewer.seekTo(videoPosition)
                videoViewer.resume()
                mediaController?.show()
            }
        } catch (e: Exception) {
        }
        hideKeyboard()
        // Paired with unregisterReceiver in onPause. The two calls must stay balanced, since
        // unregistering a receiver that is not registered throws.
        registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onPause() {
        super.onPause()
        try {
            if (mediaType.equals("VIDEO") || mediaType.equals("REELS")) {
                // The position is saved before pausing so onResume can seek back to it.
                videoPosition = videoViewer.currentPosition
                videoViewer.pause()
            }
        } catch (e: Exception) {
        }
        unregisterReceiver(downloadReceiver)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Log.d(TAG, "fun onWindowFocusChanged: $hasFocus")
        // Auto-loads a clipboard link when the window gains focus. Launches that carry extras are
        // skipped, since a shared link handles those, and so is the event right after the clear
        // button. Reading here matters because Android 10 and later only let the focused app read
        // the clipboard.
        if (hasFocus && intent.extras == null && !clearedUrl) {
            clearedUrl = false
            if (clipboardManager.hasPrimaryClip()) {
                val clipData = clipboardManager.primaryClip
                if (clipData != null) {
                    if (clipData.description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        clipboardText = clipData.getItemAt(0).text.toString()
                    }
                    val pastedItem = clipData.getItemAt(0)
                    clipboardText = pastedItem.coerceToText(this).toString().trim()
                    // After a successful load the box shows the raw link, so refocusing with the
                    // same clipboard content does not reload. fromUser false keeps invalid
                    // clipboard text silent.
                    if (clipboardText != (instaUrl.text.toString())) {
                        currentUrl =
                                clipData.getItemAt(0).coerceToText(this).toString()
                                        .trim()
                        loadData(currentUrl, false)
                    }
                }
            }
        } else {
            // The first focus change after clearing, gain or loss, lands here and resets the flag,
            // so only that one event is skipped.
            clearedUrl = false
        }
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1111 && grantResults.isNotEmpty()
            && grantResults[0] != PackageManager.PERMISSION_GRANTED
        ) {
            // The count persists in AppPrefs and is not reset here. With counts 0 and 1 the
            // request repeats 3000 ms later; on the third denial (count 2), showPermissionDialog
            // runs instead.
            val deniedCount = AppPrefs(this).permissionRequestCount
            // Ask again a couple of times, then point the user to the settings
            if (deniedCount < 2) {
                AppPrefs(this).permissionRequestCount = deniedCount + 1
                Toast.makeText(
                    this,
                    "Please allow storage permission,\nit is required for save images into external storage..!!!",
                    Toast.LENGTH_LONG
                ).show()
                Handler(Looper.getMainLooper()).postDelayed({
                    requestStoragePermission()
                }, 3000)
            } else {
                showPermissionDialog()
            }
        }
        // For request code 1234, a still-missing storage permission clears all of this app's user
        // data and recreates the activity; otherwise the WhatsApp status screen opens.
        if (requestCode == 1234 && grantResults.isNotEmpty()) {
            if (isStoragePermissionMissing()) {
                (getSystemService(ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
                recreate()
            } else {
                Log.d(TAG, "openWhatsappActivity: 5 ")
                openWhatsappActivity()
            }
        }
    }

    fun isStoragePermissionMissing(): Boolean {
        // From R on, only the manage-external-storage app op counts. Below R, every permission in
        // SplashActivity.storagePermissions must be granted; an empty list means nothing is
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return isManageStorageDenied()
        }
        for (permission in SplashActivity.storagePermissions) {
            if (ContextCompat.checkSelfPermission(applicationContext, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Queries the app op by its string name for this app's uid. Any mode other than MODE_ALLOWED
     * counts as denied. isStoragePermissionMissing calls it only on R and later.
     */
    fun isManageStorageDenied(): Boolean {
        return applicationContext.getSystemService(AppOpsManager::class.java)
            .unsafeCheckOpNoThrow(
                "android:manage_external_storage",
                applicationContext.applicationInfo.uid,
                applicationContext.packageName
            ) != AppOpsManager.MODE_ALLOWED
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE with code 1111, whose denial is handled in
     * onRequestPermissionsResult. It does nothing when onCreate found the permission granted.
     */
    fun requestStoragePermission() {
        if (needsStoragePermission) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1111
            )
        }
    }

    private fun setupClickListeners() {
        // Setting even a null listener makes the loading overlay clickable, so taps on it are
        // consumed instead of reaching the buttons beneath.
        loadingLayout.setOnClickListener(null)
        btnHome.setOnClickListener { onHomeClick(it) }
        imgNav.setOnClickListener { onNavClick(it) }
        clearUrl.setOnClickListener { onClearUrlClick(it) }
        pasteLink.setOnClickListener { onPasteLinkClick(it) }
        btnDownload.setOnClickListener { onDownloadClick(it) }
        btnWhatsapp.setOnClickListener { onWhatsappClick(it) }
        btnFacebook.setOnClickListener { onFacebookClick(it) }
        navPrivacy.setOnClickListener { onPrivacyClick(it) }
        navFeedback.setOnClickListener { onFeedbackClick(it) }
        navShareApp.setOnClickListener { onShareAppClick(it) }
        navRateApp.setOnClickListener { onRateAppClick(it) }
        navHowTo.setOnClickListener { onHowToClick(it) }
    }

    private fun onPrivacyClick(it: View?) {

        // Analytics failures are ignored so the menu still opens.
        try {
            analyticsParams.clear()
            analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "Privacy")
            analyticsParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "click")
            analytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, analyticsParams)
        } catch (e: Exception) {
        }

        // The privacy page needs the network. The transition animates txtPrivacy into the view
        // named "heading" in MenuActivity.
        if (isNetworkConnected()) {
            val intent = Intent(this@MainActivity, MenuActivity::class.java)
            intent.putExtra("menu", "Privacy")
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                txtPrivacy,
                "heading"
            )
            startActivity(intent, options.toBundle())
        } else {
            showToast("Check your internet connection..!!!")
        }
    }

    private fun onFeedbackClick(it: View) {
        // The e-mail chooser opens from the ad's completion callback, posted 100 ms later on the
        // main looper.
        AdsManager.showInterstitialAd(this) {
            Handler(Looper.getMainLooper()).postDelayed({
                sendFeedbackEmail()
            }, 100)
        }
    }

    private fun sendFeedbackEmail() {
        // The rfc822 type aims the chooser at e-mail apps. An ActivityNotFoundException from
        // starting it becomes a toast.
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for InSaver")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Provide your opinion here..!!!")
        try {
            startActivity(Intent.createChooser(emailIntent, "Send feedback in mail"))
        } catch (e: ActivityNotFoundException) {
            showToast("There are no email clients installed.")
        }
    }

    private fun onShareAppClick(it: View?) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(
                Intent.EXTRA_TEXT,
                "Check out the App" + " at: " + "https://play.google.com/store/apps/details?id=$packageName"
            )
            type = "text/plain"
        }

        startActivity(sendIntent)
    }

    private fun onRateAppClick(it: View?) {
        // Tries the market: scheme first and falls back to the web listing when nothing handles
        // it.
        try {
            startActivity(createViewIntent("market://details"))
        } catch (e: ActivityNotFoundException) {
            startActivity(createViewIntent("https://play.google.com/store/apps/details"))
        }
    }

    private fun onHowToClick(it: View?) {
        // Unlike the privacy page, this opens without a network check.
        val intent = Intent(this@MainActivity, MenuActivity::class.java)
        intent.putExtra("menu", "HowTo")
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this@MainActivity,
            txtHowTo,
            "heading"
        )
        startActivity(intent, options.toBundle())

    }


    private fun onHomeClick(v: View?) {
        val intent: Intent
        try {
            // A null launch intent is turned into NameNotFoundException so it shares the web
            // fallback. Any other failure opens the store page for the app instead, with
            // FLAG_ACTIVITY_NEW_TASK.
            val instagram = packageManager.getLaunchIntentForPackage("com.instagram.android")

            if (instagram != null) {
                instagram.addCategory(Intent.CATEGORY_LAUNCHER)
                startActivity(instagram)
            } else {
                throw PackageManager.NameNotFoundException()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/"))
            startActivity(intent)
        } catch (e: Exception) {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    private fun onNavClick(it: View?) {
        // Focus is cleared and the keyboard hidden before the drawer opens, so the keyboard does
        // not sit over it.
        instaUrl.clearFocus()
        hideKeyboard()
        drawerLayout.openDrawer(GravityCompat.START)
    }

    private fun onClearUrlClick(it: View) {
        // Resets everything loadData and the viewers rely on. clearedUrl blocks the next focus
        // event from reloading the clipboard link.
        clearedUrl = true
        hideKeyboard()
        instaUrl.text = null
        currentUrl = ""
        mediaType = null
        imageViewer.setImageDrawable(null)
        videoViewer.setVideoURI(null)
        // false hides the no-data animation too, leaving the viewer area empty.
        updateViewerVisibility(false)

        pageLoaded = false
    }

    private fun onPasteLinkClick(it: View?) {
        // currentUrl is emptied first; if the clipboard holds nothing, it stays empty.
        linkPasted = false
        currentUrl = ""
        if (clipboardManager.hasPrimaryClip()) {
            val clipData = clipboardManager.primaryClip
            if (clipData != null) {
                if (clipData.description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    clipboardText = clipData.getItemAt(0).text.toString()
                }
                // coerceToText sets clipboardText for any clip type, turning non-text items into
                // text.
                val pastedItem = clipData.getItemAt(0)
                clipboardText = pastedItem.coerceToText(this).toString().trim()
                // Pasting the link already in the box only shows a toast. A new link is shown,
                // then loaded with fromUser true so invalid text gets a toast.
                if (clipboardText != (instaUrl.text.toString())) {
                    currentUrl = clipboardText
                    instaUrl.setText(currentUrl)
                    hideKeyboard()
                    loadData(currentUrl)
                } else {
                    showToast("link already pasted")
                }
            }
        }
    }

    private fun onDownloadClick(it: View?) {
        // Asks for storage first when onCreate found it missing; the download below does not wait
        // for the answer.
        requestStoragePermission()
        hideKeyboard()
        if (mediaType.equals("IMAGE")) {
            // The image is downloaded only once the WebView reached the CDN page; otherwise the
            // tap reloads the link from the box. Either way pageLoaded is cleared, so the next tap
            // reloads before downloading again.
            if (pageLoaded) {
                try {
                    // Enqueues currentUrl, which loadData left as the rewritten media?size=l
                    // address, into AppPaths.saveDir as insta_ plus a timestamp plus .jpg. The
                    // returned id is what downloadReceiver matches.
                    val manager = applicationContext.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                    val uri = Uri.parse(currentUrl)
                    val request = DownloadManager.Request(uri)
                    val file = File(AppPaths.saveDir, "insta_" + currentTimestamp() + ".jpg")
                    request.setTitle("Downloading instagram image")
                    request.setDescription("From storys and status")
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    request.setDestinationUri(Uri.fromFile(file))
                    downloadId = manager.enqueue(request)
                    showToast("Download Started")
                } catch (exception: Exception) {
                    showToast("something went to wrong..!!!")
                }
            } else {
                currentUrl = instaUrl.text.toString()
                loadData(currentUrl)
            }
            pageLoaded = false
        } else if (mediaType.equals("VIDEO") || mediaType.equals("REELS")) {
            try {
                val manager = applicationContext.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                val uri = Uri.parse(videoUrl)
                val request = DownloadManager.Request(uri)
                val file = File(AppPaths.saveDir, "tv_" + currentTimestamp() + ".mp4")

                request.setTitle("Downloading video")
                request.setDescription("From " + getString(R.string.app_name))
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationUri(Uri.fromFile(file))
                downloadId = manager.enqueue(request)
                showToast("Download Started")
            } catch (exception: Exception) {
                showToast("something went to wrong..!!!")
            }
        }
    }

    private fun onWhatsappClick(it: View?) {
        // On Q and later, a WhatsApp status folder needs a granted tree URI: with none stored the
        // picker opens for "W", otherwise the tree is listed into storageRoots before WAppActivity
        // opens. Legacy folders open WAppActivity directly, business-only devices follow the same
        // tree path, and anything else gets a toast. Any exception, such as a null tree failing
        // the !! check, ends in the "Not supported." toast.
        try {
            val API = Build.VERSION.SDK_INT
            if (AppPaths.whatsappStatusDir.exists() && API >= Build.VERSION_CODES.Q) {
                if (AppPrefs(this).whatsappUri == "") {
                    openWhatsappFolder("W")
                } else {
                    val fullUri = AppPrefs(this).whatsappUri!!.toUri()
                    val root = DocumentFile.fromTreeUri(this, fullUri)
                    storageRoots = root!!.listFiles()
                    // With both apps present, the business tree must also be granted before
                    // WAppActivity opens; storageRoots still holds the WhatsApp tree's files at
                    // this point.
                    if (AppPaths.whatsappBusinessStatusDir.exists()
                        && API >= Build.VERSION_CODES.Q
                    ) {
                        if (AppPrefs(this).whatsappBusinessUri == "") {
                            openWhatsappFolder("W4B")
                        } else {
                            openWhatsappActivity()
                        }
                    } else {
                        Log.d(TAG, "openWhatsappActivity: 2 ")
                        openWhatsappActivity()
                    }
                }
            } else if (AppPaths.legacyStatusDir.exists()
                || AppPaths.legacyStatusDirAlt.exists()
            ) {
                // Legacy status folders need no tree URI, so storageRoots keeps whatever an
                // earlier branch stored.
                Log.d(TAG, "openWhatsappActivity: 3 ")
                openWhatsappActivity()
            } else if (AppPaths.whatsappBusinessStatusDir.exists()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ) {
                if (AppPrefs(this).whatsappBusinessUri == "") {
                    openWhatsappFolder("W4B")
                } else {
                    val fullUri = Uri.parse(AppPrefs(this).whatsappBusinessUri)
                    val root = DocumentFile.fromTreeUri(this, fullUri)
                    storageRoots = root!!.listFiles()
                    Log.d(TAG, "openWhatsappActivity: 4 ")
                    openWhatsappActivity()
                }
            } else {
                showToast("We are working on it.")
            }
        } catch (exception: Exception) {
            showToast("Not supported.")
            exception.printStackTrace()
            Log.e(TAG, "initActions: error e " + Unit)
        }
    }

    private fun onFacebookClick(it: View?) {
        showToast("We are working on it.")
    }

    private fun setupWebView() {
        webView.webViewClient = object : WebViewClient() {
            // The isFinishing check keeps callbacks that arrive after the activity ends from
            // touching views. The final URL decides between showing the image and the
            // private-account toast, and it sets pageLoaded for onDownloadClick.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (!isFinishing) {
                    // Only pages served from Instagram's CDN hold the media itself
                    if (!url!!.contains("instagram.fstv") && !url.contains("cdninstagram")) {
                        updateViewerVisibility()
                        applyWhiteStatusBarAndHide(loadingLayout)
                        pageLoaded = false
                        showToast("Private account images can't downloaded \uD83D\uDE1E")
                    } else {
                        noDataView.hide()
                        imageViewer.show()
                        applyWhiteStatusBarAndHide(loadingLayout)
                        pageLoaded = true
                    }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            // Runs when the page navigates elsewhere. It draws webView.url into Glide for IMAGE or
            // into the VideoView for VIDEO, and REELS are not handled here. Returning false lets
            // the WebView follow the navigation itself, so onPageFinished later sees the final
            // URL.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (!isFinishing) {
                    if (mediaType.equals("IMAGE")) {
                        Glide.with(this@MainActivity).load(webView.url).into(imageViewer)
                    } else if (mediaType.equals("VIDEO")) {
                        videoViewer.show()
                        val uri = Uri.parse(webView.url)
                        videoViewer.setMediaController(mediaController)
                        videoViewer.setVideoURI(uri)
                        videoViewer.start()
                    }
                }
                Log.d(TAG, "shouldOverrideUrlLoading: ${webView.url}")
                return false
            }
        }
    }

    fun loadData(userUrl: String, fromUser: Boolean = true) {
        Log.d(TAG, "loadData: Fun Called fromUser: $fromUser userUrl: $userUrl ")
        var segments: List<String>
        if (currentUrl.length != 0) {
            if (currentUrl.contains("instagram.com")) {
                if (currentUrl.startsWith("https") || currentUrl.startsWith("http")) {
                    if (currentUrl.startsWith("instagram.com")) {
                        this.currentUrl = "https://www.$currentUrl"
                    }
                } else {
                    this.currentUrl = "https://$currentUrl"
                }
                // Rewrite the post link so that it points at the post's full size media
                var segmentCount: Int
                currentUrl = if (currentUrl.contains("?utm_medium=copy_link")) {
                    currentUrl.replace("?utm_medium=copy_link", "media?size=l")
                } else if (currentUrl.contains("?utm_medium=share_sheet")) {
                    currentUrl.replace("?utm_medium=share_sheet", "media?size=l")
                } else {
                    if (currentUrl.contains("?utm_source=ig_web_copy_link")) {
                        currentUrl.replace("?utm_source=ig_web_copy_link", "media?size=l")
                    } else {
                        var mediaUrl = ""
                        if (currentUrl.contains("instagram.com/")) {
                            segments = currentUrl.split("/")
                            currentUrl = ""
                            segmentCount = 0
                            for (segment in segments) {
                                Log.d(TAG, "loadData: tokens $segment")
                                if (segmentCount <= 4) {
                                    currentUrl = "$currentUrl$segment/"
                                    segmentCount++
                                }
                            }
                            mediaUrl = "${currentUrl}media?size=l"
                        } else {
                            if (fromUser) {
                                updateViewerVisibility()
                                showToast("enter valid instagram url")
                            }
                            return
                        }
                        mediaUrl
                    }
                }
                // The path sets mediaType: /p/ is IMAGE, /tv/ is VIDEO and /reel/ is REELS. If
                // none of these match and there is no /p/ either, mediaType keeps its value from
                // the previous load.
                if (currentUrl.contains("instagram.com/p/")) {
                    mediaType = "IMAGE"
                } else if (currentUrl.contains("instagram.com/tv/")) {
                    mediaType = "VIDEO"
                } else if (currentUrl.contains("instagram.com/reel/")) {
                    mediaType = "REELS"
                } else {
                    // A /p/ that does not follow instagram.com directly loses the text from the
                    // first slash at or after index 22 up to the first slash at or after index 26,
                    // and the link is then treated as IMAGE.
                    if (currentUrl.contains("/p/")) {
                        val start: Int = currentUrl.indexOf('/', 22)
                        val end: Int = currentUrl.indexOf('/', 26)
                        currentUrl = currentUrl.removeRange(start, end)
                        mediaType = "IMAGE"
                        Log.d(TAG, "loadData: / start $start end $end $currentUrl")
                    }
                }
                Log.d(TAG, "receivingDataFromIntent: type $mediaType")
                // The box shows the link as given, not the rewritten one; the clipboard and paste
                // comparisons check against this text.
                instaUrl.setText(userUrl)
                updateViewerVisibility(false)
                // The load runs from the interstitial ad's callback, posted 100 ms later on the
                // main looper. The loading overlay appears, images go to the WebView, and videos
                // and reels go to fetchMediaFromApi. onPageFinished or the Volley callbacks hide
                // the overlay again.
                AdsManager.showInterstitialAd(this) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        applyLightBlackStatusBarAndShow(loadingLayout)
                        Log.d(TAG, "Current URL Is Load Data: $currentUrl")
                        if (mediaType.equals("IMAGE")) {
                            showToast("Image found..!!!")
                            webView.loadUrl(currentUrl)
                        } else if (mediaType.equals("REELS") || mediaType.equals("VIDEO")) {
                            fetchMediaFromApi()
                        }
                    }, 100)
                }
                return
            } else {
                if (fromUser) {
                    updateViewerVisibility()
                    showToast("enter valid instagram url")
                }
                return
            }
        } else {
            if (fromUser) {
                showToast("enter instagram url")
            }
            return
        }
    }

    private fun fetchMediaFromApi() {
        currentUrl = currentUrl.replace("media?size=l", "")
        if (currentUrl.contains("instagram.com")) {
            val tokens = currentUrl.split("/")
            var segmentCount = 0
            currentUrl = ""
            for (token in tokens) {
                Log.d(TAG, "loadData: tokens $token")
                if (segmentCount <= 4) {
                    currentUrl = "$currentUrl$token/"
                    segmentCount++
                }
            }
            currentUrl = "$currentUrl?__a=1&__d=dis"
        }
        Log.d(TAG, "Current URL Is Load Data From API: $currentUrl")
        // Volley delivers both callbacks on the main thread, which is why they touch views
        // directly.
        val jsonObjectRequest = JsonObjectRequest(
            Request.Method.GET, currentUrl, null,
            { response: JSONObject ->
                try {
                    showToast("Video found..!!!")
                    Log.d(
                        TAG,
                        "initActions: responce " + response.getJSONObject("graphql")
                            .getJSONObject("shortcode_media").getString("video_url")
                    )
                    // The video address is read at graphql, then shortcode_media, then video_url.
                    // A missing key throws JSONException, and that catch only hides the overlay,
                    // leaving videoUrl at its previous value.
                    videoUrl =
                            response.getJSONObject("graphql").getJSONObject("shortcode_media")
                                .getString("video_url")
                    val uri = Uri.parse(videoUrl)
                    videoViewer.setMediaController(mediaController)
                    // The overlay is hidden only once the player is prepared, so it stays up while
                    // the video buffers.
                    videoViewer.setOnPreparedListener(MediaPlayer.OnPreparedListener {
                        applyWhiteStatusBarAndHide(loadingLayout)
                    }
                    )
                    videoViewer.setVideoURI(uri)
                    videoViewer.start()
                    videoViewer.show()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    applyWhiteStatusBarAndHide(loadingLayout)
                    Log.d(TAG, "loadDataFromAPI: error: " + e.message)
                }
            },
            { error: VolleyError ->
                try {
                    // Only an error whose message holds both fragments shows the queue-full toast
                    // and dialog. Other errors, and a null message that throws on "!!", hide the
                    // loading layout and show the generic toast.
                    if (error.message!!.contains("org.json.JSONException")
                        && error.message!!.contains("java.lang.String")
                    ) {
                        applyWhiteStatusBarAndHide(loadingLayout)
                        showToast("You're request queue is full,\nPlease try again after 1 hours.")
                        showRequestQueueFullDialog()
                    } else {
                        applyWhiteStatusBarAndHide(loadingLayout)
                        showToast(
                            "Something went to wrong with this link, Please try again with another link"
                        )
                    }
                } catch (e: JSONException) {
                    applyWhiteStatusBarAndHide(loadingLayout)
                    showToast(
                        "Something went to wrong with this link, Please try again with another link"
                    )
                } catch (ex: Exception) {
                    applyWhiteStatusBarAndHide(loadingLayout)
                    showToast(
                        "Something went to wrong with this link, Please try again with another link"
                    )
                }
            }
        )
        // The request goes through the app-wide queue held by InSaver.Companion.getInstance().
        InSaver.mInstance.addToRequestQueue(jsonObjectRequest)
    }

    @SuppressLint("NewApi")
    fun openWhatsappFolder(type: String) {
        var extStorageFolderPath = ""
        var extStorage2 = ""

        if (type == "W") {
            extStorageFolderPath = Environment.getExternalStorageDirectory()
                .toString() + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses"
            // The same relative path with its slashes percent-encoded, in the form used after the
            // colon of a document ID.
            extStorage2 = "Android%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses"
        } else {
            extStorageFolderPath = Environment.getExternalStorageDirectory()
                .toString() + "/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses"
            extStorage2 = "Android%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp Business%2FMedia%2F.Statuses"
        }

        val f = File(extStorageFolderPath)


        if (f.exists()) {
            val sm = getSystemService(STORAGE_SERVICE) as StorageManager


            val intent = sm.primaryStorageVolume
                .createOpenDocumentTreeIntent()


            var uri = intent.getParcelableExtra<Parcelable>("android.provider.extra.INITIAL_URI") as Uri?


            var scheme = uri.toString()
            Log.d(TAG, "INITIAL_URI scheme: $scheme")

            // Modify scheme here to point to a different directory.
            scheme = scheme.replace("/root/", "/document/")
            // The root form of the initial URI becomes a document URI, and %3A (an encoded colon)
            // plus the encoded path is appended. For example, a value ending in /root/primary
            // becomes /document/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2F..., so the picker
            // opens inside the status folder.
            scheme += "%3A$extStorage2"

            uri = Uri.parse(scheme)

            intent.putExtra("android.provider.extra.INITIAL_URI", uri)

            Log.d(TAG, "uri: $uri")
            try {
                startActivityForResult(intent, 6)
            } catch (e: Exception) {
            }
        }
    }

    fun openWhatsappActivity() {
        // Opens WAppActivity with a shared element transition from txtWhatsapp named "title".
        val intent = Intent(this, WAppActivity::class.java)
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this,
            txtWhatsapp,
            "title"
        )
        startActivity(intent, options.toBundle())
    }

    private fun createViewIntent(url: String): Intent {
        val uriString = String.format("%s?id=%s", url, packageName)
        val uri = Uri.parse(uriString)
        var intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        )
        return intent
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The toggle ties the toolbar's navigation icon to the drawer, and syncState draws the
        // icon for the current drawer state.
        actionBarToggle = ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.open,
                R.string.close
        )
        drawerLayout.addDrawerListener(actionBarToggle)
        actionBarToggle.syncState()
    }

    fun updateViewerVisibility(visible: Boolean = true) {
        // Hides the image, video and no-data views, then shows only the no-data animation when
        // visible is true. false leaves all three hidden, as loadData does before a load.
        imageViewer.hide()
        videoViewer.hide()
        noDataView.hide()
        if (visible) {
            noDataView.show()
        }
    }

    private fun bindViews() {
        // Must run before any other method touches the lateinit views. The drawer items and the
        // loading overlay are looked up with findViewById rather than through the binding.
        findViewById<TextView>(R.id.version).text = "1.0.9"
        btnHome = binding.btnHome
        clearUrl = binding.clearUrl
        imageViewer = binding.imgViewer
        videoViewer = binding.videoViewer
        imgNav = binding.imgNav
        instaUrl = binding.instaUrl
        txtWhatsapp = binding.txtWhatsapp
        webView = binding.webView
        val navigationView = binding.navmenu
        drawerLayout = binding.drawer
        pasteLink = binding.pasteLink
        btnDownload = binding.btnDownload
        btnWhatsapp = binding.btnWhatsapp
        btnFacebook = binding.btnFacebook
        noDataView = binding.noDataFound
        loadingLayout = findViewById(R.id.loading)
        navPrivacy = findViewById(R.id.navPrivacy)
        navFeedback = findViewById(R.id.navFeedback)
        navShareApp = findViewById(R.id.navShareApp)
        navRateApp = findViewById(R.id.navRateApp)
        navHowTo = findViewById(R.id.navHowTo)
        txtPrivacy = findViewById(R.id.txtPrivacy)
        txtHowTo = findViewById(R.id.txtHowTo)
    }

    private fun showRequestQueueFullDialog() {
        // Shown when the API error message holds both JSON fragments. The dialog cannot be
        // dismissed by back or outside taps; CANCEL only dismisses it and OK opens wireless
        // settings.
        val builder = MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogRoundedStyle)
        builder.setMessage("All request is full. \uD83D\uDE1E")
                .setTitle(this.resources.getString(R.string.aeroplane))
                .setCancelable(false)
                .setNegativeButton(HtmlCompat.fromHtml("<font color='black'>CANCEL</font>", HtmlCompat.FROM_HTML_MODE_LEGACY))
                { dialog: DialogInterface, which: Int -> dismissDialog(dialog, which) }
                .setIcon(R.drawable.ic_airplanemode)
                .setPositiveButton(HtmlCompat.fromHtml("<font color='black'>OK</font>", HtmlCompat.FROM_HTML_MODE_LEGACY)) { dialog: DialogInterface, which: Int -> openWirelessSettings(dialog, which) }
                .show()
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun openWirelessSettings(dialog: DialogInterface, which: Int) {
        startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
    }

    /**
     * Handles the folder picker result from openWhatsappFolder (code 6). Only trees whose path
     * ends in .Statuses are kept. The read grant is made persistable so the URI still works after
     * a restart, then it is stored as the WhatsApp or WhatsApp Business tree depending on the path
     * text.
     */
    @Suppress("DEPRECATION")
    @SuppressLint("WrongConstant")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        resultData: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, resultData)
        Log.d(TAG, "onActivityResult: requestCode $requestCode")
        if (resultCode == Activity.RESULT_OK && requestCode == 6 && resultData != null) {
            val uri = resultData.data
            val path: String? = uri!!.path
            if (path!!.endsWith(".Statuses")) {
                Log.d(TAG, "onActivityResult: ${uri.path}")
                var takeFlags = resultData.flags
                // Only the read bit of the result flags is kept before the persistable grant is
                // taken.
                takeFlags = takeFlags and Intent.FLAG_GRANT_READ_URI_PERMISSION

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    contentResolver.takePersistableUriPermission(uri, takeFlags)
                }

                // A path without w4b is stored as WhatsApp, and one containing Business as
                // WhatsApp Business; each is stored only when the matching status folder exists.
                if (AppPaths.whatsappStatusDir.exists() && !uri.path!!.contains("w4b")) {
                    Log.d(TAG, "onActivityResult: Whatsapp")
                    AppPrefs(this).whatsappUri = uri.toString()
                }

                if (AppPaths.whatsappBusinessStatusDir.exists() && uri.path!!.contains("Business")) {
                    Log.d(TAG, "onActivityResult: Whatsapp w4B")
                    AppPrefs(this).whatsappBusinessUri = uri.toString()
                }
            }
        }
    }
}
