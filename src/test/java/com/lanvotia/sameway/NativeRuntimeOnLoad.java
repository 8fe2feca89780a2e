/*
 * Replaces Robolectric's default native runtime loader: @Supersedes makes Robolectric's injector
 * choose this class over DefaultNativeRuntimeLoader. Loading works as before, with one pixel copy
 * added on the loading call.
 */
package com.lanvotia.sameway;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.util.inject.Supersedes;

/**
 * The host's native runtime loader (META-INF/services): Robolectric's own, which then fills the native runtime's
 * JniConstants class cache on the loading thread, before the app starts any thread of its own.
 * <p>
 * JniConstants (libnativehelper, inside android-all's libandroid_runtime) fills that cache on the first call of any
 * of its accessors, through a JNIEnv it keeps in one global that every caller overwrites. When two threads make the
 * first call together (the app decodes picked and downloaded photos on several threads), the filling thread calls
 * FindClass with the other thread's JNIEnv, gets null and aborts the JVM: "JniConstants: Class not found:
 * java/nio/FloatBuffer". Each sandbox loads its own copy of the library, so this is done on each load.
 */
@Supersedes(DefaultNativeRuntimeLoader.class)
public class NativeRuntimeOnLoad extends DefaultNativeRuntimeLoader {

    @Override
    public synchronized void ensureLoaded() {
        // Read before super.ensureLoaded sets the flag, so only the call that actually loads warms
        // the cache; synchronized stops two callers from both seeing it unset.
        boolean first = !loaded.get();
        super.ensureLoaded();
        // A 1x1 ARGB_8888 bitmap holds 4 bytes, exactly the buffer's capacity, so the copy fits.
        if (first) {
            // a pixel copy into a NIO buffer is the first JniConstants call (a decode from a byte stream makes none)
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        }
    }
}
