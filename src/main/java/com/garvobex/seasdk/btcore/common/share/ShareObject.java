/*
 * Holds the content of one share: its type, title, description, link, image path and target
 * platform. It is filled through the nested Builder and read through getters.
 */
package com.garvobex.seasdk.btcore.common.share;

/**
 * What the game shares. Share type: 0 web page, 1 text, 2 image.
 */
public class ShareObject {
    /**
     * Unset, it reads 0, which the type list above treats as a web page.
     */
    private int shareType;
    private String title;
    private String des;
    private String shareUrl;
    private String imgPath;
    /**
     * A platform number like ShareEvent's platform; it stays 0 unless set.
     */
    private int sharePlatform;

    public int getShareType() {
        return shareType;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getSharePlatform() {
        return sharePlatform;
    }

    public static class Builder {
        /**
         * build() returns this object itself, so builder calls made after build() still change the
         * returned ShareObject.
         */
        private final ShareObject object = new ShareObject();

        public Builder shareType(int shareType) {
            object.shareType = shareType;
            return this;
        }

        public Builder title(String title) {
            object.title = title;
            return this;
        }

        public Builder des(String des) {
            object.des = des;
            return this;
        }

        public Builder shareUrl(String shareUrl) {
            object.shareUrl = shareUrl;
            return this;
        }

        public Builder imgPath(String imgPath) {
            object.imgPath = imgPath;
            return this;
        }

        public Builder sharePlatform(int sharePlatform) {
            object.sharePlatform = sharePlatform;
            return this;
        }

        public ShareObject build() {
            return object;
        }
    }
}
