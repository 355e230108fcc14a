/*
 * Holds app-wide static helpers: a directory for scaled images under the app's data directory, a
 * shared list of observers that receive a menu item id, a device-width lookup and a default
 * starting alpha for images. Callers register and unregister observers through the Add and Remove
 * methods, and UpdateOptionsMenuClickedObserver hands the id to each observer in registration
 * order. The private constructor prevents instances.
 */
package com.cynefen.meinschatz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.cynefen.meinschatz.interfaces.IOptionsMenuItemClickedObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GlobalSettings {

    private static final String LOG_TAG = "GlobalSettings";
    private static final String APP_IMAGE_PATH_SUFFIX = "scaled_images";
    /**
     * Static, so observers stay referenced for the life of the process until they are removed. An
     * ArrayList accepts duplicates, so an observer added twice is notified twice, and remove drops
     * only the first occurrence.
     */
    private static List<IOptionsMenuItemClickedObserver> _lstOptionsMenuItemClickedObserver = new ArrayList<IOptionsMenuItemClickedObserver>();
    public static final float DEFAULT_IMAGE_START_ALPHA = 0.25f;

    private GlobalSettings(){
        //NULL - make sure no object is created
    }

    /**
     * Returns the path whether or not mkdirs succeeded, and returns null only when an exception
     * was caught, so callers must handle null.
     */
    public static String GetAppImageDir(Context context){

        String retPath = null;
        try{

            File path = new File(context.getApplicationInfo().dataDir , APP_IMAGE_PATH_SUFFIX);

            if(!path.exists()){

                path.mkdirs();
            }

            retPath = path.getPath();
        }
        catch(Exception e){

            Log.e(LOG_TAG, "An error occured while trying to get the scaled images directory: " + e.getMessage());
        }

        return retPath;
    }

    public static void UpdateOptionsMenuClickedObserver(int itemId){

        // Observers must not add or remove observers from inside updateObserver, because changing
        // the ArrayList during this for-each loop throws ConcurrentModificationException.
        for(IOptionsMenuItemClickedObserver observer : _lstOptionsMenuItemClickedObserver){

            observer.updateObserver(itemId);
        }
    }

    public static void AddOptionsMenuClickedObserver(IOptionsMenuItemClickedObserver observer){

        _lstOptionsMenuItemClickedObserver.add(observer);
    }

    public static void RemoveOptionsMenuClickedObserver(IOptionsMenuItemClickedObserver observer){

        _lstOptionsMenuItemClickedObserver.remove(observer);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int GetDeviceWidth(Context context){

        int retVal = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        // Display.getSize exists only from API 13, so older devices fall back to the deprecated
        // getWidth. Both return pixels, and the annotations silence lint about the version check
        // and the deprecation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){

            display.getSize(size);
            retVal = size.x;
        }
        else{

            retVal = display.getWidth();
        }

        return retVal;
    }
}
