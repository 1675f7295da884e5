package org.renterio.eclipse.ui.widgets;

import java.awt.geom.AffineTransform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.renterio.eclipse.ui.dialogs.common.ListenerList;
import org.renterio.eclipse.ui.utils.ImageUtils;
import org.renterio.eclipse.ui.utils.SWT2Dutil;

/**
 * Canvas showing a source image through an affine transform (zoom and scroll offset), with a
 * selection rectangle on top. The scroll bars pan an image larger than the view; a smaller one is
 * centred. The canvas owns its source image and disposes it when replaced or disposed.
 */
public class SWTImageCanvas extends Canvas {

    private Image mSourceImage;

    /**
     * Image to screen coordinates: a uniform scale (the zoom) and a translation.
     */
    private AffineTransform mTransform = new AffineTransform();

    private SelectionRectangle mSelection;

    private ListenerList mListeners = new ListenerList();

    public SWTImageCanvas(Composite parent, int style) {
        super(parent, style | SWT.H_SCROLL | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED
                | SWT.NO_BACKGROUND);
        mSelection = new SelectionRectangle(this);
        Listener listener = new Listener() {
            public void handleEvent(Event e) {
                switch (e.type) {
                case SWT.Paint:
                    paint(e.gc);
                    break;
                case SWT.Resize:
                    syncScrollBars();
                    break;
                case SWT.MouseDown:
                    // so that key listeners of the canvas receive the keys
                    forceFocus();
                    break;
                case SWT.Dispose:
                    if (mSourceImage != null) {
                        mSourceImage.dispose();
                    }
                    break;
                case SWT.Selection: // a scroll bar moved
                    int offset = -((ScrollBar) e.widget).getSelection();
                    if (e.widget == getHorizontalBar()) {
                        scrollTo(offset, mTransform.getTranslateY());
                    } else {
                        scrollTo(mTransform.getTranslateX(), offset);
                    }
                    break;
                }
            }
        };
        addListener(SWT.Paint, listener);
        addListener(SWT.Resize, listener);
        addListener(SWT.MouseDown, listener);
        addListener(SWT.Dispose, listener);
        getHorizontalBar().addListener(SWT.Selection, listener);
        getVerticalBar().addListener(SWT.Selection, listener);
    }

    public Image getSourceImage() {
        return mSourceImage;
    }

    /**
     * Shows the image, keeping the zoom. The image replaced is disposed and the selection hidden.
     */
    public void setImage(Image image) {
        if (mSourceImage != null && mSourceImage != image) {
            mSourceImage.dispose();
        }
        mSourceImage = image;
        mSelection.setVisible(false);
        syncScrollBars();
        fireImageCanvasEvent(IImageCanvasListener.IMAGE_CHANGED);
    }

    public void setImageData(ImageData data) {
        setImage(new Image(getDisplay(), data));
    }

    public ImageData getImageData() {
        return mSourceImage.getImageData();
    }

    /**
     * Saves the source image as a JPEG file.
     */
    public void saveImage(String path) {
        saveImage(path, false);
    }

    /**
     * Saves the source image as a JPEG file; if transformed, at the size it is shown with the
     * current zoom.
     */
    public void saveImage(String path, boolean transformed) {
        if (!transformed) {
            ImageUtils.saveImage(mSourceImage, path);
            return;
        }
        double zoom = getZoomFactor();
        Rectangle size = SWT2Dutil.transformRect(AffineTransform.getScaleInstance(zoom, zoom),
                mSourceImage.getBounds());
        Image image = ImageUtils.resize(mSourceImage, size.width, size.height);
        ImageUtils.saveImage(image, path);
        image.dispose();
    }

    public void refresh() {
        syncScrollBars();
    }

    public double getZoomFactor() {
        return mTransform.getScaleX();
    }

    /**
     * Multiplies the zoom by factor.
     */
    public void zoom(double factor) {
        zoomTo(getZoomFactor() * factor);
    }

    /**
     * Sets the zoom; the image point at the centre of the view stays there.
     */
    public void zoomTo(double factor) {
        Rectangle c = getClientArea();
        double cx = c.width / 2.0;
        double cy = c.height / 2.0;
        double zoom = getZoomFactor();
        double ix = (cx - mTransform.getTranslateX()) / zoom;
        double iy = (cy - mTransform.getTranslateY()) / zoom;
        setAffineTransform(new AffineTransform(factor, 0, 0, factor, cx - ix * factor, cy - iy
                * factor));
    }

    /**
     * Back to 1:1.
     */
    public void removeZoom() {
        zoomTo(1);
    }

    /**
     * Sets the transform (scale and translation); null is the identity.
     */
    public void setAffineTransform(AffineTransform transform) {
        mTransform = transform == null ? new AffineTransform() : new AffineTransform(transform);
        syncScrollBars();
        fireImageCanvasEvent(IImageCanvasListener.ZOOM_CHANGED);
    }

    /**
     * Image to screen transform; a copy.
     */
    AffineTransform getAffineTransform() {
        return new AffineTransform(mTransform);
    }

    /**
     * The part of the client area where the image is shown.
     */
    public Rectangle getImageRectOnScreen() {
        if (mSourceImage == null) {
            return new Rectangle(0, 0, 0, 0);
        }
        return SWT2Dutil.transformRect(mTransform, mSourceImage.getBounds()).intersection(
                getClientArea());
    }

    public SelectionRectangle getSelectionRectangle() {
        return mSelection;
    }

    public void addImageCanvasListener(IImageCanvasListener listener) {
        mListeners.add(listener);
    }

    void fireImageCanvasEvent(int eventType) {
        for (Object l : mListeners.getListeners()) {
            ((IImageCanvasListener) l).handleImageCanvasEvent(this, eventType);
        }
    }

    private void scrollTo(double tx, double ty) {
        double zoom = getZoomFactor();
        mTransform = new AffineTransform(zoom, 0, 0, zoom, tx, ty);
        redraw();
    }

    /**
     * Fits the translation and the scroll bars to the image size, zoom and view size, and
     * repaints.
     */
    private void syncScrollBars() {
        double tx = mTransform.getTranslateX();
        double ty = mTransform.getTranslateY();
        if (mSourceImage != null) {
            Rectangle c = getClientArea();
            Rectangle b = mSourceImage.getBounds();
            double zoom = getZoomFactor();
            tx = syncScrollBar(getHorizontalBar(), tx, b.width * zoom, c.width);
            ty = syncScrollBar(getVerticalBar(), ty, b.height * zoom, c.height);
        }
        scrollTo(tx, ty);
    }

    /**
     * The translation on one axis: centred when the image fits, else kept so that the image
     * covers the view.
     */
    private static double syncScrollBar(ScrollBar bar, double t, double size, int view) {
        if (size <= view) {
            bar.setValues(0, 0, 1, 1, 1, 1);
            bar.setEnabled(false);
            return Math.round((view - size) / 2);
        }
        t = Math.round(Math.max(view - size, Math.min(0, t)));
        bar.setEnabled(true);
        bar.setValues((int) -t, 0, (int) Math.ceil(size), view, Math.max(1, view / 20),
                Math.max(1, view));
        return t;
    }

    private void paint(GC gc) {
        Rectangle c = getClientArea();
        gc.setBackground(getBackground());
        gc.fillRectangle(c);
        if (mSourceImage == null) {
            return;
        }
        Rectangle shown = getImageRectOnScreen();
        if (shown.isEmpty()) {
            return;
        }
        // the pixels behind the shown part, drawn scaled to where they belong
        Rectangle src = SWT2Dutil.inverseTransformRect(mTransform, shown).intersection(
                mSourceImage.getBounds());
        Rectangle dst = SWT2Dutil.transformRect(mTransform, src);
        gc.drawImage(mSourceImage, src.x, src.y, src.width, src.height, dst.x, dst.y,
                dst.width, dst.height);
        mSelection.paint(gc);
    }
}
