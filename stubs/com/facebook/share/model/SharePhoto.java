// Stand-in for the Facebook SDK (com.facebook.share.model): a picture to share.
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {
    public final Bitmap bitmap;
    public final boolean userGenerated;

    private SharePhoto(Bitmap bitmap, boolean userGenerated) {
        this.bitmap = bitmap;
        this.userGenerated = userGenerated;
    }

    public static class Builder {
        private Bitmap bitmap;
        private boolean userGenerated;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap, userGenerated);
        }
    }
}
