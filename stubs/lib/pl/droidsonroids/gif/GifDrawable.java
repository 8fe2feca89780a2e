/*
 * Plain stand-in for pl.droidsonroids.gif.GifDrawable (the served decoder is native code that does
 * not load on the JVM): shows the first frame of the GIF, decoded with BitmapFactory.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, decode(res.openRawResource(id)));
    }

    public GifDrawable(InputStream stream) throws IOException {
        super(Resources.getSystem(), decode(stream));
    }

    private static Bitmap decode(InputStream stream) throws IOException {
        try {
            // BitmapFactory also decodes PNG or JPEG here, while the library's decoder throws on
            // data that is not a GIF.
            Bitmap first = BitmapFactory.decodeStream(stream);
            if (first == null) {
                throw new IOException("not an image");
            }
            return first;
        } finally {
            stream.close();
        }
    }
}
