package org.renterio.rcp.photoeditor.widgets;

public class CNGSquaredThumbnailEditor extends CNGImageEditor {

    @Override
    public ProfileSettings getProfileSettings() {
        return getProfile().getSettings("squaredThumbnail");
    }

    /**
     * Keeps the base handling, then always disables the preferred-size action for this editor.
     */
    @Override
    protected void imageChanged() {
        super.imageChanged();
        // XXX disabled always
        getAction("org.renterio.rcp.photoeditor.action.preferedSize").setEnabled(false);
    }

}
