package com.cynefen.meinschatz.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.cynefen.meinschatz.GlobalSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Scales, recolours and crops bitmaps, and keeps the app's background and memory images as files
 * in GlobalSettings.GetAppImageDir, one file per ImageType for each image name.
 */
public class ImageHelper {

    private static final String LOG_TAG = "ImageHelper";
    private static final int THUMBNAIL_SIZE = 250;
    private static final int JPEG_QUALITY = 90;

    /**
     * HORIZONTAL_IMAGE and VERTICAL_IMAGE are the backgrounds of an overview page in landscape and
     * portrait; THUMBNAIL_IMAGE is the small preview shown in lists and settings.
     */
    public enum ImageType {
        HORIZONTAL_IMAGE,
        VERTICAL_IMAGE,
        THUMBNAIL_IMAGE
    }

    private ImageHelper(){
        //NULL - make sure no object is created
    }

    /**
     * Returns a new bitmap of the same size in which every opaque pixel of src takes the color,
     * keeping its alpha.
     */
    public static Bitmap tintBitmap(Bitmap src, int color){

        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);

        return result;
    }

    /**
     * Reads the image behind the uri and scales it down so its longer side is at most the
     * device's longer side.
     */
    public static Bitmap ScaleImage(Context context, Uri uri) throws IOException{

        int maxSide = GetDeviceLongSide(context);

        // The stream is read once; the compressed bytes are decoded twice, first for the size only.
        InputStream input = context.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try{

            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1){

                bytes.write(buffer, 0, count);
            }
        }
        finally{

            input.close();
        }
        byte[] data = bytes.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // Decoding at a power-of-two subsample keeps memory low; the result stays at least as
        // large as maxSide and is scaled exactly below.
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSide){

            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        return FitIntoBox(bitmap, maxSide, maxSide);
    }

    /**
     * Returns a copy of the bitmap whose longer side is size pixels, keeping the aspect ratio.
     */
    public static Bitmap GetScaledImageFromBitmap(Bitmap bitmap, Context context, int size){

        return Scale(bitmap, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
    }

    /**
     * Returns a copy of the bitmap with its corners rounded by the radius in pixels.
     */
    public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap, int radius){

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Returns the largest centred circle of the bitmap on a square, transparent bitmap.
     */
    public static Bitmap GetCircledBitmap(Bitmap bitmap){

        int diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (diameter - bitmap.getWidth()) / 2f, (diameter - bitmap.getHeight()) / 2f, paint);

        return output;
    }

    /**
     * Writes one file per ImageType for the name: the landscape and portrait backgrounds fitted
     * into the screen in that orientation and the thumbnail. Nothing is written for a null bitmap
     * (no image was picked). A write error is only logged.
     */
    public static void SaveScaledImagesToAppFolder(Bitmap bitmap, String name, Context context){

        if (bitmap == null){

            return;
        }

        int longSide = GetDeviceLongSide(context);
        int shortSide = GetDeviceShortSide(context);

        SaveImage(FitIntoBox(bitmap, longSide, shortSide), name, ImageType.HORIZONTAL_IMAGE, context);
        SaveImage(FitIntoBox(bitmap, shortSide, longSide), name, ImageType.VERTICAL_IMAGE, context);
        SaveImage(GetScaledImageFromBitmap(bitmap, context, THUMBNAIL_SIZE), name, ImageType.THUMBNAIL_IMAGE, context);
    }

    /**
     * Returns the stored image of the name and type, or null when there is none.
     */
    public static Bitmap GetImage(String name, ImageType type, Context context){

        Bitmap retVal = null;

        if (HasImage(name, type, context)){

            retVal = BitmapFactory.decodeFile(GetImageFile(name, type, context).getPath());
        }

        return retVal;
    }

    public static boolean HasImage(String name, ImageType type, Context context){

        return GetImageFile(name, type, context).exists();
    }

    /**
     * Removes the files of every ImageType stored for the name.
     */
    public static void DeleteImagesFromAppDir(String name, Context context){

        for (ImageType type : ImageType.values()){

            File file = GetImageFile(name, type, context);

            if (file.exists()){

                file.delete();
            }
        }
    }

    /**
     * Returns the view as it is drawn now, in its current size.
     */
    public static Bitmap GetScreenshot(View view){

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    private static void SaveImage(Bitmap bitmap, String name, ImageType type, Context context){

        try{

            FileOutputStream out = new FileOutputStream(GetImageFile(name, type, context));
            try{

                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            }
            finally{

                out.close();
            }
        }
        catch(IOException e){

            Log.e(LOG_TAG, "An error occured while trying to save the image " + name + " (" + type + "): " + e.getMessage());
        }
    }

    private static File GetImageFile(String name, ImageType type, Context context){

        return new File(GlobalSettings.GetAppImageDir(context), name + "_" + type.name() + ".jpg");
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, until it fits into maxWidth x maxHeight.
     * A bitmap that already fits is returned as it is.
     */
    private static Bitmap FitIntoBox(Bitmap bitmap, int maxWidth, int maxHeight){

        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());

        if (ratio >= 1f){

            return bitmap;
        }

        return Scale(bitmap, ratio);
    }

    private static Bitmap Scale(Bitmap bitmap, float ratio){

        return Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    private static int GetDeviceLongSide(Context context){

        return Math.max(GlobalSettings.GetDeviceWidth(context), context.getResources().getDisplayMetrics().heightPixels);
    }

    private static int GetDeviceShortSide(Context context){

        return Math.min(GlobalSettings.GetDeviceWidth(context), context.getResources().getDisplayMetrics().heightPixels);
    }
}
