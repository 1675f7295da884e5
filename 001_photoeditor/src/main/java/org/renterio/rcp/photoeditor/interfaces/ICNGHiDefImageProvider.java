/*
 * Declares one method that returns SWT ImageData for implementers to supply.
 */
package org.renterio.rcp.photoeditor.interfaces;

import org.eclipse.swt.graphics.ImageData;

public interface ICNGHiDefImageProvider {

    public ImageData getHiDefImageData();

}
