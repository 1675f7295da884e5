/*
 * Extends the base image view into an editor. It registers undo, redo, crop, rotate and flip
 * actions, places them in toolbar groups, and turns each edit into a transform command run through
 * one CommandStack so the edit can be undone. The stack calls back commandExecuted, which
 * refreshes undo and redo enablement from the stack's state. Canvas events arrive through
 * handleImageCanvasEvent and are routed to overridable hooks, and the selection-state hook
 * switches crop on or off. Actions are registered under their ids in makeActions and fetched back
 * by those ids through getAction.
 */
package org.renterio.rcp.photoeditor.widgets;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.renterio.eclipse.ui.UIActivator;
import org.renterio.eclipse.ui.utils.BusyCursor;
import org.renterio.eclipse.ui.utils.ImageUtils;
import org.renterio.eclipse.ui.widgets.IImageCanvasListener;
import org.renterio.eclipse.ui.widgets.SWTImageCanvas;
import org.renterio.rcp.photoeditor.interfaces.ICommand;
import org.renterio.rcp.photoeditor.interfaces.ICommandListener;
import org.renterio.rcp.photoeditor.transforms.CommandStack;
import org.renterio.rcp.photoeditor.transforms.CropTransform;
import org.renterio.rcp.photoeditor.transforms.FlipTransform;
import org.renterio.rcp.photoeditor.transforms.RotateTransform;

/**
 * Image editor widget supporting cropping, rotating, flipping.
 */
public class ImageEditor extends ImageView implements ICommandListener,
        IImageCanvasListener {

    /**
     * Names of toolbar groups; fillToolBar nests them so each new group is appended inside an
     * earlier one and its items follow in that order.
     */
    public static final String EDIT_GROUP = "GRP_EDIT";

    public static final String RESIZE_GROUP = "GRP_RESIZE";

    public static final String ROTATE_GROUP = "GRP_ROTATE";

    public static final String CROP_GROUP = "GRP_CROP";

    public static final String SIZE_GROUP = "GRP_SIZE";

    public static final String RESIZE = "org.renterio.rcp.photoeditor.action.resize";

    /**
     * Ids of the editor's own actions; each action sets one as its id, and the rest of the class
     * fetches the action back with getAction.
     */
    public static final String CROP = "CROP";

    public static final String UNDO = "UNDO";

    public static final String REDO = "REDO";

    /**
     * The rotate and flip ids double as keys for their icons in UIActivator.getImageDescriptor.
     */
    public static final String ROTATE_LEFT = "org.renterio.rcp.photoeditor.action.rotateLeft";

    public static final String ROTATE_RIGHT = "org.renterio.rcp.photoeditor.action.rotateRight";

    public static final String FLIP_HORIZONTAL = "org.renterio.rcp.photoeditor.action.flipHorizontal";

    public static final String FLIP_VERTICAL = "org.renterio.rcp.photoeditor.action.flipVertical";


    /**
     * One stack per editor holds the executed transforms for undo and redo; it is cleared when the
     * editor is disposed.
     */
    protected CommandStack mCommandStack = new CommandStack();

    public ImageEditor() {
        // Subscribing here lets the stack report commands back to commandExecuted.
        mCommandStack.addCommandListener(this);
    }

    @Override
    public void dispose() {
        // The stack is emptied before the base view is torn down; the null check covers a subclass
        // that has set the protected field to null.
        if (mCommandStack != null)
            mCommandStack.clear();
        super.dispose();
    }

    public CommandStack getCommandStack() {
        return mCommandStack;
    }

    /* COMMAND LISTENER */

    public void commandExecuted(ICommand command, boolean undone) {
        // The undone flag is ignored; both buttons take their state straight from the stack after
        // whatever step just ran.
        getAction(UNDO).setEnabled(mCommandStack.canUndo());
        getAction(REDO).setEnabled(mCommandStack.canRedo());
    }

    protected void enableCrop(boolean enable) {
        // Crop starts disabled in CropAction and is switched by selection visibility and by
        // doCrop.
        getAction(CROP).setEnabled(enable);
    }

    @Override
    protected void makeActions() {
        // The base view's actions are made first, then the seven editing actions, each stored
        // under the id it sets in its constructor.
        super.makeActions();
        registerAction(new UndoAction());
        registerAction(new RedoAction());
        registerAction(new CropAction());
        registerAction(new RotateLeftAction());
        registerAction(new RotateRightAction());
        registerAction(new FlipHorizontalAction());
        registerAction(new FlipVerticalAction());
    }

    @Override
    protected void fillToolBar(IToolBarManager manager) {
        // The base toolbar must be filled first, because the edit separator is appended into its
        // ZOOM_GROUP.
        super.fillToolBar(manager);

        manager.appendToGroup(ZOOM_GROUP, new Separator(EDIT_GROUP));
        manager.appendToGroup(EDIT_GROUP, getAction(UNDO));
        manager.appendToGroup(EDIT_GROUP, getAction(REDO));
        // RESIZE_GROUP gets no items here; it marks a slot between the undo/redo pair and the
        // rotate group.
        manager.appendToGroup(EDIT_GROUP, new Separator(RESIZE_GROUP));
        manager.appendToGroup(RESIZE_GROUP, new Separator(ROTATE_GROUP));
        manager.appendToGroup(ROTATE_GROUP, getAction(ROTATE_LEFT));
        manager.appendToGroup(ROTATE_GROUP, getAction(ROTATE_RIGHT));
        manager.appendToGroup(ROTATE_GROUP, getAction(FLIP_HORIZONTAL));
        manager.appendToGroup(ROTATE_GROUP, getAction(FLIP_VERTICAL));

        // A GroupMarker, unlike a Separator, draws no line, so crop sits directly among the
        // selection items.
        manager.appendToGroup(SELECT_GROUP, new GroupMarker(CROP_GROUP));
        manager.appendToGroup(CROP_GROUP, getAction(CROP));
    }

    /**
     * Empty hook for subclasses, called on each SELECTION_CHANGED event.
     */
    protected void selectionRectangleChanged() {
        // OVERRIDE
    }

    protected void selectionStateChanged() {
        // Crop is usable only while the canvas shows a selection rectangle.
        enableCrop(mCanvas.getSelectionRectangle().isVisible());
    }

    protected void selectionRectangleDblClick() {
        // A double click on the selection runs crop at once, the same path as the toolbar button.
        getAction(CROP).run();
    }

    protected void imageZoomed() {
        // OVERRIDE
    }

    protected void imageChanged() {
        // OVERRIDE
    }

    /**
     * Each canvas event runs its hook below. Any other code is ignored.
     */
    public void handleImageCanvasEvent(SWTImageCanvas canvas, int eventType) {
        switch (eventType) {
        case IMAGE_CHANGED:
            imageChanged();
            break;
        case ZOOM_CHANGED:
            imageZoomed();
            break;
        case SELECTION_STATE_CHANGED:
            selectionStateChanged();
            break;
        case SELECTION_CHANGED:
            selectionRectangleChanged();
            break;
        case SELECTION_DOUBLE_CLICK:
            selectionRectangleDblClick();
            break;
        default:
            break;
        }

    }

    protected void doCrop(Image imageToCrop, Rectangle bounds) {
        // The transform receives this editor, the current image and the selection's virtual
        // rectangle; running it through the stack makes the crop undoable.
        CropTransform crop = new CropTransform(this, imageToCrop, bounds);
        mCommandStack.execute(crop);
        // Crop stays disabled until the canvas reports SELECTION_STATE_CHANGED.
        enableCrop(false);
    }

    class CropAction extends Action {

        public CropAction() {
            setId(CROP);
            setText("Crop");
            setToolTipText("Crop");
            ISharedImages imgs = PlatformUI.getWorkbench().getSharedImages();
            setImageDescriptor(imgs.getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
            setDisabledImageDescriptor(imgs.getImageDescriptor(ISharedImages.IMG_TOOL_CUT_DISABLED));
            setEnabled(false);
        }

        @Override
        public void run() {
            // asyncExec defers the crop to a later pass of the UI event loop, so the image and
            // selection rectangle are read at that moment rather than when the action fired.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    try {
                        BusyCursor.show();
                        doCrop(getImage(),
                                mCanvas.getSelectionRectangle().getVirtualRect());
                    } finally {
                        // Hiding in finally restores the cursor even if the crop throws.
                        BusyCursor.hide();
                    }
                }
            });

        }
    }

    class RotateRightAction extends Action {

        public RotateRightAction() {
            setId(ROTATE_RIGHT);
            setText("Rotate Right");
            setToolTipText("Rotate Rigth");
            setImageDescriptor(UIActivator.getImageDescriptor(ROTATE_RIGHT));
        }

        @Override
        public void run() {
            // SWT.RIGHT selects the rotation direction; unlike crop, this runs synchronously
            // inside the action.
            RotateTransform rotate = new RotateTransform(ImageEditor.this,
                    SWT.RIGHT);
            try {
                BusyCursor.show();
                mCommandStack.execute(rotate);
            } finally {
                BusyCursor.hide();
            }
        }
    }

    class RotateLeftAction extends Action {

        public RotateLeftAction() {
            setId(ROTATE_LEFT);
            setText("Rotate Left");
            setToolTipText("Roate Left");
            setImageDescriptor(UIActivator.getImageDescriptor(ROTATE_LEFT));
        }

        @Override
        public void run() {
            // Same as rotate right, but with SWT.LEFT as the direction.
            RotateTransform rotate = new RotateTransform(ImageEditor.this,
                    SWT.LEFT);
            try {
                BusyCursor.show();
                mCommandStack.execute(rotate);
            } finally {
                BusyCursor.hide();
            }
        }
    }

    class FlipHorizontalAction extends Action {

        public FlipHorizontalAction() {
            setId(FLIP_HORIZONTAL);
            setText("Flip Horizontal");
            setToolTipText("Flip Horizontal");
            setImageDescriptor(UIActivator.getImageDescriptor(FLIP_HORIZONTAL));
        }

        @Override
        public void run() {
            // SWT.HORIZONTAL picks the flip axis passed to the transform, and the stack records
            // the command for undo.
            FlipTransform flip = new FlipTransform(ImageEditor.this, SWT.HORIZONTAL);
            try {
                BusyCursor.show();
                mCommandStack.execute(flip);
            } finally {
                BusyCursor.hide();
            }
        }
    }

    class FlipVerticalAction extends Action {

        public FlipVerticalAction() {
            setId(FLIP_VERTICAL);
            setText("Flip Vertical");
            setToolTipText("Flip Vertical");
            setImageDescriptor(UIActivator.getImageDescriptor(FLIP_VERTICAL));
        }

        @Override
        public void run() {
            // SWT.VERTICAL picks the other flip axis; otherwise identical to the horizontal flip.
            FlipTransform flip = new FlipTransform(ImageEditor.this, SWT.VERTICAL);
            try {
                BusyCursor.show();
                mCommandStack.execute(flip);
            } finally {
                BusyCursor.hide();
            }
        }
    }

    class UndoAction extends Action {

        public UndoAction() {
            setId(UNDO);
            setText("Undo");
            setToolTipText("Undo");
            ISharedImages imgs = PlatformUI.getWorkbench().getSharedImages();
            setImageDescriptor(imgs.getImageDescriptor(ISharedImages.IMG_TOOL_UNDO));
            setDisabledImageDescriptor(imgs.getImageDescriptor(ISharedImages.IMG_TOOL_UNDO_DISABLED));
            // Starts disabled while the stack is empty; commandExecuted turns it on once canUndo
            // reports true.
            setEnabled(false);
        }

        @Override
        public void run() {
            try {
                BusyCursor.show();
                // Undo is delegated to the stack, which picks the command to reverse.
                mCommandStack.undo();
            } finally {
                BusyCursor.hide();
            }
        }
    }

    class RedoAction extends Action {

        public RedoAction() {
            setId(REDO);
            setText("Redo");
            setToolTipText("Redo");
            ISharedImages imgs =
                    PlatformUI.getWorkbench().getSharedImages();
            setImageDescriptor(imgs.getImageDescriptor(ISharedImages.IMG_TOOL_REDO));
            setDisabledImageDescriptor(imgs.getImageDescriptor(ISharedImages.IMG_TOOL_REDO_DISABLED));
            // Starts disabled; commandExecuted enables it once canRedo reports true.
            setEnabled(false);
        }

        @Override
        public void run() {
            try {
                BusyCursor.show();
                // Redo is delegated to the stack, which picks the command to reapply.
                mCommandStack.redo();
            } finally {
                BusyCursor.hide();
            }
        }
    }


    public static void main(String[] args) {
        // Standalone demo: builds a shell, creates the editor's control on it before setting an
        // image, and pumps events until the shell closes.
        final Display display = new Display();
        final Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        final ImageEditor editor = new ImageEditor();
        editor.createControl(shell);

        final Image image = ImageUtils.loadImage("/home/jdoe/tmp/it01.jpg");
        editor.setImage(image);
        shell.pack();
        shell.open();
        while (!shell.isDisposed()) {
            // Standard SWT loop: sleep when no event is pending, exit once the shell is disposed.
            if (!display.readAndDispatch())
                display.sleep();
        }
        // The display is disposed only after the loop ends.
        display.dispose();

}


}
