/*
 * Writes JPEG bytes to a new file under the public DCIM/zCastle folder. It then broadcasts a
 * media-scanner intent so the image shows up in gallery apps.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    protected final static String LOG_TAG = "c.a.a.i.a";

    public static void saveImage(Context context, byte[] data, String filePrefix) throws IOException {
        // write it to the file system
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + "/zCastle/");
        // A failed mkdirs is only logged; createTempFile below then throws IOException because the
        // folder does not exist.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(LOG_TAG, "Unable to create image dir: " + folder.getName());
        }

        // createTempFile inserts a unique number between the prefix and ".jpeg", so each save gets
        // a new file; the prefix must be at least three characters long.
        File imageFile = File.createTempFile(filePrefix, ".jpeg", folder);
        try (FileOutputStream output = new FileOutputStream(imageFile)) {
            output.write(data);
        }
        // call the media scanner on the new image so it will be in the gallery
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        intent.setData(contentUri);
        context.sendBroadcast(intent);
    }

}
