package models

import java.io.File

/**
 * One status or saved file: the file shown, its display name, and where it was found (a path or a
 * document URI).
 */
class MediaItem(val file: File, val title: String?, val path: String) {
    /** WhatsApp keeps a .nomedia marker among the statuses; it is no status. */
    val isExcluded: Boolean
        get() = title == ".nomedia"

    /** A status video. */
    val isValid: Boolean
        get() = !isExcluded && title?.endsWith(".mp4") == true
}
