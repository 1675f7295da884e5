/*
 * Rotates the view's image in a stored direction and undoes it by rotating back: LEFT and RIGHT
 * swap, DOWN is applied again, and any other direction leaves the image as it is.
 */
package org.renterio.rcp.photoeditor.transforms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.renterio.eclipse.ui.utils.ImageUtils;
import org.renterio.rcp.photoeditor.widgets.ImageView;

public class RotateTransform extends ImageTransform {

    int mDirection;

    public RotateTransform(ImageView view, int direction) {
        super(view);
        mDirection = direction;
    }

    @Override
    public void execute() {
        doRotate(getImageView(), mDirection);
    }

    @Override
    public void undo() {
        switch (mDirection) {
        case SWT.LEFT:
            doRotate(getImageView(), SWT.RIGHT);
            break;
        case SWT.RIGHT:
            doRotate(getImageView(), SWT.LEFT);
            break;
        case SWT.DOWN:
            doRotate(getImageView(), SWT.DOWN);
        default:
            break;
        }
    }

    @Override
    public boolean canUndo() {
        return true;
    }

    /**
     * Reads the view's current image and replaces the view content with rotated image data; a view
     * without an image is left untouched.
     */
    public static void doRotate(ImageView view, int direction) {
        Image img = view.getImage();
        if (img != null) {
            ImageData idat = ImageUtils.rotate(img, direction);
            view.setImageData(idat);
        }
        img = null;
        System.gc();
    }

}
