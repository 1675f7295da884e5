/*
 * Computes thumbnail target sizes from the profile's THUMBNAIL settings. Each size method returns
 * the fixed width and height when the settings have a fixed size. Otherwise it scales the current
 * image bounds to the configured portrait or landscape size, returning the bounds unchanged when
 * that size is not positive.
 */
package org.renterio.rcp.photoeditor.widgets;

import org.eclipse.swt.graphics.Rectangle;

public class CNGThumbnailEditor extends CNGImageEditor {

    @Override
    public ProfileSettings getProfileSettings() {
        return getProfile().getSettings(ProfileManager.THUMBNAIL);
    }

    @Override
    public Rectangle getPreferredPortretSize() {
        ProfileSettings settings = getProfileSettings();
        if (settings.hasFixedSize()) {
            return getPreferredRectangle();
        }
        Rectangle r = getImage().getBounds();
        int maxsize = settings.getPortretSize();
        if (maxsize <= 0) {
            return r;
        }
        // Wide images get height maxsize and a width from the aspect ratio. Others are scaled by
        // maxsize/height: for example, 50x200 with size 100 gives factor 0.5 and 25x100.
        if (r.width > r.height) {
            r.width = (int) Math.round(maxsize / getAspectRatio(r));
            r.height = maxsize;
        } else {
            double factor = (double) maxsize / r.height;
            r.height = maxsize;
            r.width = (int) Math.round(r.width * factor);
        }
        return r;
    }

    @Override
    public Rectangle getPreferredLandscapeSize() {
        ProfileSettings settings = getProfileSettings();
        if (settings.hasFixedSize()) {
            return getPreferredRectangle();
        }
        Rectangle r = getImage().getBounds();
        int maxsize = settings.getLandscapeSize();
        if (maxsize <= 0) {
            return r;
        }
        if (r.width > r.height) {
            r.height = (int) Math.round(maxsize / getAspectRatio(r));
        } else {
            // Tall or square images get a height from the crop selection ratio rather than their
            // own proportions.
            r.height = (int) (maxsize * CROP_SELECTION_RATIO);
        }
        r.width = maxsize;
        return r;
    }

    @Override
    public Rectangle getPreferredRectangle() {
        ProfileSettings settings = getProfileSettings();
        if (settings.hasFixedSize()) {
            return new Rectangle(0, 0, settings.getWidth(), settings.getHeight());
        }

        double factor;
        Rectangle r = getImage().getBounds();
        // Picks the axis by orientation, and a square image takes the landscape branch. For
        // example, 400x200 with landscape size 100 gives factor 0.25 and a result of 100x50.
        if (r.height > r.width) {
            // Portrait
            int h = settings.getPortretSize();
            factor = (double) h / r.height;
            r.height = h;
            r.width = (int) Math.round(r.width * factor);
        } else {
            // Landscape
            int w = settings.getLandscapeSize();
            if (w <= 0) {
                return r;
            }
            factor = (double) w / r.width;
            r.width = w;
            r.height = (int) Math.round(r.height * factor);
        }
        return r;
    }

}
