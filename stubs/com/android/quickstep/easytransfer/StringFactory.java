package com.android.quickstep.easytransfer;

import java.nio.charset.Charset;

/**
 * Stands in for ART's hidden libcore class java.lang.StringFactory, which BlurBackupRestoreDataChunk
 * calls by its simple name: javac and the host JVM read java.lang only from the JDK's own module,
 * so the class is given here, in the caller's package, with the one member it calls.
 */
final class StringFactory {
    static String newStringFromBytes(byte[] data, int offset, int byteCount, Charset charset) {
        return new String(data, offset, byteCount, charset);
    }
}
