/*
 * Replacement of the bare-package photoview.PhotoViewAttacher (not served under this name): the
 * served uk.co.senab.photoview.PhotoViewAttacher, under the name the app imports.
 */
package photoview;

import android.widget.ImageView;

public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
