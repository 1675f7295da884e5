/*
 * An image editor whose sizing comes from the profile's FULL settings.
 */
package org.renterio.rcp.photoeditor.widgets;

public class CNGFullSizeEditor extends CNGImageEditor {

    @Override
    public ProfileSettings getProfileSettings() {
        return getProfile().getSettings(ProfileManager.FULL);
    }

}
