/*
 * Hosts a three-tab screen of images, videos and saved files, and handles the native ad, the
 * storage permission and back navigation around it. onCreate binds the views first, because the
 * tab, pager and click setup read those lateinit fields. The exit flag lives in the companion
 * object, so it is shared by every instance of this activity. A granted delete request comes back
 * through onActivityResult, which then removes the pending item from the saved-files adapter.
 */
package com.downloader.tools.storyandstatus

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.ads.AdsManager
import app.status.ui.MediaPagerAdapter
import databinding.WAppBinding
import com.downloader.tools.storyandstatus.fragments.SavedFilesFragment
import com.google.android.material.tabs.TabLayout
import ui.helpers.AppPrefs
import ui.helpers.showPermissionDialog
import ui.helpers.showToast

class WAppActivity : AppCompatActivity() {

    lateinit var binding: WAppBinding
    /**
     * Set only in onCreate and never cleared, so later re-requests still go through after a
     * denial.
     */
    private var needsPermission : Boolean = false

    lateinit var btnHome : ImageView
    private lateinit var txtTitle : TextView
    private lateinit var btnBack: ImageView

    // TabLayout and ViewPager for images and videos
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var startAnim : View

    companion object {
        // Back navigation is only allowed once this flag has been set
        private var canExit: Boolean = false
        /**
         * This is the only setter for the exit flag shown here, and onDestroy sets it back to
         * false.
         */
        fun updateCanExit(canExit : Boolean) {
            this.canExit = canExit
        }
    }


    /**
     * Request code 1111 is the value that onRequestPermissionsResult checks for.
     */
    private fun requestWritePermission() {
        if (needsPermission) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1111
            )
        }
    }

    /**
     * Both buttons go through onBackPressed, so they are blocked by the same exit flag.
     */
    private fun setupClickListeners() {
        btnBack.setOnClickListener { onBackPressed() }
        btnHome.setOnClickListener { onBackPressed() }
    }

    /**
     * For example, with a stored count of 4 and no ad loaded, the count is reset to 0, a load
     * starts, and 1 is saved. With a stored count of 2, the method just saves 3.
     */
    private fun showAdOnLaunch() {
        var launchCount = AppPrefs(this).getLaunchCount()

        if (AdsManager.getNativeAd() != null)
            AdsManager.showNativeAd(this, binding.adFrame)
        else
        {
            // After more than three launches without a loaded ad, load one and show it once ready
            if (launchCount > 3)
            {
                AppPrefs(this).setLaunchCount(0)
                launchCount = 0
                if (AdsManager.getNativeAd() == null) {
                    AdsManager.loadNativeAd(this)
                }
                // Checks again after three seconds because the load started above completes later.
                // The isFinishing check avoids showing the ad into a closing activity.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (!this@WAppActivity.isFinishing) {
                        if (AdsManager.getNativeAd() != null)
                            AdsManager.showNativeAd(
                                this@WAppActivity,
                                binding.adFrame
                            )
                    }
                }, 3000)
            }
        }
        // The launch counter goes up on every call, whether or not an ad was shown; after a reset
        // it counts from zero.
        launchCount++
        AppPrefs(this).setLaunchCount(launchCount)

    }

    private fun setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText("Images"))
        tabLayout.addTab(tabLayout.newTab().setText("Videos"))
        tabLayout.addTab(tabLayout.newTab().setText("Saved Files"))

        // The tab count of 3 is passed to the adapter, and the order of the tabs added above sets
        // the page positions 0, 1 and 2.
        val adapter =
            MediaPagerAdapter(supportFragmentManager, tabLayout.tabCount)
        viewPager.adapter = adapter
    }

    /**
     * Keeps both directions in sync: swiping moves the tab indicator, and tapping a tab moves the
     * pager.
     */
    private fun setupViewPager() {
        viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(tabLayout)
        )

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    private fun bindViews() {
        btnHome = binding.btnHome
        txtTitle = binding.txtTitle
        btnBack = binding.btnBack
        tabLayout = binding.tabLayout
        viewPager = binding.viewPager
        startAnim = binding.startAnim
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        // Request code 1 is the delete request. mDelPos must still point at the item that was
        // being deleted when the result arrives.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            SavedFilesFragment.savedAdapter.mediaItems.removeAt(SavedFilesFragment.savedAdapter.mDelPos)
            SavedFilesFragment.savedAdapter.notifyDataSetChanged()
        }
        else if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            showToast("We're unable to delete image or video without your permission")
        }
        
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WAppBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // Computed before requestWritePermission runs, because that method does nothing while this
        // flag is false.
        needsPermission =
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != (PackageManager.PERMISSION_GRANTED)

        requestWritePermission()
        bindViews()
        showAdOnLaunch()
        setupTabs()
        setupViewPager()
        setupClickListeners()

    }


    @SuppressLint("SetTextI18n")
    override fun onBackPressed() {
        if (canExit) {
            txtTitle.text = "Whatsapp"
            AdsManager.showInterstitialAd(this) {
                Handler(Looper.getMainLooper()).postDelayed({
                    super.onBackPressed()
                }, 200)
            }
        }
        else {
            showToast("Please wait..!!!")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is static, so it has to be reset here or the next instance would allow exit
        // immediately.
        canExit = false
        try {
            // Deletes the whole app cache directory and ignores any failure.
            this.cacheDir.deleteRecursively()
        } catch (e: Exception) {
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1111) {
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    val request = AppPrefs(this).getPermissionRequestCount()
                    // The stored count allows two re-requests, each three seconds after a denial.
                    // For example, counts 0 and 1 re-request, and count 2 opens the dialog
                    // instead.
                    if (request < 2) {
                        AppPrefs(this).setPermissionRequestCount(request + 1)
                        Toast.makeText(
                            this,
                            "Please allow storage permission,\nit is required for save images into external storage..!!!",
                            Toast.LENGTH_LONG
                        ).show()
                        Handler(Looper.getMainLooper()).postDelayed({
                            requestWritePermission()
                        }, 3000)
                    } else {
                        showPermissionDialog()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // onResume also runs right after onCreate, so an ad that is already loaded is shown here
        // as well.
        if (AdsManager.getNativeAd() != null)
            AdsManager.showNativeAd(this, binding.adFrame)
    }


}
