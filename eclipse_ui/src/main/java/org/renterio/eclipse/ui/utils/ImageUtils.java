package org.renterio.eclipse.ui.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Image file and pixel operations. New images are created on the current display, or on the
 * default one outside the UI thread.
 */
public class ImageUtils {

    /**
     * JPEG quality of saved images, 1 to 100.
     */
    static final int JPEG_QUALITY = 90;

    public static Image loadImage(String path) {
        return new Image(getDisplay(), path);
    }

    /**
     * Writes the image as a JPEG file.
     */
    public static void saveImage(Image image, String path) {
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { image.getImageData() };
        loader.compression = JPEG_QUALITY;
        loader.save(path, SWT.IMAGE_JPEG);
    }

    /**
     * A new image holding the part of the image inside rect.
     */
    public static Image crop(Image image, Rectangle rect) {
        Image result = new Image(getDisplay(), rect.width, rect.height);
        GC gc = new GC(result);
        gc.drawImage(image, rect.x, rect.y, rect.width, rect.height, 0, 0, rect.width,
                rect.height);
        gc.dispose();
        return result;
    }

    /**
     * A new image scaled to width x height; -1 on one side keeps the proportions, e.g. 800x600 to
     * (400, -1) gives 400x300.
     */
    public static Image resize(Image image, int width, int height) {
        Rectangle b = image.getBounds();
        if (width < 0) {
            width = (int) Math.round((double) b.width * height / b.height);
        } else if (height < 0) {
            height = (int) Math.round((double) b.height * width / b.width);
        }
        Image result = new Image(getDisplay(), width, height);
        GC gc = new GC(result);
        gc.setInterpolation(SWT.HIGH);
        gc.drawImage(image, 0, 0, b.width, b.height, 0, 0, width, height);
        gc.dispose();
        return result;
    }

    /**
     * The pixels turned by SWT.LEFT (90 degrees anticlockwise), SWT.RIGHT (90 degrees clockwise)
     * or SWT.DOWN (180 degrees).
     */
    public static ImageData rotate(Image image, int direction) {
        return remap(image.getImageData(), direction);
    }

    /**
     * The pixels mirrored by SWT.HORIZONTAL (left to right) or SWT.VERTICAL (top to bottom).
     */
    public static ImageData flip(Image image, int direction) {
        return remap(image.getImageData(), direction);
    }

    /**
     * Copies every pixel to its place after the rotation or flip, into data of the same depth and
     * palette.
     */
    private static ImageData remap(ImageData src, int op) {
        int sw = src.width;
        int sh = src.height;
        boolean turn = op == SWT.LEFT || op == SWT.RIGHT;
        int w = turn ? sh : sw;
        int h = turn ? sw : sh;
        int[] in = new int[sw * sh];
        for (int y = 0; y < sh; y++) {
            src.getPixels(0, y, sw, in, y * sw);
        }
        ImageData dst = new ImageData(w, h, src.depth, src.palette);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx, sy;
                switch (op) {
                case SWT.RIGHT:
                    sx = y;
                    sy = sh - 1 - x;
                    break;
                case SWT.LEFT:
                    sx = sw - 1 - y;
                    sy = x;
                    break;
                case SWT.DOWN:
                    sx = sw - 1 - x;
                    sy = sh - 1 - y;
                    break;
                case SWT.HORIZONTAL:
                    sx = sw - 1 - x;
                    sy = y;
                    break;
                default: // SWT.VERTICAL
                    sx = x;
                    sy = sh - 1 - y;
                    break;
                }
                row[x] = in[sy * sw + sx];
            }
            dst.setPixels(0, y, w, row, 0);
        }
        return dst;
    }

    static Display getDisplay() {
        Display display = Display.getCurrent();
        return display != null ? display : Display.getDefault();
    }
}
