// Stand-in for an image-saver plugin internal; only unreachable code uses it.
package imagesaver;

import android.net.Uri;

public class ImageSaver {
    public static Uri baseUri;

    public Object save(boolean toAlbum) {
        return null;
    }
}
