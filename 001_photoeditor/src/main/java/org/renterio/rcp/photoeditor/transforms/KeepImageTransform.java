package org.renterio.rcp.photoeditor.transforms;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.graphics.Image;
import org.renterio.eclipse.ui.utils.ImageUtils;
import org.renterio.rcp.photoeditor.Activator;
import org.renterio.rcp.photoeditor.widgets.ImageView;

/**
 * Saves the image as a temp JPEG before transforming, so undo can restore it.
 */
public abstract class KeepImageTransform extends ImageTransform {

    String mImageFilename;

    public KeepImageTransform(ImageView view) {
        super(view);
    }

    public KeepImageTransform(ImageView view, Image img) {
        super(view, img);
    }

    @Override
    public void execute() {
        Image img = getImage();
        // Only the first execute writes the snapshot; a redo reuses the existing file and just
        // reruns doTransform.
        if (mImageFilename == null) {
            File temp;
            int i = 0;
            // Tries Name-0.jpg, Name-1.jpg and so on until a name not yet on disk is created
            // exclusively, so an existing file or link under that name is never written through.
            while (mImageFilename == null) {
                String name = getClass().getSimpleName();
                temp = new File(Activator.getDefault().getTempDir(), name
                        + '-' + i++ + ".jpg");
                try {
                    if (temp.createNewFile()) {
                        mImageFilename = temp.getCanonicalPath();
                    }
                } catch (IOException ioe) {
                    // Falls back to the absolute path when the file cannot be created or the
                    // canonical path cannot be resolved.
                    mImageFilename = temp.getAbsolutePath();
                }
            }
            ImageUtils.saveImage(img, mImageFilename);
        }
        doTransform();
    }

    abstract public void doTransform();

    @Override
    public boolean canUndo() {
        return true;
    }

    @Override
    public void undo() {
        if (mImageFilename != null) {
            Image img = ImageUtils.loadImage(mImageFilename);
            mView.setImage(img);
            // Later calls to getImage, such as a redo, now work from the restored image.
            mImg = img;
        }
    }

    @Override
    public void dispose() {
        if (mImageFilename != null) {
            File temp = new File(mImageFilename);
            // A snapshot file that is not writable is left on disk.
            if (temp.canWrite()) {
                temp.delete();
            }
        }
    }

}
