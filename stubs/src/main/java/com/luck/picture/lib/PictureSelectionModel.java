package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2.x's option chain (see {@link PictureSelector}). Only the selection mode,
 * the minimum and the maximum shape the selection; the other options belong to the picker UI and the
 * compressor, which are not here (a picture's compressed path is the file itself).
 */
public final class PictureSelectionModel {

    private final PictureSelector selector;
    private int maxSelectNum = Integer.MAX_VALUE;
    private int minSelectNum = 1;
    private int selectionMode = PictureConfig.MULTIPLE;

    PictureSelectionModel(PictureSelector selector) {
        this.selector = selector;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel compress(boolean isCompress) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean previewEggs) {
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean openClickSound) {
        return this;
    }

    /**
     * Posts the selection to the fragment's onActivityResult on the main thread: RESULT_OK with the
     * gallery's pictures (up to the maximum, one in single mode), or RESULT_CANCELED, as when the user
     * backs out, if the gallery holds fewer than the minimum.
     */
    public void forResult(final int requestCode) {
        final Fragment fragment = selector.fragment;
        // A selector made with create(Activity) throws here, unlike PictureSelector, which also
        // opens its picker for an Activity and answers through that Activity's onActivityResult.
        if (fragment == null) {
            throw new UnsupportedOperationException("forResult is served for PictureSelector.create(Fragment) only");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!fragment.isAdded()) {
                    return;
                }
                List<String> paths = PictureSelector.galleryImages(fragment.requireContext());
                int max = selectionMode == PictureConfig.SINGLE ? 1 : maxSelectNum;
                if (paths.size() > max) {
                    paths = paths.subList(0, max);
                }
                Intent data = new Intent();
                data.putStringArrayListExtra(PictureSelector.EXTRA_PATHS, new ArrayList<>(paths));
                boolean enough = !paths.isEmpty() && paths.size() >= minSelectNum;
                fragment.onActivityResult(requestCode, enough ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        enough ? data : null);
            }
        });
    }
}
