/*
 * Builds a full-screen dialog holding a ViewPager of picture pages, with a page counter laid over
 * it. The URL list is copied once, and that copy drives the page count, the images loaded with
 * Glide and the counter text. The start index is clamped into the list before the pager turns to
 * it.
 */
package com.garrator.sugermarry.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows pictures full screen on black, one page each, starting at the tapped one, with "n/total" at the
 * bottom. Swiping moves between them; a tap or the back key closes the preview.
 */
public final class ImagePreviewUtil {

    private ImagePreviewUtil() {
    }

    /** @param view the picture that was tapped (the preview opens over it, full screen) */
    public static void startPreview(Context context, int index, List<String> urls, View view) {
        // Copied so that later changes to the caller's list do not reach the adapter; an empty
        // list opens nothing.
        final List<String> pages = new ArrayList<>(urls);
        if (pages.isEmpty()) {
            return;
        }
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        ViewPager pager = new ViewPager(context);
        final TextView indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        // 16dp of padding converted to pixels: at density 3 that is 48.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        indicator.setPadding(padding, padding, padding, padding);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View page, @NonNull Object object) {
                // instantiateItem returns the page view itself as its key, so identity is the
                // test.
                return page == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> dialog.dismiss());
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Glide is tied to the dialog's context; a page loads only when the pager builds
                // it, which is the shown page and its neighbours.
                Glide.with(container.getContext()).load(pages.get(position)).into(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The pager drops pages that leave its range, and removing the view here is what
                // frees them.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + pages.size());
            }
        });
        // Keeps the start within 0..size-1: index 7 with 3 pictures starts at page 2 and shows
        // "3/3", and index -1 starts at 0.
        int start = Math.max(0, Math.min(index, pages.size() - 1));
        pager.setCurrentItem(start, false);
        // Set directly as well, because for start 0 the pager does not change page, so the
        // listener gives no first text.
        indicator.setText((start + 1) + "/" + pages.size());

        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        dialog.setContentView(root);
        dialog.show();
    }
}
