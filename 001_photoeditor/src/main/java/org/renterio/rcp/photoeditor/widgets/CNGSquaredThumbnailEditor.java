/*
 * An image editor using the SQUARED_THUMBNAIL settings. On top of the base image-change handling,
 * it keeps recompute-size disabled.
 */
package org.renterio.rcp.photoeditor.widgets;

public class CNGSquaredThumbnailEditor extends CNGImageEditor {

    @Override
    public ProfileSettings getProfileSettings() {
        return getProfile().getSettings(ProfileManager.SQUARED_THUMBNAIL);
    }

    @Override
    protected void imageChanged() {
        super.imageChanged();
        // XXX disabled always
        getAction(RECO_SIZE).setEnabled(false);
    }

}
