/*
 * Edits a high-definition image while the canvas shows a scaled copy. The scaled data goes to the
 * base editor, and the full-resolution image is read back from a temporary file path kept here.
 * Resize, select, landscape/portrait presets and recompute-size are switched off after actions are
 * made, on selection changes and on image changes. The first resize that gives the canvas a
 * nonzero width runs a one-time zoom-to-fit check, and dispose deletes the temporary file.
 */
package org.renterio.rcp.photoeditor.widgets;

import java.io.File;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.renterio.eclipse.ui.widgets.SWTImageCanvas;
import org.renterio.rcp.photoeditor.interfaces.ICNGHiDefImageProvider;

public class CNGHiDefImageEditor extends CNGImageEditor implements
        ICNGHiDefImageProvider {

    /**
     * Cleared on the first qualifying resize so init runs at most once per editor.
     */
    private boolean mDoInit = true;

    private String mOriginalFilename;

    @Override
    public ProfileSettings getProfileSettings() {
        return getProfile().getSettings(ProfileManager.HIDEF);
    }

    @Override
    public void makeActions() {
        super.makeActions();
        // XXX always disabled
        getAction(RECO_ZOOM).setEnabled(false);
        // XXX disabled for HI DEF
        getAction(RECO_SIZE).setEnabled(false);
    }

    @Override
    protected void selectionStateChanged() {
        super.selectionStateChanged();
        // XXX No presets
        getAction(SEL_LANDSCAPE).setEnabled(false);
        // XXX No presets
        getAction(SEL_PORTRAIT).setEnabled(false);
    }

    /**
     * Replaces the base handling with no super call, so only these disables happen on an image
     * change.
     */
    @Override
    protected void imageChanged() {
        // always disabled
        getAction(RESIZE).setEnabled(false);
        // XXX disabled for HI DEF
        getAction(RECO_SIZE).setEnabled(false);
        // XXX always disabled for HI DEF
        getAction(SELECT).setEnabled(false);
        // XXX disabled preset
        getAction(SEL_LANDSCAPE).setEnabled(false);
        // XXX disabled preset
        getAction(SEL_PORTRAIT).setEnabled(false);
    }

    public CNGHiDefImageEditor() {
        super();
    }

    @Override
    public SWTImageCanvas createImageCanvas(Composite parent, int style) {
        final SWTImageCanvas ctrl = super.createImageCanvas(parent, style);
        ctrl.addControlListener(new ControlListener() {
            public void controlMoved(ControlEvent e) {
            }

            public void controlResized(ControlEvent e) {
                // A zero width means the canvas has not been laid out yet, so comparing it with
                // the image bounds would always look like an overflow.
                if (mDoInit && ctrl.getClientArea().width != 0) {
                    mDoInit = false;
                    init();
                }
            }

        });
        return ctrl;
    }

    public void init() {
        Rectangle image_r = mCanvas.getSourceImage().getBounds();
        Rectangle client_r = mCanvas.getClientArea();
        // Zooms to fit only when the image overflows the visible area in either dimension. For
        // example, 4000x3000 in an 800x600 client area triggers ZOOM_FIT, while 640x480 does not.
        if (client_r.width < image_r.width || client_r.height < image_r.height) {
            getAction(ZOOM_FIT).run();
        }
    }

    public void setOriginalImageData(String temporaryImageFileAbsolutePath,
            ImageData scaledImageData) {
        // The scaled data is what the canvas displays; the path is kept for getHiDefImageData.
        super.setOriginalImageData(scaledImageData);
        mOriginalFilename = temporaryImageFileAbsolutePath;
    }

    @Override
    public ImageData getOriginalImage() {
        return getHiDefImageData();
    }

    public ImageData getHiDefImageData() {
        // Decodes the file again on each call, so each call returns a fresh full-resolution copy
        // and needs the file to still exist; dispose deletes it.
        return new ImageData(mOriginalFilename);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Null when setOriginalImageData was never called.
        if (mOriginalFilename != null) {
            new File(mOriginalFilename).delete();
        }
    }

}
