/*
 * Crops the view's image to a fixed rectangle; KeepImageTransform saves the image before cropping
 * so undo can reload it.
 */
package org.renterio.rcp.photoeditor.transforms;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.renterio.eclipse.ui.utils.ImageUtils;
import org.renterio.rcp.photoeditor.widgets.ImageView;

public class CropTransform extends KeepImageTransform {

    Rectangle mRectangle;

    public CropTransform(ImageView view, int x, int y, int w, int h) {
        this(view, new Rectangle(x, y, w, h));
    }

    public CropTransform(ImageView view, Rectangle rectangle) {
        super(view);
        mRectangle = rectangle;
    }

    public CropTransform(ImageView view, Image img, Rectangle rectangle) {
        super(view, img);
        mRectangle = rectangle;
    }

    @Override
    public void doTransform() {
        // Uses the image given to the constructor if there is one, otherwise the view's current
        // image; if both are null nothing changes.
        Image img = getImage();
        if (img != null) {
            img = ImageUtils.crop(img, mRectangle);
            getImageView().setImage(img);
        }
    }
}
