/*
 * Serves the newest downloaded package file in the cache folder "guncelleme" to other apps through
 * a read-only content provider, and starts the installer on it. sistemKurucusu picks the file with
 * sonApk and builds a content URI whose authority is the package name plus ".guncelleme". It then
 * opens that URI with a read grant, and openFile and query map it back to the file through dosya.
 * Writes are refused: insert returns null, and delete and update return 0.
 */
package com.britetro.mydreamtv.revize;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public final class ApkSaglayici extends ContentProvider {

    private static final String TUR = "application/vnd.android.package-archive";

    static File sonApk(Context c) {
        File klasor = new File(c.getCacheDir(), "guncelleme");
        File sonuc = null;
        // listFiles returns null when the folder is missing or unreadable, and then the result
        // stays null.
        File[] ds = klasor.listFiles();
        if (ds != null) {
            for (File d : ds) {
                // A candidate is a non-empty regular file ending in .apk. The latest lastModified
                // wins, and on a tie the file listed first stays.
                if (d.isFile() && d.getName().endsWith(".apk") && d.length() > 0
                        && (sonuc == null || d.lastModified() > sonuc.lastModified())) {
                    sonuc = d;
                }
            }
        }
        return sonuc;
    }

    static boolean sistemKurucusu(Context c) {
        try {
            File apk = sonApk(c);
            if (apk == null) return false;
            Uri uri = new Uri.Builder()
                    .scheme("content")
                    .authority(c.getPackageName() + ".guncelleme")
                    .appendPath(apk.getName())
                    .build();
            // The read grant lets the receiving app open this URI. NEW_TASK allows the start from
            // a context that is not an activity.
            c.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, TUR)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // Only plain .apk file names inside the update folder are served
    private File dosya(Uri uri) throws FileNotFoundException {
        String ad = uri.getLastPathSegment();
        // The name must be 1 to 80 characters from the allowed set, followed by .apk. The set has
        // no "/", so the name cannot leave the folder, and ".." is refused as well. Example:
        // "app-1.2.apk" passes, "a..apk" does not.
        if (ad == null || !ad.matches("[A-Za-z0-9._-]{1,80}\\.apk") || ad.contains(".."))
            throw new FileNotFoundException();
        File f = new File(new File(getContext().getCacheDir(), "guncelleme"), ad);
        if (!f.isFile()) throw new FileNotFoundException();
        return f;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any mode other than "r", such as "w" or "rw", is refused.
        if (!"r".equals(mode)) throw new FileNotFoundException();
        return ParcelFileDescriptor.open(dosya(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
        MatrixCursor c = new MatrixCursor(new String[]{
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // A URI that fails dosya leaves the cursor with its two columns but no rows, instead of
        // throwing.
        try {
            File f = dosya(uri);
            c.addRow(new Object[]{f.getName(), f.length()});
        } catch (Throwable t) { }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return TUR;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri u, ContentValues v) {
        return null;
    }

    @Override
    public int delete(Uri u, String s, String[] a) {
        return 0;
    }

    @Override
    public int update(Uri u, ContentValues v, String s, String[] a) {
        return 0;
    }
}
