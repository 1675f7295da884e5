/*
 * Base for image commands acting on an ImageView, optionally with an explicitly supplied image. By
 * default a transform reports itself as not undoable, its undo does nothing and dispose releases
 * nothing.
 */
package org.renterio.rcp.photoeditor.transforms;

import org.eclipse.swt.graphics.Image;
import org.renterio.rcp.photoeditor.interfaces.IUndoableCommand;
import org.renterio.rcp.photoeditor.widgets.ImageView;

public abstract class ImageTransform implements IUndoableCommand {

    protected ImageView mView;

    protected Image mImg;

    public ImageTransform(ImageView view) {
        mView = view;
    }

    public ImageTransform(ImageView view, Image img) {
        mView = view;
        mImg = img;
    }

    public ImageView getImageView() {
        return mView;
    }

    /**
     * A supplied image takes precedence; otherwise the view's image at the time of the call is
     * used.
     */
    public Image getImage() {
        Image img = mImg;
        if (img == null) {
            img = mView.getImage();
        }
        return img;
    }

    public Object getTarget() {
        return getImageView();
    }

    public abstract void execute();

    public void undo() {
        // not undoable by default
    }

    public boolean canUndo() {
        return false;
    }

    public void dispose() {
    }
}
