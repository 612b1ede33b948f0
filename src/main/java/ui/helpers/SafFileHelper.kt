package ui.helpers

import android.content.Context
import android.net.Uri
import java.io.File

object SafFileHelper {
    /**
     * Copies a document's content into the cache folder, under the last part of its name, so that
     * it can be shown and shared as a file. The status screens empty the cache when they close.
     */
    fun getFile(context: Context, uri: Uri): File {
        val file = File(context.cacheDir, uri.lastPathSegment!!.substringAfterLast('/'))
        context.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }
}
