/*
 * Loads an image into an ImageView with Glide, decodes it as a bitmap and shows it cropped to a
 * circle, with a placeholder while it loads. The three methods differ in the source (an int handed
 * to Glide, or a string), the placeholder, and whether a grey tint is applied after loading. Any
 * exception thrown while starting the load is swallowed, so a failure leaves the view as it was.
 */
package com.evriro.webdevelopment.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import evriro.webdevelopment.R;

public class CircleImageLoader {
    public void loadImageById(final Activity activity, int userId, final ImageView imageView) {
        // The int goes to Glide's load(Integer), which treats it as a drawable resource id.
        try {
            Glide.with(activity)
                    .load(userId)
                    .asBitmap()
                    .placeholder(R.drawable.circle_user)
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Wraps the decoded bitmap in a drawable marked circular, so it is
                            // drawn clipped to a circle instead of its square bounds.
                            android.support.v4.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable =
                                    android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            imageView.setImageDrawable(circularBitmapDrawable);
                            // Tints the loaded image with the grey text colour; the string-based
                            // loaders clear the filter instead.
                            imageView.setColorFilter(android.support.v4.content.ContextCompat.getColor(activity, R.color.colorTextGrey));
                        }
                    });
        } catch (Exception e) {

        }
    }
    public void loadImage(final Activity activity, String imageId, final ImageView imageView) {
        try {
            // Strings of length 0 or 1 are skipped with no load and no placeholder; a null string
            // throws here and the catch below ignores it.
            if (!(imageId.length() > 1)) return;
            Glide.with(activity)
                    .load(imageId)
                    .asBitmap()
                    .placeholder(R.drawable.circle_user)
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            android.support.v4.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable =
                                    android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            imageView.setImageDrawable(circularBitmapDrawable);
                            // Clears any colour filter left on the view, such as the grey tint
                            // loadImageById sets on the same ImageView.
                            imageView.setColorFilter(null);
                        }
                    });
        } catch (Exception e) {

        }
    }
    public void loadImageWithPlaceholder(final Activity activity, String imageId, final ImageView imageView,int placeholderResource) {
        try {
            if (!(imageId.length() > 1)) return;
            Glide.with(activity)
                    .load(imageId)
                    .asBitmap()
                    .placeholder(placeholderResource)
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            android.support.v4.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable =
                                    android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            imageView.setImageDrawable(circularBitmapDrawable);
                            imageView.setColorFilter(null);
                        }
                    });
        } catch (Exception e) {

        }
    }
}
