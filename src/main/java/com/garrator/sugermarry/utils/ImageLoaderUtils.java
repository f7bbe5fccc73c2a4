package com.garrator.sugermarry.utils;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garrator.sugermarry.R;

/**
 * Loads pictures by URL into image views with Glide, tied to the fragment (or context) that shows them
 * so that loading stops with it. Pictures are cropped to fill their view; a missing or failed picture
 * shows the default image where the method says so.
 */
public final class ImageLoaderUtils {

    private ImageLoaderUtils() {
    }

    private static RequestOptions crop() {
        return new RequestOptions().centerCrop();
    }

    private static RequestOptions cropWithDefault() {
        // The placeholder shows while loading; the error image shows on a failed load.
        return crop().placeholder(R.mipmap.default_img).error(R.mipmap.default_img);
    }

    public static void loadImage(Fragment fragment, String url, ImageView imageView) {
        // Glide ties the request to the fragment, so it stops when the fragment stops or is
        // destroyed.
        Glide.with(fragment).load(url).apply(crop()).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        // The request lives as long as the given context: an activity's lifetime, or the
        // application's for the application context.
        Glide.with(context).load(url).apply(crop()).into(imageView);
    }

    /** With the default image while loading and when there is no picture. */
    public static void loadImageDEmpty(Fragment fragment, String url, ImageView imageView) {
        Glide.with(fragment).load(url).apply(cropWithDefault()).into(imageView);
    }

    /** An avatar, with the default image while loading and when there is none. */
    public static void loadAvatarImageWithPlaceholder(Fragment fragment, String url, ImageView imageView) {
        Glide.with(fragment).load(url).apply(cropWithDefault()).into(imageView);
    }

    public static void loadAvatarImageWithPlaceholder(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(cropWithDefault()).into(imageView);
    }

    /** As the picture is (icons and badges), not cropped. */
    public static void loadImageNoRequestOptions(Fragment fragment, String url, ImageView imageView) {
        // No options are applied, so the ImageView's own scale type decides how the picture fits.
        Glide.with(fragment).load(url).into(imageView);
    }
}
