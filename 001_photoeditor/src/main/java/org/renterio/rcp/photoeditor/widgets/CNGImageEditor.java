/*
 * Adds profile-driven sizing to a general image editor. Sizes from the current profile, supplied
 * by the abstract getProfileSettings, drive the recommended zoom, the recommended resize and the
 * fixed portrait and landscape selections; doCrop then crops a selection and can scale the result
 * to mDesiredCropSize. The editor registers with the ProfileManager singleton in its constructor
 * and unregisters in dispose, and profile changes update the toolbar's profile item. Crops and
 * resizes raise mImageCropLevel, and undone CropTransform or ResizeTransform commands lower it, so
 * wasImageCropped reports whether any net crop or resize remains. The toolbar, the keyboard
 * tracker and imageChanged look actions up by id, so they depend on makeActions having registered
 * them, and zooming past 1:1 is refused with a warning.
 */
package org.renterio.rcp.photoeditor.widgets;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.renterio.eclipse.ui.UIActivator;
import org.renterio.eclipse.ui.utils.BusyCursor;
import org.renterio.eclipse.ui.utils.ImageUtils;
import org.renterio.eclipse.ui.utils.UI;
import org.renterio.eclipse.ui.widgets.SWTImageCanvas;
import org.renterio.eclipse.ui.widgets.SelectionRectangle;
import org.renterio.rcp.photoeditor.interfaces.ICNGHiDefImageProvider;
import org.renterio.rcp.photoeditor.interfaces.ICommand;
import org.renterio.rcp.photoeditor.interfaces.IProfileChangeListener;
import org.renterio.rcp.photoeditor.transforms.CropTransform;
import org.renterio.rcp.photoeditor.transforms.ResizeTransform;

/**
 * Main editor class that provides some actions like recommended size, select,
 * resize ...
 *
 * Listens to profile changes.
 */
public abstract class CNGImageEditor extends ImageEditor implements
        IProfileChangeListener {

    //
    // Actions Ids
    //
    public static final String RECO_ZOOM = "org.renterio.rcp.photoeditor.action.zoomRecommended";

    public static final String ORIG_SIZE = "ORIG_SIZE";

    public static final String HIDEF_SIZE = "HIDEF_SIZE";

    /**
     * Each action uses its id constant both as its action id and as the key passed to
     * UIActivator.getImageDescriptor for its icon.
     */
    public static final String RECO_SIZE = "org.renterio.rcp.photoeditor.action.preferedSize";

    public static final String SEL_PORTRAIT = "org.renterio.rcp.photoeditor.action.selectionPortrait";

    public static final String SEL_LANDSCAPE = "org.renterio.rcp.photoeditor.action.selectionLandscape";

    public static final String EXTERNAL_EDIT = "org.renterio.rcp.photoeditor.action.externalEditor";

    public static final String REFRESH = "org.renterio.rcp.photoeditor.action.refresh";

    public static final String PROFILES = "PROFILES";

    /**
     * Gives the short side of a portrait or landscape selection as a share of the profile size
     * when the image's orientation differs from the one requested; a size of 1200 gives 800.
     */
    public static final double CROP_SELECTION_RATIO = 2.0 / 3;

    // State
    private boolean mInitialEditMode = false;

    /**
     * Current edit mode, changed by setEditMode; setInitialEditMode writes both this field and
     * mInitialEditMode.
     */
    private boolean mEditMode = false;

    /**
     * Private and never written in this class, so isIncludeInDoc returns true.
     */
    private boolean mIncludeInDoc = true;

    // Profile selection contribution item
    private ProfilesContributionItem mProfilesContributionItem;

    // last state change command executed
    ICommand mLastCommand;

    // Enable external editor launch
    ExternalEditorHandler mExternalEditorHandler;

    /**
     * Null until setHiDefImageProvider is called; it is stored and returned as given.
     */
    ICNGHiDefImageProvider mHiDefImageProvider;

    boolean mExternalEditorLaunched = false;

    // original image data
    ImageData mOriginalImage = null;

    // desired crop size
    Point mDesiredCropSize = new Point(0, 0);

    // number of crop or resize steps applied, 0: no crop
    protected int mImageCropLevel = 0;

    /*
     * === Constructor ===
     */

    public CNGImageEditor() {
        // Both helpers receive this editor, and registering with the singleton ProfileManager
        // keeps a reference to the editor until dispose removes it.
        mExternalEditorHandler = new ExternalEditorHandler(this);
        mProfilesContributionItem = new ProfilesContributionItem(this);
        ProfileManager.getInstance().addProfileChangeListener(this);
    }

    @Override
    public Control createControl(Composite parent, int style) {
        return super.createControl(parent, style);
    }

    /*
     * === Public API ===
     */

    public boolean isIncludeInDoc() {
        return mIncludeInDoc;
    }

    /*
     * === API ===
     */
    public void setInitialEditMode(boolean edit) {
        // Sets the current mode along with the initial one, so both start equal; later setEditMode
        // calls change only the current mode.
        mInitialEditMode = edit;
        setEditMode(edit);
    }

    public boolean getInitialEditMode() {
        return mInitialEditMode;
    }

    public void setEditMode(boolean edit) {
        mEditMode = edit;
    }

    public boolean getEditMode() {
        return mEditMode;
    }

    public ImageData getOriginalImage() {
        return mOriginalImage;
    }

    public void setOriginalImageData(ImageData data) {
        // Keeps the passed ImageData as the original before showing it, so getOriginalImage still
        // returns this object after later transforms replace the displayed image.
        mOriginalImage = data;
        setImageData(data);
    }

    public void setHiDefImageProvider(ICNGHiDefImageProvider provider) {
        mHiDefImageProvider = provider;
    }

    public ICNGHiDefImageProvider getHiDefImageProvider() {
        return mHiDefImageProvider;
    }

    /*
     * === IProfileChangeListener ===
     */

    public void profileChanged(ImageEditorProfile profile) {
        // Fires a command event with no command, which notifies command-stack listeners without
        // executing anything; if it reaches commandExecuted below, the null command fails both
        // instanceof checks and the crop level stays unchanged.
        mProfilesContributionItem.setProfile(profile);
        mCommandStack.fireCommandEvent(null, false);
    }

    /*
     * === Image Editor Hooks ===
     */

    public ImageEditorProfile getProfile() {
        // Read from the singleton on each call, so a profile change is seen at once without being
        // cached here.
        return ProfileManager.getInstance().getCurrentProfile();
    }

    @Override
    public void dispose() {
        // After the superclass cleans up, the editor unregisters from ProfileManager so the
        // manager stops calling profileChanged on it.
        super.dispose();
        mOriginalImage = null;
        ProfileManager.getInstance().removeProfileChangeListener(this);
        mProfilesContributionItem.dispose();
        mProfilesContributionItem = null;
    }

    /*
     * === Zoom ===
     */

    public double getAspectRatio(Rectangle imageRect) {
        // Width divided by height as doubles; 1600x1200 gives 1.333, and a zero height gives an
        // infinite or NaN result rather than an exception.
        return ((double) imageRect.width) / imageRect.height;
    }

    public double getAspectRatio() {
        // Measures the canvas's source image, not the image returned by getImage.
        return getAspectRatio(mCanvas.getSourceImage().getBounds());
    }

    /*
     * === Profiles ===
     */

    protected static String getExternalEditorProp() {
        // Asks for the editor path only when no "externalEditor" property is stored, then saves
        // the choice; if the dialog is cancelled it returns null and stores nothing, so the next
        // call asks again.
        String editor = sProperties.getProperty("externalEditor");
        if (editor == null) {
            FileDialog dialog = new FileDialog(
                    Display.getDefault().getActiveShell(), SWT.OPEN);
            dialog.setText("Select external editor");
            editor = dialog.open();
            if (editor != null) {
                sProperties.setProperty("externalEditor", editor);
                saveProperties();
            }
        }
        return editor;
    }

    /**
     * Every size calculation below calls this afresh, so its values are read at the time each
     * action runs.
     */
    public abstract ProfileSettings getProfileSettings();

    public final double getPreferredZoomFactor() {
        // Scales the longer image side to the profile size; with size 800 and a 1600x1200 image
        // the factor is 800/1600 = 0.5.
        int size = getProfileSettings().getLandscapeSize();

        Rectangle imageRect = getImage().getBounds();
        int longerSide = imageRect.height > imageRect.width ? imageRect.height
                : imageRect.width;
        return ((double) size) / longerSide;
    }

    /**
     * A fixed profile size wins outright; otherwise the longer side is set to the profile size and
     * the other side is scaled to match, and a non-positive size returns the image bounds
     * unchanged. SWT's getBounds returns a new Rectangle, so changing it here leaves the image
     * untouched.
     */
    public Rectangle getPreferredRectangle() {
        ProfileSettings settings = getProfileSettings();

        // take care of fixed size
        if (settings.hasFixedSize()) {
            return new Rectangle(0, 0, settings.getWidth(),
                    settings.getHeight());
        }

        // adjust size according to desired profile and image orientation.
        Rectangle imageRect = getImage().getBounds();
        // Square images take the landscape branch. Portrait example: 1200x1600 with size 800 gives
        // a factor of 0.5, so the result is 600x800.
        if (imageRect.height > imageRect.width) {
            int size = settings.getLandscapeSize();
            if (size <= 0) {
                return imageRect;
            }
            double portraitZoomFactor = ((double) size) / imageRect.height;
            imageRect.height = size;
            imageRect.width = (int) Math.round(imageRect.width
                    * portraitZoomFactor);
        } else {
            int size = settings.getLandscapeSize();
            if (size <= 0) {
                return imageRect;
            }
            double landscapeZoomFactor = ((double) size) / imageRect.width;
            imageRect.width = size;
            imageRect.height = (int) Math.round(imageRect.height
                    * landscapeZoomFactor);

        }
        return imageRect;
    }

    /**
     * The height is always the profile size. A landscape image gets a width of size*2/3, truncated
     * (900 gives 600x900); a portrait or square image keeps its ratio (1200x1600 with size 800
     * gives round(800*0.75) = 600, so 600x800).
     */
    public Rectangle getPreferredPortretSize() {

        ProfileSettings settings = getProfileSettings();
        // take care of fixed size
        if (settings.hasFixedSize()) {
            return getPreferredRectangle();
        }

        // adjust size according to desired profile and image orientation.
        Rectangle imageRect = getImage().getBounds();
        int size = settings.getLandscapeSize();
        if (size <= 0) {
            return imageRect;
        }
        if (imageRect.width > imageRect.height) { // landscape
            imageRect.width = (int) (size * CROP_SELECTION_RATIO);
        } else { // portret
            imageRect.width = (int) Math.round(size * getAspectRatio(imageRect));
        }
        imageRect.height = size;
        return imageRect;
    }

    /**
     * The width is always the profile size. A landscape image keeps its ratio (1600x1200 with size
     * 800 gives round(800/1.333) = 600); a portrait or square image gets a height of size*2/3,
     * truncated, so 800 gives 533.
     */
    public Rectangle getPreferredLandscapeSize() {

        ProfileSettings settings = getProfileSettings();
        // take care of fixed size
        if (settings.hasFixedSize()) {
            return getPreferredRectangle();
        }

        // adjust size according to desired profile and image orientation.
        Rectangle imageRect = getImage().getBounds();
        int size = settings.getLandscapeSize();
        if (size <= 0) {
            return imageRect;
        }
        if (imageRect.width > imageRect.height) {// landscape
            imageRect.height = (int) Math.round(size / getAspectRatio(imageRect));
        } else { // portret
            imageRect.height = (int) (size * CROP_SELECTION_RATIO);
        }
        imageRect.width = size;
        return imageRect;
    }

    /**
     * Only strictly wider images count, so a square image returns false.
     */
    public boolean isLandscape() {
        Rectangle imageRect = getImage().getBounds();
        if (imageRect.height < imageRect.width) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public SWTImageCanvas createImageCanvas(Composite parent, int style) {
        // Turns off drawing of the selection rectangle and free resizing, so selections come from
        // the selection actions, and registers the key tracker and this editor as canvas listener.
        SWTImageCanvas canvas = super.createImageCanvas(parent, style);
        // disable selection rectangles buttons and set minimal constraints
        canvas.getSelectionRectangle().setDrawingEnabled(false);
        canvas.getSelectionRectangle().setFreeResizeMode(false);

        // track some keys
        canvas.addKeyListener(new KeyboardTracker());
        canvas.addImageCanvasListener(this);
        return canvas;
    }

    /**
     * Reacts only on key release; keyPressed does nothing. Letter shortcuts compare against
     * lowercase key codes and act only with Ctrl held.
     */
    class KeyboardTracker implements KeyListener {

        public void keyPressed(KeyEvent event) {
        }

        public void keyReleased(KeyEvent event) {
            switch (event.keyCode) {
            // Both y and z run the UNDO action.
            case 'y': // Ctrl+y => UNDO
            case 'z': // Ctrl+z => UNDO
                if ((event.stateMask & SWT.CTRL) != 0) {
                    getAction(UNDO).run();
                }
                break;
            // delete selection
            case SWT.DEL:
                // Delete hides a visible selection and, if crop is enabled, disables it, so a
                // following Enter does nothing.
                if (mCanvas.getSelectionRectangle().isVisible()) {
                    mCanvas.getSelectionRectangle().setVisible(false);
                }
                if (getAction(CROP).isEnabled()) {
                    enableCrop(false);
                }
                break;

            case SWT.CR:
                // Enter crops only while the CROP action is enabled.
                if (getAction(CROP).isEnabled()) {
                    getAction(CROP).run();
                }
                break;

            case 'o': // o => open
                if ((event.stateMask & SWT.CTRL) != 0) {
                    getAction(LOAD).run();
                }
                break;
            case 's': // Ctrl+s => Save
                if ((event.stateMask & SWT.CTRL) != 0) {
                    getAction(SAVE).run();
                }
                break;
            // Space, plus, minus and Backspace act without checking modifier keys.
            case SWT.SPACE: // SPACE => Recommended Size
                getAction(RECO_SIZE).run();
                break;
            case '+': // +
                getAction(ZOOM_IN).run();
                break;
            case '-': // -
                getAction(ZOOM_OUT).run();
                break;
            case SWT.BS: // BACKSPACE
                getAction(ZOOM_ORIG).run();
                break;
            default:
                break;
            }
        }
    }

    /*
     * === General ===
     */

    @Override
    public void commandExecuted(ICommand cmd, boolean undo) {
        // Only undo lowers the crop level. The matching increments happen in doCrop(),
        // doRecommendedResize() and ResizeAction, not here.
        super.commandExecuted(cmd, undo);
        // update crop level
        if ((undo)
                && ((cmd instanceof CropTransform) || (cmd instanceof ResizeTransform))) {
            // Example: a crop and then a recommended resize give level 2; undoing both returns it
            // to 0, and wasImageCropped is then false.
            mImageCropLevel--;
        }

    }

    @Override
    protected void zoom(double factor) {
        // The check uses the resulting zoom; at 0.8, a step of 1.25 gives 1.0 and is applied,
        // while 1.5 gives 1.2 and is refused.
        if ((mCanvas.getZoomFactor() * factor) <= 1) {
            super.zoom(factor);
        } else {
            UI.showWarning("Zoom over 1:1 ratio is not allowed");
        }
    }

    @Override
    protected void zoomTo(double factor) {
        // Unlike zoom, this checks the absolute target factor.
        if (factor <= 1) {
            super.zoomTo(factor);
        } else {
            UI.showWarning("Zoom over 1:1 ratio is not allowed");
        }
    }

    /**
     * An image fails only when both sides are below the profile size. With size 800, 700x900
     * passes because its height reaches 800, while 700x600 fails.
     */
    protected boolean isImageSizeValid(Rectangle imageRect) {

        int prefSize = getProfileSettings().getLandscapeSize();
        // if no size set if Image is ok
        if (prefSize <= 0) {
            return true;

        }
        if ((imageRect.width < prefSize) && (imageRect.height < prefSize)) {
            return false;
        }

        return true;
    }

    protected boolean isImageSizeValid() {
        return isImageSizeValid(getImage().getBounds());
    }

    /**
     * Refused at zoom 1:1 or above; below that it checks the on-screen rectangle, so it is the
     * zoomed size that must meet the profile size.
     */
    protected boolean IsResizeToZoomAllowed() {
        // no resize to zoom at 1:1 or above
        if (mCanvas.getZoomFactor() >= 1) {
            return false;
        }
        return isImageSizeValid(getImageCanvas().getImageRectOnScreen());
    }

    /*
     * === Actions ===
     */

    @Override
    protected void imageZoomed() {
        // nothing to update on zoom
    }

    @Override
    protected void imageChanged() {
        // The superclass update runs first, then RECO_SIZE is enabled only when the image is
        // larger than the preferred rectangle on some side. With a fixed 800x600 profile, a
        // 640x480 image disables it, and a non-positive profile size makes the preferred rectangle
        // equal the image bounds, which also disables it.
        super.imageChanged();
        // disable the preferred size action when the picture is already
        // smaller than the preferred size
        Rectangle imageRect = getImage().getBounds();
        Rectangle prefRect = getPreferredRectangle();
        if ((imageRect.width <= prefRect.width)
                && (imageRect.height <= prefRect.height)) {
            getAction(RECO_SIZE).setEnabled(false);
        } else {
            getAction(RECO_SIZE).setEnabled(true);
        }
    }

    @Override
    protected void selectionStateChanged() {
        super.selectionStateChanged();
    }

    @Override
    protected void makeActions() {
        // The superclass registers its actions first; the ids added here are the ones that
        // fillToolBar, imageChanged and KeyboardTracker later fetch with getAction.
        super.makeActions();
        registerAction(new RecommendedZoomAction());
        registerAction(new ResizeAction());
        registerAction(new SelectAction());
        registerAction(new LandscapeSelectionAction());
        registerAction(new PortraitSelectionAction());
        registerAction(new RecommendedSizeAction());
        registerAction(new ExternalEditAction());
        registerAction(new RefreshAction());
    }

    @Override
    protected void fillToolBar(IToolBarManager toolBarManager) {
        // appendToGroup needs the named group to exist already, so the superclass toolbar must be
        // filled before these additions; the profile selector goes into BEGIN_GROUP.
        super.fillToolBar(toolBarManager);
        toolBarManager.appendToGroup(ZOOM_GROUP, getAction(RECO_ZOOM));
        toolBarManager.appendToGroup(RESIZE_GROUP, getAction(RESIZE));
        toolBarManager.appendToGroup(RESIZE_GROUP, getAction(RECO_SIZE));
        toolBarManager.appendToGroup(SELECT_GROUP, getAction(SELECT));
        toolBarManager.appendToGroup(SELECT_GROUP, getAction(SEL_LANDSCAPE));
        toolBarManager.appendToGroup(SELECT_GROUP, getAction(SEL_PORTRAIT));
        toolBarManager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS,
                getAction(EXTERNAL_EDIT));
        toolBarManager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS,
                getAction(REFRESH));
        toolBarManager.appendToGroup(BEGIN_GROUP, mProfilesContributionItem);
    }

    protected void doRecommendedResize() {
        // Runs the resize through the command stack so it can be undone, then counts it as one
        // crop level; the matching decrement happens in commandExecuted on undo.
        Rectangle preferred = getPreferredRectangle();
        ResizeTransform resize = new ResizeTransform(this, preferred.width,
                preferred.height);
        mCommandStack.execute(resize);
        mImageCropLevel++;
    }

    /**
     * Opens a modal dialog on the canvas shell with a single Ok button as default (index 0);
     * unlike UI.showWarning, which zoom uses, it is tied to this editor's shell.
     */
    public void showWarning(String message) {
        new MessageDialog(getImageCanvas().getShell(), "Image Editor", null,
                message, MessageDialog.WARNING, new String[] { "Ok" }, 0).open();
    }

    public void showError(String message) {
        new MessageDialog(getImageCanvas().getShell(), "Image Editor", null,
                message, MessageDialog.ERROR, new String[] { "Ok" }, 0).open();
    }

    @Override
    protected void doCrop(Image image, Rectangle rect) {
        // A selection equal to the full image bounds is not cropped; the crop action is disabled
        // and the selection hidden instead.
        if (!rect.equals(image.getBounds())) {
            getImageCanvas().setAffineTransform(null);
            super.doCrop(image, rect);
            // scale the cropped image to the desired size, a 0 dimension
            // keeps its proportion
            if (mDesiredCropSize != null
                    && (mDesiredCropSize.x > 0 || mDesiredCropSize.y > 0)) {
                // A zero target dimension is passed as -1 to keep the proportion; a desired size
                // of (600, 0) calls resize(image, 600, -1). mDesiredCropSize is not reset
                // afterwards, so later crops reuse it until a selection action sets it again.
                Image resized = ImageUtils.resize(getImage(),
                        mDesiredCropSize.x == 0 ? -1 : mDesiredCropSize.x,
                        mDesiredCropSize.y == 0 ? -1 : mDesiredCropSize.y);
                getImageCanvas().setAffineTransform(null);
                setImage(resized);
            }
            // Counted once whether or not the cropped image was also scaled.
            mImageCropLevel++;
        } else {
            // selection covers the whole image: nothing to crop
            enableCrop(false);
            getImageCanvas().getSelectionRectangle().setVisible(false);
            getImageCanvas().refresh();
        }
    }

    /**
     * True while crops and resizes outnumber their undos.
     */
    public boolean wasImageCropped() {
        if (mImageCropLevel > 0) {
            return true;
        }
        return false;
    }

    /*
     * ===== Actions =====
     */

    class RecommendedZoomAction extends Action {
        public RecommendedZoomAction() {
            setId(RECO_ZOOM);
            setText("Recommended Zoom");
            setToolTipText("Recommended Zoom");
            setImageDescriptor(UIActivator.getImageDescriptor(RECO_ZOOM));
        }

        @Override
        public void run() {
            // A null control makes BusyIndicator use the current display; the zoom goes straight
            // to the canvas's zoomTo rather than the editor's zoomTo override.
            BusyIndicator.showWhile(null, new Runnable() {
                public void run() {
                    mCanvas.zoomTo(CNGImageEditor.this.getPreferredZoomFactor());
                }
            });

        }
    }

    class ExternalEditAction extends Action {
        public ExternalEditAction() {
            setId(EXTERNAL_EDIT);
            setText("Edit in external editor");
            setToolTipText("Edit in external editor");
            setImageDescriptor(UIActivator.getImageDescriptor(EXTERNAL_EDIT));
        }

        @Override
        public void run() {
            try {
                // The busy cursor is hidden in the finally block whether edit succeeds or throws.
                BusyCursor.show();
                mExternalEditorHandler.edit();
            } catch (IOException e) {
                // clean property so the editor is asked for again
                sProperties.remove("externalEditor");
                // The exception message is appended to the error text.
                UI.showError("Cannot launch external editor\n"
                        + e.getMessage());

                // Also drops the key from ImageView's properties and saves them, so the removal is
                // persisted.
                ImageView.sProperties.remove("externalEditor");
                ImageView.saveProperties();
            } finally {
                BusyCursor.hide();
            }

        }
    }

    class RecommendedSizeAction extends Action {
        public RecommendedSizeAction() {
            setId(RECO_SIZE);
            setText("Recommended Size");
            setToolTipText("Recommended Size");
            setImageDescriptor(UIActivator.getImageDescriptor(RECO_SIZE));
        }

        @Override
        public void run() {
            try {
                // The busy cursor stays up for the resize and is hidden in finally even if the
                // resize throws.
                BusyCursor.show();
                doRecommendedResize();
            } finally {
                BusyCursor.hide();
            }

        }
    }

    class ResizeAction extends Action {
        public ResizeAction() {
            setId(RESIZE);
            setText("Resize");
            setToolTipText("Resize");
            setImageDescriptor(UIActivator.getImageDescriptor(RESIZE));
        }

        @Override
        public void run() {
            try {
                // The size dialog opens before the busy cursor is shown; on cancel the early
                // return still passes through finally, and the crop level rises only after an OK
                // resize.
                SizeDialog dlg = new SizeDialog(getImageCanvas().getShell());
                int ret = dlg.open(CNGImageEditor.this);
                BusyCursor.show();
                if (ret != IDialogConstants.OK_ID) {
                    return;
                }
                ResizeTransform trans = new ResizeTransform(
                        CNGImageEditor.this, dlg.getWidth(), dlg.getHeight());
                mCommandStack.execute(trans);
                mImageCropLevel++;
            } finally {
                BusyCursor.hide();
            }

        }
    }

    class PortraitSelectionAction extends Action {
        public PortraitSelectionAction() {
            super("", AS_PUSH_BUTTON);
            setId(SEL_PORTRAIT);
            setText("Portrait Selection");
            setToolTipText("Portrait Selection");
            setImageDescriptor(UIActivator.getImageDescriptor(SEL_PORTRAIT));
        }

        @Override
        public void run() {
            // Refuses when the image is smaller than the preferred portrait size on either side
            // and unchecks the button. Otherwise the selection is reset to that size at the
            // origin, and the same size becomes both the minimal size constraint and the crop
            // target that doCrop scales to. Example: 1600x1200 with size 800 gives 533x800, which
            // fits.
            Rectangle imageRect = getImageCanvas().getSourceImage().getBounds();
            Rectangle prefRect = getPreferredPortretSize();
            if ((imageRect.width < prefRect.width)
                    || (imageRect.height < prefRect.height)) {
                showWarning("Cannot apply portrait selection on this image.");
                setChecked(false);
                return;
            }
            SelectionRectangle sr = getImageCanvas().getSelectionRectangle();
            sr.setVisible(false);
            sr.setVirtualRect2D(0, 0, prefRect.width, prefRect.height);
            sr.setPositionSet(false);
            mDesiredCropSize.x = prefRect.width;
            mDesiredCropSize.y = prefRect.height;
            sr.setMinimalSizeConstraint(mDesiredCropSize.x, mDesiredCropSize.y);
            sr.setFreeResizeMode(false);
            sr.setResizeEnabled(true);
            return;
        }
    }

    class LandscapeSelectionAction extends Action {
        public LandscapeSelectionAction() {
            super("", AS_PUSH_BUTTON);
            setId(SEL_LANDSCAPE);
            setText("Landscape Selection");
            setToolTipText("Landscape Selection");
            setImageDescriptor(UIActivator.getImageDescriptor(SEL_LANDSCAPE));
        }

        @Override
        public void run() {
            // Mirror of the portrait selection using getPreferredLandscapeSize; a 1200x1600
            // portrait image with size 800 gives an 800x533 selection.
            Rectangle imageRect = getImageCanvas().getSourceImage().getBounds();
            Rectangle prefRect = getPreferredLandscapeSize();
            if ((imageRect.width < prefRect.width)
                    || (imageRect.height < prefRect.height)) {

                showWarning("Cannot apply landscape selection on this image.");
                setChecked(false);
                return;
            }
            SelectionRectangle sr = getImageCanvas().getSelectionRectangle();
            sr.setVisible(false);
            sr.setVirtualRect2D(0, 0, prefRect.width, prefRect.height);
            sr.setPositionSet(false);
            mDesiredCropSize.x = prefRect.width;
            mDesiredCropSize.y = prefRect.height;
            sr.setMinimalSizeConstraint(mDesiredCropSize.x, mDesiredCropSize.y);
            sr.setFreeResizeMode(false);
            sr.setResizeEnabled(true);
            return;
        }
    }

    class SelectAction extends Action {
        public SelectAction() {
            super("");
            setId(SELECT);
            setText("Select");
            setToolTipText("Free Selection");
            setImageDescriptor(UIActivator.getImageDescriptor(SELECT));
        }

        @Override
        public void run() {
            // The dialog's width and height size the initial selection, while its final width and
            // height become the crop target. A zero final dimension switches to free resizing and
            // passes -1 for that axis: final 0x600 gives the constraint (-1, 600) and later
            // resize(image, -1, 600). If both are zero, the first branch applies and doCrop skips
            // scaling, since neither value is above 0.
            SelectDialog dlg = new SelectDialog(getImageCanvas().getShell());
            int ret = dlg.open(CNGImageEditor.this);

            if (ret == IDialogConstants.OK_ID) {
                SelectionRectangle sr = getImageCanvas().getSelectionRectangle();
                sr.setVisible(false);
                sr.setVirtualRect2D(0, 0, dlg.getWidth(), dlg.getHeight());
                sr.setPositionSet(false);

                mDesiredCropSize.x = dlg.getFinalWidth();
                mDesiredCropSize.y = dlg.getFinalHeight();

                if (mDesiredCropSize.x == 0) {
                    sr.setFreeResizeMode(true);
                    sr.setMinimalSizeConstraint(-1, mDesiredCropSize.y);
                } else if (mDesiredCropSize.y == 0) {
                    sr.setFreeResizeMode(true);
                    sr.setMinimalSizeConstraint(mDesiredCropSize.x, -1);
                } else {
                    sr.setFreeResizeMode(false);
                    sr.setMinimalSizeConstraint(mDesiredCropSize.x,
                            mDesiredCropSize.y);
                }
                sr.setResizeEnabled(true);
            }
        }

    }

    class RefreshAction extends Action {
        public RefreshAction() {
            setId(CNGImageEditor.REFRESH);
            setText("Synchronize");
            setToolTipText("Synchronize with External Editor");
            setImageDescriptor(UIActivator.getImageDescriptor(REFRESH));
        }

        @Override
        public void run() {
            try {
                BusyCursor.show();
                // Refresh runs only after a successful synchronize; an IOException skips it and
                // shows the message in this editor's error dialog.
                mExternalEditorHandler.synchronize();
                refresh();
            } catch (IOException e) {
                showError("Failed to import external modifications\n"
                        + e.getMessage());
            } finally {
                BusyCursor.hide();
            }

        }
    }

}
