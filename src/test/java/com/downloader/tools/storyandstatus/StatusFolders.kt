package com.downloader.tools.storyandstatus

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.shadows.ShadowEnvironment
import ui.helpers.AppPaths
import java.io.File

/** The folder that AppPaths' status folders lie under. */
val storageRoot: File = AppPaths.legacyStatusDir.parentFile!!.parentFile!!.parentFile!!

/** Points the phone's external storage, its primary volume and the save folder at storageRoot, as the app saw it first. */
fun useStorageRoot() {
    storageRoot.mkdirs()
    ShadowEnvironment.setExternalStorageDirectory(storageRoot.toPath())
    val volume = StorageVolumeBuilder("primary", storageRoot, "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager::class.java))
        .addStorageVolume(volume.setIsPrimary(true).build())
    // Pictures/StatusDownloader, there as on a phone (Robolectric keeps public folders elsewhere)
    AppPaths.saveDir = File(storageRoot, "Pictures/StatusDownloader").path
}

/** Makes a status folder holding the named files, each with its name as its content. */
fun makeFolder(folder: File, vararg names: String): File {
    folder.mkdirs()
    for (name in names) File(folder, name).writeText(name)
    return folder
}

/** The tree URI that the system's folder picker gives for a folder of external storage. */
fun treeUri(folder: File): Uri = DocumentsContract.buildTreeDocumentUri(
    StorageDocuments.AUTHORITY, "primary:" + folder.relativeTo(storageRoot).path)

/**
 * The phone's external storage documents provider, over the folders made for a test: lists a
 * folder's documents, names them and opens them.
 */
class StorageDocuments : ContentProvider() {
    companion object {
        const val AUTHORITY = "com.android.externalstorage.documents"

        fun install() {
            Robolectric.buildContentProvider(StorageDocuments::class.java).create(AUTHORITY)
        }
    }

    private fun file(documentId: String) = File(storageRoot, documentId.substringAfter(':'))

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): MatrixCursor {
        val id = DocumentsContract.getDocumentId(uri)
        val ids = if (uri.lastPathSegment == "children") file(id).list()!!.sorted().map { "$id/$it" } else listOf(id)
        val cursor = MatrixCursor(projection)
        for (document in ids) {
            cursor.addRow(projection!!.map {
                when (it) {
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID -> document
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME -> file(document).name
                    else -> null
                }
            })
        }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
