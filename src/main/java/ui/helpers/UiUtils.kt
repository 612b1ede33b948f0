/*
 * Small extension helpers that the screens call for dialogs, toasts, status bar colours, view
 * visibility, keyboard and network checks, and for applying a scan's outcome. The status bar
 * helpers change the window only on API 21 and above, but they always change the given root
 * layout's visibility. Fragment helpers check attachment first, since requireContext and getString
 * fail once the fragment is detached.
 */
package ui.helpers

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.downloader.tools.storyandstatus.R
import java.text.SimpleDateFormat
import java.util.Date
import models.MediaItem

/**
 * Day first, then month and two-digit year, then 24-hour time, giving 12 digits with no separators.
 */
@SuppressLint("SimpleDateFormat")
private val timestampFormat = SimpleDateFormat("ddMMyyHHmmss")
/**
 * Uses the device's default time zone and locale, since the shared format sets neither.
 */
fun Activity.currentTimestamp() = timestampFormat.format(Date())

fun Activity.showPermissionDialog() {

    // Not cancelable, so the user must pick a button; Ok opens the system details screen for the
    // package named in the URI.
    val permissionDialog = AlertDialog.Builder(this)
    permissionDialog.setTitle("Permission Required")
    permissionDialog.setMessage("Storage permission are required for save images into external storage..!!!")
    permissionDialog.setCancelable(false)
    permissionDialog.setPositiveButton("Ok", DialogInterface.OnClickListener { di, i ->

        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.downloader.tools.storyandstatus")
            )
        )
        di.cancel()
    })
    permissionDialog.setNegativeButton("Later", DialogInterface.OnClickListener { di, i ->
        di.cancel()
    })

    val alert: AlertDialog = permissionDialog.create()
    alert.show()

    // getButton only returns the buttons once the dialog is created, so the colours are set after
    // show.
    alert.getButton(AlertDialog.BUTTON_POSITIVE)
        .setTextColor(ContextCompat.getColor(this, R.color.black))
    alert.getButton(AlertDialog.BUTTON_NEGATIVE)
        .setTextColor(ContextCompat.getColor(this, R.color.black))

}

fun View.hide() {
    this.visibility = View.GONE
}

fun Activity.hideKeyboard(): Boolean {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses the content view's window token and returns true only when this call actually hid the
    // keyboard.
    return imm.hideSoftInputFromWindow(findViewById<View>(android.R.id.content).windowToken, 0)
}

fun Context.isNetworkConnected(): Boolean {
    val cManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val cInfo = cManager.activeNetworkInfo
    // No active network gives a null info, which counts as offline.
    return cInfo != null && cInfo.isConnected
}

fun Activity.applyWhiteStatusBarAndHide(root: ConstraintLayout) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Clearing translucency lets the drawn background take the colour set below.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = ContextCompat.getColor(this@applyWhiteStatusBarAndHide, R.color.white)
        }
    }
    root.hide()
}

fun Activity.setStatusBarWhite(){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.apply {
            // Unlike applyWhiteStatusBarAndHide, this leaves the translucent flag as it is, so a
            // translucent window keeps its translucent bar.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.WHITE
        }
    }
}

fun View.show() {
    this.visibility = View.VISIBLE
}

fun Activity.applyLightBlackStatusBarAndShow(root: ConstraintLayout) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor =
                ContextCompat.getColor(this@applyLightBlackStatusBarAndShow, R.color.lightBlack)
        }
    }
    root.show()
}

fun Context.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Fragment.showFragmentToast(msg: String){
    // A detached fragment has no context, and requireContext would throw.
    if (isAdded && !isDetached) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Puts a finished scan's items into the list that a shown adapter reads. Called on the main thread,
 * so that no scan thread changes that list while the grid draws it.
 */
fun MutableList<MediaItem>.replaceWith(found: List<MediaItem>, adapter: RecyclerView.Adapter<*>?) {
    clear()
    addAll(found)
    // With a null adapter, only the list changes.
    adapter?.notifyDataSetChanged()
}

/**
 * Called on the main thread when a scan fails: stops the loading views and tells the user, while
 * the fragment is still on its screen.
 */
fun Fragment.showScanFailure(loading: View, refresh: SwipeRefreshLayout) {
    loading.hide()
    refresh.isRefreshing = false
    // Checked here as well, because getString needs the fragment attached and throws otherwise.
    if (isAdded) {
        showFragmentToast(getString(R.string.wrong))
    }
}
