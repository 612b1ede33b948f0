/*
 * Asks a list of image header parsers, in list order, for an image's orientation or type and
 * returns the first real answer, treating -1 or UNKNOWN as "this parser found nothing". Each
 * public entry point wraps one source (a rewindable file descriptor, an InputStream or a
 * ByteBuffer) in a small reader callback, and getOrientationInternal or getTypeInternal walks the
 * parsers through it. Stream sources are marked once and reset after every parser so each one
 * starts at the same position; descriptor sources get a fresh buffered stream per parser and are
 * rewound afterwards. An exception from any parser propagates out and ends the search.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

/**
 * Internal utility methods to deal with classes from {@link ImageHeaderParser}.
 */
public final class HeaderParserUtils {

    /**
     * Each parser gets its own buffered stream over the descriptor from rewinder.rewindAndGet(). rewinder.rewindAndGet()
     * is called again after that parser, whether it returned or threw.
     */
    public static int getOrientation(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool pool) throws IOException {
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream recyclableBufferedInputStream = null;
                int orientation;
                try {
                    // The descriptor is obtained through rewindAndGet for each parser, so every
                    // parser reads through its own pool-backed buffer instead of sharing one.
                    recyclableBufferedInputStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), pool);
                    orientation = imageHeaderParser.getOrientation(recyclableBufferedInputStream, pool);
                } catch (Throwable th) {
                    if (recyclableBufferedInputStream != null) {
                        try {
                            recyclableBufferedInputStream.close();
                        } catch (IOException unused) {
                        }
                    }
                    rewinder.rewindAndGet();
                    throw th;
                }
                // Reached only when the parser returned, so the stream was created and is non-null
                // here.
                try {
                    recyclableBufferedInputStream.close();
                } catch (IOException unused) {
                }
                // Rewinding again after the parser leaves the descriptor ready for the next parser
                // or for the caller.
                rewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    /**
     * A null stream returns -1 without consulting any parser.
     */
    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool pool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // Parsers are run one after another from the same start, which needs mark/reset; streams
        // without it are wrapped in a pool-backed buffered stream.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, pool);
        }
        final InputStream markWrap = inputStream;
        // The mark allows 5,242,880 bytes (5 MiB) to be read before reset; under the InputStream
        // contract, a parser that reads further can make reset fail.
        markWrap.mark(5242880);
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(markWrap, pool);
                } finally {
                    markWrap.reset();
                }
            }
        });
    }

    /**
     * Stops at the first parser whose answer is not -1. Example: parsers [A, B] where A gives -1
     * and B gives 6 returns 6; if A gave 6, B would never run. An empty list returns -1.
     */
    public static int getOrientationInternal(List<ImageHeaderParser> list, OrientationReader reader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int readOrientation = reader.getOrientation(list.get(i));
            if (readOrientation != -1) {
                return readOrientation;
            }
        }
        return -1;
    }

    /**
     * Same descriptor handling as the orientation overload; here the pool is used only for the
     * buffered stream, since getType receives just the stream.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool pool) throws IOException {
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream recyclableBufferedInputStream = null;
                ImageHeaderParser.ImageType type;
                try {
                    recyclableBufferedInputStream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), pool);
                    type = imageHeaderParser.getType(recyclableBufferedInputStream);
                } catch (Throwable th) {
                    if (recyclableBufferedInputStream != null) {
                        try {
                            recyclableBufferedInputStream.close();
                        } catch (IOException unused) {
                        }
                    }
                    rewinder.rewindAndGet();
                    throw th;
                }
                try {
                    recyclableBufferedInputStream.close();
                } catch (IOException unused) {
                }
                rewinder.rewindAndGet();
                return type;
            }
        });
    }

    /**
     * A null stream returns UNKNOWN without consulting any parser.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool pool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, pool);
        }
        final InputStream markWrap = inputStream;
        markWrap.mark(5242880);
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markWrap);
                } finally {
                    markWrap.reset();
                }
            }
        });
    }

    /**
     * The same buffer object goes to every parser; unlike the stream overloads, no mark or rewind
     * happens between parsers.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.getType(byteBuffer);
            }
        });
    }

    /**
     * First answer other than UNKNOWN wins, in list order; an empty list returns UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> list, TypeReader reader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType readType = reader.getType(list.get(i));
            if (readType != ImageHeaderParser.ImageType.UNKNOWN) {
                return readType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Per-parser callback for getOrientationInternal, where -1 means this parser found no
     * orientation.
     */
    public interface OrientationReader {
        int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Per-parser callback for getTypeInternal, where UNKNOWN means this parser found no type.
     */
    public interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
