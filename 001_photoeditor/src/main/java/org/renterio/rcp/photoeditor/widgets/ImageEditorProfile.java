/*
 * Holds a named editing profile: a map from preset key to ProfileSettings, filled in the
 * constructor with defaults for five ProfileManager presets, plus caption and headline maps from
 * String to Integer and two case strings for the by-line and credit line. Getters hand out the
 * maps themselves, so a caller that changes one changes the profile, and the map setters replace a
 * whole map.
 */
package org.renterio.rcp.photoeditor.widgets;

import java.util.HashMap;

/**
 * A profile manages the state of possible transformations (crop,resize)
 * applied to an image.
 *
 */

public class ImageEditorProfile {

    protected String name;

    protected String label;

    protected HashMap<String, ProfileSettings> mSettings = new HashMap<String, ProfileSettings>();

    protected HashMap<String, Integer> mCaption = new HashMap<String, Integer>();

    protected HashMap<String, Integer> mHeadline = new HashMap<String, Integer>();

    protected String mByLineCase;

    protected String mCreditLineCase;



    public ImageEditorProfile(String name) {
        // Each of the five presets starts from DefaultImageEditorProfile's defaults and can later
        // be overridden through setSettings(key, settings).
        this.name = name;
        setSettings(ProfileManager.HIDEF,
                DefaultImageEditorProfile.getDefaultSettings(ProfileManager.HIDEF));
        setSettings(ProfileManager.FULL,
                DefaultImageEditorProfile.getDefaultSettings(ProfileManager.FULL));
        setSettings(ProfileManager.MEDIUM,
                DefaultImageEditorProfile.getDefaultSettings(ProfileManager.MEDIUM));
        setSettings(ProfileManager.THUMBNAIL,
                DefaultImageEditorProfile.getDefaultSettings(ProfileManager.THUMBNAIL));
        setSettings(ProfileManager.SQUARED_THUMBNAIL,
                DefaultImageEditorProfile.getDefaultSettings(ProfileManager.SQUARED_THUMBNAIL));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        // The label falls back to the name and is stored, so after one getLabel call a later
        // setName no longer changes it: name "A", getLabel gives "A", then setName("B") still
        // leaves the label "A".
        if (label == null)
            label = name;
        return label;
    }

    public void setSettings(String key, ProfileSettings settings) {
        // put replaces any settings already under that key, including a default from the
        // constructor.
        mSettings.put(key, settings);
    }

    public ProfileSettings getSettings(String preset) {
        // Returns null for a preset that has no entry.
        return mSettings.get(preset);
    }

    public HashMap<String, Integer> getCaption() {
        return mCaption;
    }

    public void setCaption(HashMap<String, Integer> caption) {
        this.mCaption = caption;
    }

    public String getByLineCase() {
        return mByLineCase;
    }

    public void setByLineCase(String byLineCase) {
        this.mByLineCase = byLineCase;
    }

    public String getCreditLineCase() {
        return mCreditLineCase;
    }

    public void setCreditLineCase(String creditLineCase) {
        this.mCreditLineCase = creditLineCase;
    }

    public HashMap<String, Integer> getHeadline() {
        return mHeadline;
    }

    public void setHeadline(HashMap<String, Integer> headline) {
        this.mHeadline = headline;
    }

    public HashMap<String, ProfileSettings> getSettings() {
        return mSettings;
    }

    public void setSettings(HashMap<String, ProfileSettings> settings) {
        // Replaces the whole map, dropping the constructor's defaults unless the new map holds
        // them.
        this.mSettings = settings;
    }

}
