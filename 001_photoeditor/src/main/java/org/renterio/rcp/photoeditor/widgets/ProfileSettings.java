/*
 * Holds one named size entry of a profile: target width and height, orientation sizes and limits,
 * a strict flag and two booleans, each stored and returned unchanged by its setter and getter.
 */
package org.renterio.rcp.photoeditor.widgets;

/**
 * Size and export settings associated to a profile.
 *
 */
public class ProfileSettings {

    /**
     * Fields are package-visible; the XML handler in ProfileManager reads maxPortraitWidth and
     * maxLanscapeHeight directly.
     */
    boolean keepAspectRatio;

    int width;

    int height;

    int landscapeSize;

    int portretSize;

    int maxPortraitWidth;

    int maxLanscapeHeight;

    /**
     * Starts at 0 until the XML loader sets the parsed value or the default profile's.
     */
    int strict = 0;

    boolean included;

    /**
     * True only when both dimensions are nonzero: width 800 with height 0 gives false.
     * SelectDialog disables its orientation buttons when this is true.
     */
    public boolean hasFixedSize() {
        return width != 0 && height != 0;
    }

    public int getLandscapeSize() {
        return landscapeSize;
    }

    public void setLandscapeSize(int landscapeSize) {
        this.landscapeSize = landscapeSize;
    }

    public void setStrict(int flag) {
        strict = flag;
    }

    public int getStrict() {
        return strict;
    }

    public void setKeepAspectRatio(boolean flag) {
        keepAspectRatio = flag;
    }

    public boolean getKeepAspectRatio() {
        return keepAspectRatio;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getMaxPortraitWidth() {
        return maxPortraitWidth;
    }

    public void setMaxPortraitWidth(int maxPortraitWidth) {
        this.maxPortraitWidth = maxPortraitWidth;
    }

    public int getMaxLanscapeHeight() {
        return maxLanscapeHeight;
    }

    public void setMaxLanscapeHeight(int maxLanscapeHeight) {
        this.maxLanscapeHeight = maxLanscapeHeight;
    }

    public int getPortretSize() {
        return portretSize;
    }

    public void setPortretSize(int portretSize) {
        this.portretSize = portretSize;
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean enabled) {
        this.included = enabled;
    }

}
