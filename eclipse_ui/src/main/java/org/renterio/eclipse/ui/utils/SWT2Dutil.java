package org.renterio.eclipse.ui.utils;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Mapping of SWT rectangles and points through java2d transforms made of scale and translation.
 */
public class SWT2Dutil {

    /**
     * The rectangle mapped through the transform, corners rounded, e.g. a scale of 0.5 maps
     * 800x600 to 400x300.
     */
    public static Rectangle transformRect(AffineTransform t, Rectangle r) {
        double[] p = corners(r);
        t.transform(p, 0, p, 0, 2);
        int x0 = (int) Math.round(Math.min(p[0], p[2]));
        int y0 = (int) Math.round(Math.min(p[1], p[3]));
        int x1 = (int) Math.round(Math.max(p[0], p[2]));
        int y1 = (int) Math.round(Math.max(p[1], p[3]));
        return new Rectangle(x0, y0, x1 - x0, y1 - y0);
    }

    /**
     * The rectangle mapped back through the inverse transform, rounded outwards so that it covers
     * every pixel that r touches.
     */
    public static Rectangle inverseTransformRect(AffineTransform t, Rectangle r) {
        double[] p = corners(r);
        try {
            t.inverseTransform(p, 0, p, 0, 2);
        } catch (NoninvertibleTransformException e) {
            throw new IllegalArgumentException(e);
        }
        int x0 = (int) Math.floor(Math.min(p[0], p[2]));
        int y0 = (int) Math.floor(Math.min(p[1], p[3]));
        int x1 = (int) Math.ceil(Math.max(p[0], p[2]));
        int y1 = (int) Math.ceil(Math.max(p[1], p[3]));
        return new Rectangle(x0, y0, x1 - x0, y1 - y0);
    }

    /**
     * The point (x, y) mapped back through the inverse transform.
     */
    public static Point2D inverseTransformPoint(AffineTransform t, double x, double y) {
        try {
            return t.inverseTransform(new Point2D.Double(x, y), null);
        } catch (NoninvertibleTransformException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static double[] corners(Rectangle r) {
        return new double[] { r.x, r.y, r.x + r.width, r.y + r.height };
    }
}
