/*
 * Holds image-editor profiles in a map keyed by name, tracks which profile is the default and
 * which is current, and notifies registered listeners when the current profile is set.
 * Construction seeds the map with one built-in profile, which becomes both default and current.
 * readProfiles then parses an XML stream with a SAX handler that builds more profiles; any
 * settings attribute the XML leaves out is filled from the default profile's settings of the same
 * name. A shared instance is created eagerly, but the public constructor allows separate
 * instances, each with its own map and listeners.
 */
package org.renterio.rcp.photoeditor.widgets;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.renterio.eclipse.ui.dialogs.common.ListenerList;
import org.renterio.rcp.photoeditor.interfaces.IProfileChangeListener;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Keeps the list of managed profiles.
 *
 * <p>Additional profile definitions can be read from an XML stream.
 *
 */
public class ProfileManager {

    public static final String FULL = "full";

    public static final String MEDIUM = "medium";

    public static final String THUMBNAIL = "thumbnail";

    public static final String SQUARED_THUMBNAIL = "squaredThumbnail";

    public static final String HIDEF = "hd";

    /**
     * Created when the class initializes, so the built-in profile exists before getInstance first
     * returns.
     */
    private static ProfileManager instance = new ProfileManager();

    private ListenerList listeners = new ListenerList();

    /**
     * A profile added under a name already present replaces the earlier one.
     */
    private HashMap<String, ImageEditorProfile> profiles = new HashMap<String, ImageEditorProfile>();

    /**
     * Stored as names rather than objects, so the getters resolve them through the map on each
     * call and return null when no profile has that name.
     */
    private String currentProfileName;

    private String defaultProfileName;

    public static ProfileManager getInstance() {
        return instance;
    }

    /**
     * Create a ProfileManager and load pre-defined profiles.
     */
    public ProfileManager() {
        loadProfiles();
    }

    public ImageEditorProfile getProfile(String name) {
        return profiles.get(name);
    }

    public void addProfile(ImageEditorProfile profile) {
        profiles.put(profile.getName(), profile);
    }

    /**
     * Returns a new list on each call. Its order is the HashMap's iteration order, not the order
     * of adding, and it stays stable only while the map is unchanged.
     */
    public List<ImageEditorProfile> getProfiles() {
        return new ArrayList<ImageEditorProfile>(profiles.values());
    }

    public ImageEditorProfile getDefaultProfile() {
        return getProfile(defaultProfileName);
    }

    public void setDefaultProfile(ImageEditorProfile profile) {
        this.defaultProfileName = profile.getName();
    }

    public ImageEditorProfile getCurrentProfile() {
        return getProfile(currentProfileName);
    }

    public void setCurrentProfile(ImageEditorProfile profile) {
        this.currentProfileName = profile.getName();
        // Listeners are told only through this setter; reset and the XML default element change
        // the current name without firing.
        fireProfileChanged(profile);
    }

    public void reset() {
        currentProfileName = defaultProfileName;
    }

    public void loadProfiles() {
        // a single default profile is created
        DefaultImageEditorProfile profile = new DefaultImageEditorProfile();
        addProfile(profile);
        // by default this is the default and the current profile.
        setDefaultProfile(profile);
        // Copies the default name into the current name, so both refer to the built-in profile.
        reset();
    }

    public void addProfileChangeListener(IProfileChangeListener listener) {
        listeners.add(listener);
    }

    public void removeProfileChangeListener(IProfileChangeListener listener) {
        listeners.remove(listener);
    }

    public void fireProfileChanged(ImageEditorProfile profile) {
        // Each registered object is cast back to IProfileChangeListener, the type
        // addProfileChangeListener accepts.
        for (Object listener : listeners.getListeners()) {
            ((IProfileChangeListener) listener).profileChanged(profile);
        }
    }

    /**
     * Sax handler for a custom xml format.
     */
    class XMLHandler extends DefaultHandler {

        /**
         * The profile being built between a profile start tag and its end tag; nested settings,
         * caption, byLine, creditLine and headLine elements write into it.
         */
        ImageEditorProfile profile;

        /**
         * SAX may deliver the default element's text over several characters calls, so the pieces
         * are appended here until the end tag.
         */
        StringBuffer mBuffer = new StringBuffer();

        /**
         * True only between the start and end of a default element, so text from other elements is
         * ignored.
         */
        boolean isAcceptingText = false;

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            if ("default".equals(localName)) {
                isAcceptingText = true;
            } else if (localName.equals("profile")) {
                // Profiles without a name attribute all get Unnamed, so a later one replaces an
                // earlier one in the map.
                String name = attributes.getValue("name");
                if (name == null) {
                    name = "Unnamed";
                }
                profile = new ImageEditorProfile(name);
            } else if (localName.equals("settings")) {
                String name = attributes.getValue("name");
                if (name == null) {
                    name = HIDEF;
                }
                ProfileSettings setting = new ProfileSettings();
                // Settings are built only when the default profile already has settings under this
                // name; otherwise nothing is stored. Each missing attribute takes the default's
                // value, so width="200" under the name thumbnail gives width 200 and copies every
                // other field from the default thumbnail settings.
                ProfileSettings def = getDefaultProfile().getSettings(name);
                if (def != null) { // defaults exists, load from XML
                    String value = attributes.getValue("width");
                    if (value != null) {
                        // Integer.parseInt throws NumberFormatException on non-numeric text; it
                        // leaves startElement and ends the parse started in readProfiles.
                        setting.setWidth(Integer.parseInt(value));
                    } else {
                        setting.setWidth(def.getWidth());
                    }
                    value = attributes.getValue("height");
                    if (value != null) {
                        setting.setHeight(Integer.parseInt(value));
                    } else {
                        setting.setHeight(def.getHeight());
                    }
                    value = attributes.getValue("landscapeSize");
                    if (value != null) {
                        setting.setLandscapeSize(Integer.parseInt(value));
                    } else {
                        setting.setLandscapeSize(def.getLandscapeSize());
                    }
                    value = attributes.getValue("portretSize");
                    if (value != null) {
                        setting.setPortretSize(Integer.parseInt(value));
                    } else {
                        setting.setPortretSize(def.getPortretSize());
                    }

                    value = attributes.getValue("strict");
                    if (value != null) {
                        setting.setStrict(Integer.parseInt(value));
                    } else {
                        setting.setStrict(def.getStrict());
                    }
                    value = attributes.getValue("maxPortraitWidth");
                    if (value != null) {
                        setting.setMaxPortraitWidth(Integer.parseInt(value));
                    } else {
                        setting.setMaxPortraitWidth(def.maxPortraitWidth);
                    }
                    value = attributes.getValue("maxLandscapeHeight");
                    if (value != null) {
                        setting.setMaxLanscapeHeight(Integer.parseInt(value));
                    } else {
                        setting.setMaxLanscapeHeight(def.maxLanscapeHeight);
                    }
                    value = attributes.getValue("keepAspectRatio");
                    if (value != null) {
                        // Boolean.parseBoolean gives true only for the text true in any letter
                        // case; yes or 1 give false.
                        setting.setKeepAspectRatio(Boolean.parseBoolean(value));
                    } else {
                        setting.setKeepAspectRatio(def.getKeepAspectRatio());
                    }
                    value = attributes.getValue("includeCheckBox");
                    if (value != null) {
                        setting.setIncluded(Boolean.parseBoolean(value));
                    } else {
                        setting.setIncluded(def.isIncluded());
                    }
                    // store setting with name
                    profile.setSettings(name, setting);
                }
            } else if (localName.equals("caption")) {
                // Caption limits are kept as a map with the keys minLength and maxLength,
                // defaulting to 0 and 55 when absent.
                HashMap<String, Integer> caption = new HashMap<String, Integer>();
                String value = attributes.getValue("minLength");
                if (value != null) {
                    caption.put("minLength", Integer.parseInt(value));
                } else {
                    caption.put("minLength", 0);
                }
                value = attributes.getValue("maxLength");
                if (value != null) {
                    caption.put("maxLength", Integer.parseInt(value));
                } else {
                    caption.put("maxLength", 55);
                }
                profile.setCaption(caption);
            } else if (localName.equals("byLine")) {
                String value = attributes.getValue("case");
                // The case attribute is passed on as read, null when absent.
                profile.setByLineCase(value);
            } else if (localName.equals("creditLine")) {
                String value = attributes.getValue("case");
                profile.setCreditLineCase(value);
            } else if (localName.equals("headLine")) {
                // Same keys and defaults as the caption.
                HashMap<String, Integer> headline = new HashMap<String, Integer>();
                String value = attributes.getValue("minLength");
                if (value != null) {
                    headline.put("minLength", Integer.parseInt(value));
                } else {
                    headline.put("minLength", 0);
                }
                value = attributes.getValue("maxLength");
                if (value != null) {
                    headline.put("maxLength", Integer.parseInt(value));
                } else {
                    headline.put("maxLength", 55);
                }
                profile.setHeadline(headline);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            if (localName.equals("profile")) {
                // A profile enters the map only when its end tag is reached.
                addProfile(profile);
            } else if (localName.equals("default")) {
                // the "default" element selects the current profile
                currentProfileName = mBuffer.toString();
                // Clearing lets a later default element start from empty text.
                mBuffer.setLength(0);
                isAcceptingText = false;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            if (isAcceptingText) {
                mBuffer.append(ch, start, length);
            }
        }

    }

    public void readProfiles(InputStream in) throws Exception {
        XMLReader reader = XMLReaderFactory.createXMLReader();
        // do not resolve external entities
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // A new handler per call, so buffer and flag state never carries over between parses;
        // parsed profiles go into this manager and may replace the built-in one by name.
        reader.setContentHandler(new XMLHandler());
        reader.parse(new InputSource(in));
    }

}
