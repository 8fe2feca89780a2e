/*
 * Plain stand-in for pl.droidsonroids.gif.GifImageView (the served decoder is native code that does
 * not load on the JVM): an ImageView; a GIF in it shows its first frame.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    /**
     * Only ImageView reads these attributes here, while the library's view loads a GIF src itself.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
