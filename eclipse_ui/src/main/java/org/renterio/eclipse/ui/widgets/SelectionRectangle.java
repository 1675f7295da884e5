package org.renterio.eclipse.ui.widgets;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.renterio.eclipse.ui.utils.SWT2Dutil;

/**
 * Selection rectangle over the image of an SWTImageCanvas, kept in image ("virtual") coordinates
 * and always inside the image. It handles the canvas's mouse: dragging inside moves it, dragging a
 * corner handle resizes it, dragging elsewhere draws a new one (when drawing is enabled).
 */
public class SelectionRectangle {

    /** Half the size of a corner handle, in screen pixels. */
    private static final int HANDLE = 4;

    private static final int NONE = 0;

    private static final int MOVE = 1;

    private static final int RESIZE = 2;

    private static final int DRAW = 3;

    private SWTImageCanvas mCanvas;

    private Rectangle2D.Double mRect = new Rectangle2D.Double();

    private boolean mVisible = false;

    private boolean mPositionSet = true;

    private boolean mDrawingEnabled = true;

    private boolean mResizeEnabled = true;

    private boolean mFreeResizeMode = true;

    private int mMinWidth = -1;

    private int mMinHeight = -1;

    /** Current drag: NONE, MOVE, RESIZE or DRAW. */
    private int mDrag = NONE;

    /** MOVE: the grab point within the rectangle; RESIZE, DRAW: the corner that stays. */
    private double mAnchorX, mAnchorY;

    /** RESIZE: side of the dragged corner from the anchor (1 or -1); DRAW: 0, follows the mouse. */
    private int mSignX, mSignY;

    /** Width:height kept while resizing; 0 = free. */
    private double mRatio;

    SelectionRectangle(SWTImageCanvas canvas) {
        mCanvas = canvas;
        Listener listener = new Listener() {
            public void handleEvent(Event e) {
                switch (e.type) {
                case SWT.MouseDown:
                    mouseDown(e);
                    break;
                case SWT.MouseMove:
                    mouseMove(e);
                    break;
                case SWT.MouseUp:
                    mouseUp();
                    break;
                case SWT.MouseDoubleClick:
                    if (mVisible && mRect.contains(toImage(e))) {
                        mCanvas.fireImageCanvasEvent(IImageCanvasListener.SELECTION_DOUBLE_CLICK);
                    }
                    break;
                }
            }
        };
        canvas.addListener(SWT.MouseDown, listener);
        canvas.addListener(SWT.MouseMove, listener);
        canvas.addListener(SWT.MouseUp, listener);
        canvas.addListener(SWT.MouseDoubleClick, listener);
    }

    /**
     * Sets the rectangle in image coordinates.
     */
    public void setVirtualRect2D(double x, double y, double width, double height) {
        mRect.setRect(x, y, width, height);
        changed();
    }

    /**
     * The rectangle in image pixels.
     */
    public Rectangle getVirtualRect() {
        int x0 = (int) Math.round(mRect.x);
        int y0 = (int) Math.round(mRect.y);
        int x1 = (int) Math.round(mRect.x + mRect.width);
        int y1 = (int) Math.round(mRect.y + mRect.height);
        return new Rectangle(x0, y0, x1 - x0, y1 - y0);
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        if (mVisible != visible) {
            mVisible = visible;
            mCanvas.redraw();
            mCanvas.fireImageCanvasEvent(IImageCanvasListener.SELECTION_STATE_CHANGED);
        }
    }

    /**
     * False: the next click on the image centres the rectangle there and shows it.
     */
    public void setPositionSet(boolean set) {
        mPositionSet = set;
    }

    /**
     * When enabled, dragging outside the rectangle draws a new one.
     */
    public void setDrawingEnabled(boolean enabled) {
        mDrawingEnabled = enabled;
    }

    /**
     * When enabled, the corner handles resize the rectangle.
     */
    public void setResizeEnabled(boolean enabled) {
        mResizeEnabled = enabled;
        mCanvas.redraw();
    }

    /**
     * Off: resizing keeps the rectangle's width:height.
     */
    public void setFreeResizeMode(boolean free) {
        mFreeResizeMode = free;
    }

    /**
     * The rectangle is never resized below width x height; -1 sets no minimum on that side.
     */
    public void setMinimalSizeConstraint(int width, int height) {
        mMinWidth = width;
        mMinHeight = height;
    }

    void paint(GC gc) {
        if (!mVisible) {
            return;
        }
        Rectangle r = toScreen();
        gc.setLineWidth(1);
        gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
        gc.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
        gc.setLineStyle(SWT.LINE_DASH);
        gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
        gc.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
        gc.setLineStyle(SWT.LINE_SOLID);
        if (mResizeEnabled) {
            gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
            for (int i = 0; i < 4; i++) {
                int x = cornerX(r, i) - HANDLE;
                int y = cornerY(r, i) - HANDLE;
                gc.fillRectangle(x, y, 2 * HANDLE, 2 * HANDLE);
                gc.drawRectangle(x, y, 2 * HANDLE, 2 * HANDLE);
            }
        }
    }

    private void mouseDown(Event e) {
        Image image = mCanvas.getSourceImage();
        if (e.button != 1 || image == null) {
            return;
        }
        Rectangle b = image.getBounds();
        Point2D p = toImage(e);
        boolean onImage = new Rectangle2D.Double(0, 0, b.width, b.height).contains(p);
        int corner = mVisible && mResizeEnabled ? cornerAt(e.x, e.y) : -1;
        if (!mPositionSet) {
            if (!onImage) {
                return;
            }
            mPositionSet = true;
            double w = Math.min(mRect.width, b.width);
            double h = Math.min(mRect.height, b.height);
            mRect.setRect(clamp(p.getX() - w / 2, b.width - w),
                    clamp(p.getY() - h / 2, b.height - h), w, h);
            setVisible(true);
            changed();
            startMove(p);
        } else if (corner >= 0) {
            // the opposite corner stays where it is
            mSignX = (corner & 1) == 0 ? -1 : 1;
            mSignY = corner < 2 ? -1 : 1;
            mAnchorX = mSignX > 0 ? mRect.x : mRect.x + mRect.width;
            mAnchorY = mSignY > 0 ? mRect.y : mRect.y + mRect.height;
            mRatio = mFreeResizeMode ? 0 : mRect.width / mRect.height;
            mDrag = RESIZE;
        } else if (mVisible && mRect.contains(p)) {
            startMove(p);
        } else if (mDrawingEnabled && onImage) {
            mAnchorX = p.getX();
            mAnchorY = p.getY();
            mSignX = 0;
            mSignY = 0;
            mRatio = mFreeResizeMode || mRect.height == 0 ? 0 : mRect.width / mRect.height;
            mDrag = DRAW;
            setVisible(false);
        }
    }

    private void startMove(Point2D p) {
        mAnchorX = p.getX() - mRect.x;
        mAnchorY = p.getY() - mRect.y;
        mDrag = MOVE;
    }

    private void mouseMove(Event e) {
        if (mDrag == NONE) {
            return;
        }
        Rectangle b = mCanvas.getSourceImage().getBounds();
        Point2D p = toImage(e);
        if (mDrag == MOVE) {
            mRect.x = clamp(p.getX() - mAnchorX, b.width - mRect.width);
            mRect.y = clamp(p.getY() - mAnchorY, b.height - mRect.height);
        } else {
            double px = clamp(p.getX(), b.width);
            double py = clamp(p.getY(), b.height);
            int sx = mSignX != 0 ? mSignX : (px < mAnchorX ? -1 : 1);
            int sy = mSignY != 0 ? mSignY : (py < mAnchorY ? -1 : 1);
            double w = Math.max(0, (px - mAnchorX) * sx);
            double h = Math.max(0, (py - mAnchorY) * sy);
            // room up to the image edges on the dragged side
            double maxW = sx > 0 ? b.width - mAnchorX : mAnchorX;
            double maxH = sy > 0 ? b.height - mAnchorY : mAnchorY;
            if (mRatio > 0) {
                // the side dragged further decides, the other follows
                h = Math.max(h, w / mRatio);
                h = Math.max(h, Math.max(mMinHeight, mMinWidth / mRatio));
                h = Math.min(h, Math.min(maxH, maxW / mRatio));
                w = h * mRatio;
            } else {
                w = Math.min(Math.max(w, mMinWidth), maxW);
                h = Math.min(Math.max(h, mMinHeight), maxH);
            }
            mRect.setRect(sx > 0 ? mAnchorX : mAnchorX - w, sy > 0 ? mAnchorY : mAnchorY - h,
                    w, h);
            if (mDrag == DRAW && w > 0 && h > 0) {
                setVisible(true);
            }
        }
        changed();
    }

    private void mouseUp() {
        if (mDrag == DRAW && getVirtualRect().isEmpty()) {
            setVisible(false);
        }
        mDrag = NONE;
    }

    private void changed() {
        mCanvas.redraw();
        mCanvas.fireImageCanvasEvent(IImageCanvasListener.SELECTION_CHANGED);
    }

    /**
     * Index of the handle at the screen point (0 top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right), or -1.
     */
    private int cornerAt(int x, int y) {
        Rectangle r = toScreen();
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - cornerX(r, i)) <= HANDLE + 1
                    && Math.abs(y - cornerY(r, i)) <= HANDLE + 1) {
                return i;
            }
        }
        return -1;
    }

    private static int cornerX(Rectangle r, int corner) {
        return (corner & 1) == 0 ? r.x : r.x + r.width - 1;
    }

    private static int cornerY(Rectangle r, int corner) {
        return corner < 2 ? r.y : r.y + r.height - 1;
    }

    private Rectangle toScreen() {
        return SWT2Dutil.transformRect(mCanvas.getAffineTransform(), getVirtualRect());
    }

    private Point2D toImage(Event e) {
        return SWT2Dutil.inverseTransformPoint(mCanvas.getAffineTransform(), e.x, e.y);
    }

    /**
     * value kept within 0..max (0 when max is negative).
     */
    private static double clamp(double value, double max) {
        return Math.max(0, Math.min(max, value));
    }
}
