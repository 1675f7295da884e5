/*
 * Flips the view's image in a stored direction, and undo simply repeats the same flip.
 */
package org.renterio.rcp.photoeditor.transforms;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.renterio.eclipse.ui.utils.ImageUtils;
import org.renterio.rcp.photoeditor.widgets.ImageView;

public class FlipTransform extends ImageTransform {

    /**
     * Passed unchanged to ImageUtils.flip on both execute and undo.
     */
    int mDirection;

    public FlipTransform(ImageView view, int direction) {
        super(view);
        mDirection = direction;
    }

    @Override
    public void execute() {
        doFlip(getImageView(), mDirection);
    }

    @Override
    public void undo() {
        execute();
    }

    @Override
    public boolean canUndo() {
        return true;
    }

    /**
     * Replaces the view's content with flipped image data computed from its current image; a view
     * without an image is left unchanged.
     */
    public static void doFlip(ImageView view, int direction) {
        Image img = view.getImage();
        if (img != null) {
            ImageData idat = ImageUtils.flip(img, direction);
            view.setImageData(idat);
        }
        img = null;
        System.gc();
    }

}
