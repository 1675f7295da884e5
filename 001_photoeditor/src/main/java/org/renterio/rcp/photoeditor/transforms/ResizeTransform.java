/*
 * Resizes the view's source image either by a uniform scale factor or to an exact width and
 * height, choosing the scale when it is positive. Before resizing, KeepImageTransform saves the
 * current image so undo can restore it.
 */
package org.renterio.rcp.photoeditor.transforms;

import java.awt.geom.AffineTransform;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.renterio.eclipse.ui.utils.ImageUtils;
import org.renterio.eclipse.ui.utils.SWT2Dutil;
import org.renterio.rcp.photoeditor.widgets.ImageView;

public class ResizeTransform extends KeepImageTransform {

    int mWidth;

    int mHeight;

    /**
     * Stays 0.0 for the width/height constructor, and any value of zero or below sends doTransform
     * to the width/height branch.
     */
    double mScale = 0.0;

    String mImageFilename;

    public ResizeTransform(ImageView view, int width, int height) {
        super(view);
        mWidth = width;
        mHeight = height;
    }

    public ResizeTransform(ImageView view, double scale) {
        super(view);
        mScale = scale;
        mWidth = 0;
        mHeight = 0;
    }

    @Override
    public void doTransform() {
        if (mScale > 0) {
            doResize(getImageView(), mScale);
        } else {
            doResize(getImageView(), mWidth, mHeight);
        }
    }

    public static void doResize(ImageView view, double scale) {
        Image img = view.getImageCanvas().getSourceImage();
        if (img == null) {
            // no image to resize...
            return;
        }
        Rectangle src_rect = img.getBounds();
        AffineTransform at = AffineTransform.getScaleInstance(scale, scale);
        // The target size comes from mapping the source bounds through the scale transform, so a
        // 400x300 image at scale 0.5 gives about 200x150.
        Rectangle dest_rect = SWT2Dutil.transformRect(at, src_rect);
        img = ImageUtils.resize(img, dest_rect.width, dest_rect.height);
        // Clears the canvas transform before the resized image is set on the view.
        view.getImageCanvas().setAffineTransform(null);
        view.setImage(img);
    }

    public static void doResize(ImageView view, int width, int height) {
        Image img = view.getImageCanvas().getSourceImage();
        if (img == null) {
            // no image to resize...
            return;
        }
        img = ImageUtils.resize(img, width, height);
        view.getImageCanvas().setAffineTransform(null);
        view.setImage(img);
    }

}
