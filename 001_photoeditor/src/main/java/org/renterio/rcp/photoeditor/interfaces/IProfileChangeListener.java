/*
 * Callback that receives an ImageEditorProfile when a profile change is reported.
 */
package org.renterio.rcp.photoeditor.interfaces;

import org.renterio.rcp.photoeditor.widgets.ImageEditorProfile;

public interface IProfileChangeListener {

    void profileChanged(ImageEditorProfile profile);

}
