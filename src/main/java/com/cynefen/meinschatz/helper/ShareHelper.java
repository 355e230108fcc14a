package com.cynefen.meinschatz.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands images to other apps through a share chooser. The files are served by the FileProvider
 * declared in the manifest from the folder named in res/xml/file_paths.xml.
 */
public class ShareHelper {

    private static final String LOG_TAG = "ShareHelper";
    private static final String FILE_PROVIDER_AUTHORITY = "com.cynefen.meinschatz.fileprovider";
    private static final String SHARED_IMAGES_DIR = "shared_images";
    private static final String SHARED_IMAGE_NAME = "screenshot.png";

    private ShareHelper(){
        //NULL - make sure no object is created
    }

    /**
     * Writes the bitmap as a PNG into the cache folder and opens a share chooser for it. Each call
     * overwrites the previous file. A write error is only logged and no chooser opens.
     */
    public static void ShareBitmap(Context context, Bitmap bitmap){

        try{

            File dir = new File(context.getCacheDir(), SHARED_IMAGES_DIR);
            dir.mkdirs();
            File file = new File(dir, SHARED_IMAGE_NAME);

            FileOutputStream out = new FileOutputStream(file);
            try{

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            finally{

                out.close();
            }

            Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The app has no string for a chooser title, so the system's own title shows.
            context.startActivity(Intent.createChooser(shareIntent, null));
        }
        catch(IOException e){

            Log.e(LOG_TAG, "An error occured while trying to share an image: " + e.getMessage());
        }
    }
}
