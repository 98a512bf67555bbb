// Stand-in for AndroidX core's FileProvider (Google's Maven repository is unreachable here).
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares files under the cache-path roots of the xml resource that the provider's manifest entry
 * names in its meta-data android.support.FILE_PROVIDER_PATHS. A file's URI is
 * content://authority/root-name/path-under-root; the app it is granted to opens it through openFile.
 */
public class FileProvider extends ContentProvider {
    private static final String PATHS_META_DATA = "android.support.FILE_PROVIDER_PATHS";

    /**
     * Unlike AndroidX, nothing checks that the provider is unexported and grants URI permissions.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file).getPath();
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = root.getValue().getPath() + '/';
            if (path.startsWith(rootPath)) {
                return new Uri.Builder().scheme("content").authority(authority).encodedPath(Uri.encode(root.getKey())
                        + '/' + Uri.encode(path.substring(rootPath.length()), "/")).build();
            }
        }
        throw new IllegalArgumentException(path + " lies under no root of " + authority);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        File root = roots(getContext(), uri.getAuthority()).get(segments.get(0));
        File file = canonical(new File(root, String.join("/", segments.subList(1, segments.size()))));
        if (root == null || !file.getPath().startsWith(root.getPath() + '/')) {
            throw new FileNotFoundException(uri + " is not a shared file");
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // AndroidX returns the display name and size, but this gives null.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // AndroidX maps the extension to a MIME type, but this gives null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // AndroidX throws UnsupportedOperationException for insert and update, but here they do
        // nothing.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // AndroidX deletes the file and returns 1 or 0, but nothing is deleted here.
        return 0;
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Root name to directory, read from the paths xml on each call: under Robolectric the app's
     * directories change from test to test within one process.
     */
    private static Map<String, File> roots(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        Map<String, File> roots = new HashMap<>();
        try (XmlResourceParser in = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                .loadXmlMetaData(pm, PATHS_META_DATA)) {
            for (int type; (type = in.next()) != XmlPullParser.END_DOCUMENT; ) {
                // Only cache-path roots are read, while AndroidX also accepts files-path,
                // external-path and others.
                if (type == XmlPullParser.START_TAG && in.getName().equals("cache-path")) {
                    String path = in.getAttributeValue(null, "path");
                    roots.put(in.getAttributeValue(null, "name"),
                            canonical(new File(context.getCacheDir(), path == null ? "" : path)));
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("the paths of " + authority + " cannot be read", e);
        }
        return roots;
    }
}
