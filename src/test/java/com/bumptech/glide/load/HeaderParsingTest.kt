/*
 * Checks how HeaderParserUtils asks a list of image header parsers in turn, over a stream, a
 * buffer and a file descriptor, and what it returns when there is no input or no parser answers.
 * Most lists put Unknowing before DefaultImageHeaderParser. Unknowing answers nothing but consumes
 * part of a stream, so a right answer from the second parser shows that the input went back to its
 * start between parsers.
 */
package com.bumptech.glide.load

import android.os.ParcelFileDescriptor
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FilterInputStream
import java.io.InputStream
import java.nio.ByteBuffer

/** A parser that reads a header's first bytes and knows nothing of them. */
object Unknowing : ImageHeaderParser {
    /**
     * Reads up to 16 bytes before giving up, so any later parser starts 16 bytes in unless the
     * caller puts the stream back.
     */
    override fun getType(input: InputStream) = ImageType.UNKNOWN.also { input.read(ByteArray(16)) }
    override fun getType(buffer: ByteBuffer) = ImageType.UNKNOWN
    override fun getOrientation(input: InputStream, pool: ArrayPool) = -1.also { input.read(ByteArray(16)) }
    override fun getOrientation(buffer: ByteBuffer, pool: ArrayPool) = -1
}

@RunWith(RobolectricTestRunner::class)
class HeaderParsingTest {
    private val pool = LruArrayPool()
    private val parsers = listOf(Unknowing, DefaultImageHeaderParser())

    /** A JPEG whose Exif says orientation 6 (rotate 90°). */
    private val jpeg = byteArrayOf(0xFF, 0xD8, 0xFF, 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 0x2A, 0, 0, 0, 8,
        0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, 0xFF, 0xD9)

    /** The start of a PNG with an alpha channel (colour type 6). */
    private val png = byteArrayOf(0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
        0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0)

    /**
     * Kotlin can't mix Char and Int literals in one byte array, so each element is converted
     * alone: a Char becomes its code, and an Int keeps its low eight bits, so 0xFF becomes -1 and
     * 'A' becomes 65.
     */
    private fun byteArrayOf(vararg bytes: Any) =
        ByteArray(bytes.size) { (bytes[it] as? Char)?.code?.toByte() ?: (bytes[it] as Int).toByte() }

    /** A stream that can't mark, as a network stream. */
    private fun stream(bytes: ByteArray) = object : FilterInputStream(ByteArrayInputStream(bytes)) {
        // Refusing to mark keeps the test from passing on ByteArrayInputStream's own mark and
        // reset, so the rewind between parsers must come from the code under test.
        override fun markSupported() = false
    }

    private fun rewinder(bytes: ByteArray): ParcelFileDescriptorRewinder {
        val file = File.createTempFile("header", ".img").apply { writeBytes(bytes); deleteOnExit() }
        return ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
    }

    @Test
    fun streamIsResetForEachParserAndFirstAnswerWins() {
        // Unknowing reads 16 bytes and returns -1, so 6 comes back only if the second parser still
        // reads from the first byte.
        assertEquals(6, HeaderParserUtils.getOrientation(parsers, stream(jpeg), pool))
        assertEquals(ImageType.PNG_A, HeaderParserUtils.getType(parsers, stream(png), pool))
        assertEquals(ImageType.JPEG, HeaderParserUtils.getType(parsers, ByteArrayInputStream(jpeg), pool))
    }

    @Test
    fun bufferAndDescriptorAreRead() {
        assertEquals(ImageType.PNG_A, HeaderParserUtils.getType(parsers, ByteBuffer.wrap(png)))
        // Robolectric does not move a descriptor back, so only one parser reads it
        assertEquals(6, HeaderParserUtils.getOrientation(listOf(DefaultImageHeaderParser()), rewinder(jpeg), pool))
        assertEquals(ImageType.PNG_A, HeaderParserUtils.getType(listOf(DefaultImageHeaderParser()), rewinder(png), pool))
    }

    @Test
    fun nothingToReadOrNoParserIsUnknown() {
        // A null stream gives the same -1 and UNKNOWN as input that no parser knows.
        assertEquals(-1, HeaderParserUtils.getOrientation(parsers, null as InputStream?, pool))
        assertEquals(ImageType.UNKNOWN, HeaderParserUtils.getType(parsers, null as InputStream?, pool))
        assertEquals(ImageType.UNKNOWN, HeaderParserUtils.getType(parsers, null))
        assertEquals(-1, HeaderParserUtils.getOrientation(emptyList(), stream(jpeg), pool))
        assertEquals(ImageType.UNKNOWN, HeaderParserUtils.getType(listOf(Unknowing), ByteBuffer.wrap(png)))
        assertEquals(-1, HeaderParserUtils.getOrientation(listOf(Unknowing), rewinder(jpeg), pool))
    }
}
