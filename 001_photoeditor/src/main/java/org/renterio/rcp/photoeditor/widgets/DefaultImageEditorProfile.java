/*
 * Supplies the built-in profile named "Default" and a static table of per-size settings, keyed by
 * the ProfileManager size names and filled once when the class loads. getDefaultSettings returns
 * the shared entry for a name, or null for an unknown name, so callers all hold the same mutable
 * objects. The label falls back to the name until one is set.
 */
package org.renterio.rcp.photoeditor.widgets;

import java.util.HashMap;

public class DefaultImageEditorProfile extends ImageEditorProfile {

    public final static String PROFILE_NAME = "Default";
    
    /**
     * Holds one entry per size: HIDEF, FULL, MEDIUM, THUMBNAIL and SQUARED_THUMBNAIL.
     */
    private static HashMap<String,ProfileSettings> sDefaultSettings = new HashMap<String, ProfileSettings>();

    static {
        ProfileSettings settings;

        // HD
        settings = new ProfileSettings();
        settings.strict = 0;
        settings.landscapeSize = 0;
        settings.portretSize = 0;
        settings.keepAspectRatio = true;
        settings.maxPortraitWidth = 0;
        settings.maxLanscapeHeight = 0;
        settings.included = false;
        sDefaultSettings.put(ProfileManager.HIDEF, settings);

        // Full
        settings = new ProfileSettings();
        settings.strict = 0;
        settings.landscapeSize = 512;
        settings.portretSize = 512;
        settings.keepAspectRatio = true;
        settings.maxPortraitWidth = 0;
        settings.maxLanscapeHeight = 0;
        settings.included = true;
        sDefaultSettings.put(ProfileManager.FULL, settings);

        // Medium
        settings = new ProfileSettings();
        settings.strict = 0;
        settings.landscapeSize = 200;
        settings.portretSize = 200;
        settings.keepAspectRatio = true;
        // Medium is the only entry with a nonzero max portrait width; CNGMediumSizeEditor uses it
        // to pin the width of portrait output.
        settings.maxPortraitWidth = 100;
        settings.maxLanscapeHeight = 100;
        settings.included = true;
        sDefaultSettings.put(ProfileManager.MEDIUM, settings);

        // Thumbnail
        settings = new ProfileSettings();
        settings.strict = 1;
        settings.landscapeSize = 100;
        settings.portretSize = 100;
        settings.keepAspectRatio = true;
        settings.maxPortraitWidth = 0;
        settings.maxLanscapeHeight = 0;
        // Thumbnail and squared thumbnail are the only entries that set width and height, both
        // 100, together with strict 1.
        settings.width = 100;
        settings.height = 100;
        settings.included = true;
        sDefaultSettings.put(ProfileManager.THUMBNAIL, settings);

        // SquaredThumbnail
        settings = new ProfileSettings();
        // portretSize and maxLanscapeHeight are not set here and keep whatever ProfileSettings
        // starts with.
        settings.strict = 1;
        settings.landscapeSize = 100;
        settings.keepAspectRatio = true;
        settings.maxPortraitWidth = 0;
        settings.width = 100;
        settings.height = 100;
        settings.included = true;
        sDefaultSettings.put(ProfileManager.SQUARED_THUMBNAIL, settings);
    }
    
    public static ProfileSettings getDefaultSettings(String name) {
        return sDefaultSettings.get(name);
    }
    
    public DefaultImageEditorProfile() {
        super(PROFILE_NAME);
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public void setName(String name) {
        this.name = name;
    }
    
    @Override
    public void setLabel(String label) {
        this.label = label;
    }
    
    @Override
    public String getLabel() {
        // The name is copied into the label on the first read, so a later setName does not change
        // a label that has already been read.
        if (label == null) {
            label = name;
        }
        return label;
    }

}
