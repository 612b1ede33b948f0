package ui.helpers

import android.content.Context
import android.os.Environment
import android.widget.RelativeLayout
import com.downloader.tools.storyandstatus.R
import com.google.android.material.snackbar.Snackbar
import models.MediaItem
import java.io.File
import java.io.IOException

/**
 * The status folders of WhatsApp and WhatsApp Business, the old ones and those under Android/media,
 * and the folder that statuses and downloads are saved into.
 */
object AppPaths {
    private val storage = Environment.getExternalStorageDirectory()

    @JvmField
    val legacyStatusDir = File(storage, "WhatsApp/Media/.Statuses")

    @JvmField
    val legacyStatusDirAlt = File(storage, "WhatsApp Business/Media/.Statuses")

    @JvmField
    val whatsappStatusDir = File(storage, "Android/media/com.whatsapp/WhatsApp/Media/.Statuses")

    @JvmField
    val whatsappBusinessStatusDir =
        File(storage, "Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses")

    /**
     * Pictures/StatusDownloader; MainActivity sets it again at start, once the folder exists.
     */
    @JvmField
    var saveDir: String =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "StatusDownloader").path

    /**
     * Copies the status into saveDir under its own name, replacing an earlier copy, and tells the
     * user on the container.
     */
    @JvmStatic
    fun save(item: MediaItem, context: Context, container: RelativeLayout) {
        val message = try {
            item.file.copyTo(File(saveDir, item.title!!), overwrite = true)
            "Saved to $saveDir"
        } catch (e: IOException) {
            context.getString(R.string.wrong)
        }
        Snackbar.make(container, message, Snackbar.LENGTH_SHORT).show()
    }
}
