package com.kongzue.takephoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * Stand-in for kongzue TakePhoto (not served; the camera is a device): "taking a photo" returns the
 * first image file, in name order, of the app's gallery folder {@code getFilesDir()/gallery} (a test or a
 * try puts it there), through the ReturnPhoto callback on the main thread; with no file there, onError.
 */
public final class TakePhotoUtil {

    private static TakePhotoUtil instance;

    private Context context;
    private ReturnPhoto returnPhoto;

    private TakePhotoUtil() {
    }

    public static TakePhotoUtil getInstance(Activity activity) {
        if (instance == null) {
            instance = new TakePhotoUtil();
        }
        instance.context = activity.getApplicationContext();
        return instance;
    }

    public TakePhotoUtil setReturnPhoto(ReturnPhoto returnPhoto) {
        this.returnPhoto = returnPhoto;
        return this;
    }

    public void doOpenCamera() {
        final String photo = firstImage();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (returnPhoto == null) {
                    return;
                }
                if (photo == null) {
                    returnPhoto.onError(new Exception("no camera here and no picture in files/gallery"));
                } else {
                    returnPhoto.onGetPhotos(new String[]{photo});
                }
            }
        });
    }

    public Bitmap getBitmapFromUri(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Nothing comes back through activity results here: doOpenCamera answers by itself. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private String firstImage() {
        File[] files = new File(context.getFilesDir(), "gallery").listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        for (File file : files) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (file.isFile() && type != null && type.startsWith("image/")) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    public interface ReturnPhoto {
        void onGetPhotos(String[] selectImagePaths);

        void onError(Exception e);
    }
}
