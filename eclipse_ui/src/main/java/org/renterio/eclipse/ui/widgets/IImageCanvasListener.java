package org.renterio.eclipse.ui.widgets;

/**
 * Told by an SWTImageCanvas about changes of its image, zoom and selection rectangle.
 */
public interface IImageCanvasListener {

    /** The source image was replaced. */
    int IMAGE_CHANGED = 1;

    /** The zoom factor changed. */
    int ZOOM_CHANGED = 2;

    /** The selection rectangle was shown or hidden. */
    int SELECTION_STATE_CHANGED = 10;

    /** The selection rectangle was moved or resized. */
    int SELECTION_CHANGED = 11;

    /** Double-click inside the selection rectangle. */
    int SELECTION_DOUBLE_CLICK = 12;

    void handleImageCanvasEvent(SWTImageCanvas canvas, int eventType);
}
