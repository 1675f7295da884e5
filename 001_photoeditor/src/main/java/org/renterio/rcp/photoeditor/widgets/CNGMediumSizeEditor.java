/*
 * Computes target sizes for the medium image from the profile's MEDIUM settings. The result is
 * either the fixed rectangle or one scaled from the current image bounds.
 */
package org.renterio.rcp.photoeditor.widgets;

import org.eclipse.swt.graphics.Rectangle;

public class CNGMediumSizeEditor extends CNGImageEditor {

    @Override
    public ProfileSettings getProfileSettings() {
        return getProfile().getSettings(ProfileManager.MEDIUM);
    }

    @Override
    public Rectangle getPreferredPortretSize() {
        if (getProfileSettings().hasFixedSize()) {
            return getPreferredRectangle();
        }
        Rectangle r = getImage().getBounds();
        int maxsize = getProfileSettings().getMaxPortraitWidth();
        // A zero max portrait width falls back to the base editor's sizing.
        if (maxsize == 0) {
            return super.getPreferredPortretSize();
        }
        // Either way the width is pinned to maxsize. Only the height differs: it comes from the
        // aspect ratio for wide images, or from the crop selection ratio for tall or square ones.
        if (r.width > r.height) {
            r.height = (int) Math.round(maxsize * getAspectRatio(r));
            r.width = maxsize;
        } else {
            r.height = (int) (maxsize / CROP_SELECTION_RATIO);
            r.width = maxsize;
        }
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
        // Portrait scales the height to the portret size and the width by the same factor. With
        // the default 200 and a 300x600 image, the factor is 1/3, giving 100x200.
        if (r.height > r.width) {
            // Portrait
            int h = settings.getPortretSize();
            factor = (double) h / r.height;
            r.height = h;
            r.width = (int) Math.round(r.width * factor);
        } else {
            // Landscape
            int w = settings.getLandscapeSize();
            // A non-positive landscape size returns the image bounds unchanged.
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
