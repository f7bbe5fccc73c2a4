package com.luck.picture.lib.entity;

/**
 * Stand-in for PictureSelector 2.x's selected item (see {@code com.luck.picture.lib.PictureSelector}): a
 * file of the app's gallery folder. Nothing is compressed here, so the compressed path is the file itself.
 */
public class LocalMedia {

    private final String path;
    private final String pictureType;

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return path;
    }

    public boolean isCompressed() {
        return true;
    }

    /** The MIME type, for example "image/jpeg". */
    public String getPictureType() {
        return pictureType;
    }
}
