/*
 * Shows an image in an SWT canvas under a cool bar whose toolbar holds load, save and zoom
 * actions, and remembers the last open and save folders in a properties file in the user's home
 * directory. createControl builds the cool bar and toolbar, creates and registers the actions
 * through makeActions, lays them into named groups with fillToolBar, and then creates the canvas.
 * Each action and each public image method delegates to the canvas held in mCanvas. The static
 * properties are read once when the class loads and written back whenever a file dialog returns a
 * selection.
 */
package org.renterio.rcp.photoeditor.widgets;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.renterio.eclipse.ui.UIActivator;
import org.renterio.eclipse.ui.utils.BusyCursor;
import org.renterio.eclipse.ui.utils.ImageUtils;
import org.renterio.eclipse.ui.widgets.SWTImageCanvas;
import org.renterio.rcp.photoeditor.interfaces.ITransformProvider;

public class ImageView {
    /**
     * ZOOM_IN_STEP and ZOOM_OUT_STEP hold the same values as F_ZOOM_IN and F_ZOOM_OUT, but only
     * the F_ constants are passed to zoom by the actions.
     */
    public final static double ZOOM_IN_STEP = 1.1;

    public final static double ZOOM_OUT_STEP = 0.9;

    /**
     * Group ids name the separators that fillToolBar adds, so other code can append to a group
     * with appendToGroup.
     */
    public final static String BEGIN_GROUP = "GRP_BEGINE";

    public final static String END_GROUP = "GRP_END";

    public final static String FILE_GROUP = "GRP_FILE";

    public final static String ZOOM_GROUP = "GRP_ZOOM";

    public final static String SELECT_GROUP = "GRP_SELECT";

    /**
     * Action ids are the keys of mActions. The save and zoom ids are also the keys used to fetch
     * their icons from UIActivator, so changing one also changes which icon is found.
     */
    public final static String LOAD = "LOAD";

    public final static String SAVE = "org.renterio.rcp.photoeditor.action.save";

    public final static String ZOOM_ORIG = "org.renterio.rcp.photoeditor"
            + ".action.zoom1";

    public final static String ZOOM_IN = "org.renterio.rcp.photoeditor"
            + ".action.zoomIn";

    public final static String ZOOM_OUT = "org.renterio.rcp.photoeditor"
            + ".action.zoomOut";

    public final static String ZOOM_FIT = "org.renterio.rcp.photoeditor"
            + ".action.zoomFit";

    public final static String SELECT = "org.renterio.rcp.photoeditor"
            + ".action.selection";

    public static final double F_ZOOM_IN = 1.1;

    public static final double F_ZOOM_OUT = 0.9;

    /**
     * Shared by every ImageView in the process. It holds only the openDir and saveDir keys written
     * by the load and save actions.
     */
    static Properties sProperties = new Properties();

    static File sPropertiesFile = new File(System.getProperty("user.home"),
            "image_editor.properties");

    static {
        loadProperties();
    }

    /**
     * A missing or unreadable file raises an IOException that is swallowed, leaving sProperties
     * empty, so the dialogs just get no remembered folder.
     */
    protected static void loadProperties() {
        FileInputStream in = null;
        try {
            in = new FileInputStream(sPropertiesFile);
            sProperties.load(in);
        } catch (IOException e) {
            // ignore
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Overwrites the whole file with every key in sProperties. Write failures are dropped
     * silently, so a folder choice may simply not be remembered next time.
     */
    protected static void saveProperties() {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(sPropertiesFile);
            sProperties.store(out, "CNG Image Editor Properties");
        } catch (IOException e) {
            // ignore
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    class LoadAction extends Action {
        public LoadAction() {
            setId(LOAD);
            setText("Load");
            setToolTipText("Load Image From File");
            setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
                    ISharedImages.IMG_OBJ_FOLDER));
        }

        /**
         * The remembered folder is only a starting point for the dialog. It is replaced by the
         * dialog's final filter path only when the user picks a file; cancelling leaves it
         * unchanged.
         */
        @Override
        public void run() {
            String openDir = sProperties.getProperty("openDir", "");

            FileDialog fileDialog = new FileDialog(getImageCanvas().getShell(),
                    SWT.OPEN);
            fileDialog.setText("Open image file");
            fileDialog.setFilterPath(openDir);
            fileDialog.setFilterExtensions(new String[] { "*.gif;*.jpg;*.png;*.ico;*.bmp" });
            fileDialog.setFilterNames(new String[] { "Image file (gif, jpeg, png, ico, bmp)" });
            String selected = fileDialog.open();
            if (selected != null) {
                String newOpenDir = fileDialog.getFilterPath();
                sProperties.setProperty("openDir", newOpenDir);
                // Saved before loading, so the folder is remembered even if the chosen file then
                // fails to load.
                saveProperties();

                // The finally block makes sure the busy cursor is hidden again if loading throws.
                try {
                    BusyCursor.show();
                    loadImage(selected);
                } finally {
                    BusyCursor.hide();
                }
            }
        }
    }

    class SaveAction extends Action {
        public SaveAction() {
            setId(SAVE);
            setText("Save");
            setToolTipText("Save Image To File");
            setImageDescriptor(UIActivator.getImageDescriptor(SAVE));
        }

        @Override
        public void run() {
            // Mirrors LoadAction but keeps its folder under a separate key, saveDir, so the open
            // and save locations are remembered independently.
            String saveDir = sProperties.getProperty("saveDir", "");
            FileDialog fileDialog = new FileDialog(getImageCanvas().getShell(),
                    SWT.SAVE);
            fileDialog.setText("Save image");
            fileDialog.setFilterPath(saveDir);
            // Only a JPEG filter is offered, and the chosen path is handed unchanged to the
            // canvas's saveImage.
            fileDialog.setFilterExtensions(new String[] { "*.jpg" });
            fileDialog.setFilterNames(new String[] { "Image file (jpeg)" });
            String selected = fileDialog.open();
            if (selected != null) {
                String dir = fileDialog.getFilterPath();
                sProperties.setProperty("saveDir", dir);
                saveProperties();

                try {
                    BusyCursor.show();
                    saveImage(selected);
                } finally {
                    BusyCursor.hide();
                }
            }
        }
    }

    class ZoomOrig extends Action {
        public ZoomOrig() {
            setId(ZOOM_ORIG);
            setText("Remove Zoom");
            setToolTipText("Remove Zoom");
            setImageDescriptor(UIActivator.getImageDescriptor(ZOOM_ORIG));
        }

        @Override
        public void run() {
            // A null display makes BusyIndicator use the current thread's display, so this must
            // run on the UI thread, which is where actions are invoked.
            BusyIndicator.showWhile(null, new Runnable() {
                public void run() {
                    mCanvas.removeZoom();
                }
            });
        }
    }

    class ZoomInAction extends Action {
        public ZoomInAction() {
            setId(ZOOM_IN);
            setText("Zoom In");
            setToolTipText("Zoom In");
            setImageDescriptor(UIActivator.getImageDescriptor(ZOOM_IN));
        }

        @Override
        public void run() {
            BusyIndicator.showWhile(null, new Runnable() {
                public void run() {
                    zoom(F_ZOOM_IN);
                }
            });
        }
    }

    class ZoomOutAction extends Action {
        public ZoomOutAction() {
            setId(ZOOM_OUT);
            setText("Zoom Out");
            setToolTipText("Zoom Out");
            setImageDescriptor(UIActivator.getImageDescriptor(ZOOM_OUT));
        }

        @Override
        public void run() {
            BusyIndicator.showWhile(null, new Runnable() {
                public void run() {
                    zoom(F_ZOOM_OUT);
                }
            });
        }
    }

    class ZoomFitAction extends Action {
        public ZoomFitAction() {
            setId(ZOOM_FIT);
            setText("Zoom Fit");
            setToolTipText("Zoom Fit");
            setImageDescriptor(UIActivator.getImageDescriptor(ZOOM_FIT));
        }

        /**
         * Picks the smaller of the width and height ratios so the whole image fits inside the
         * canvas's client area. For example, an 800x600 area and a 1600x900 image give scaleX 0.5
         * and scaleY about 0.667, so 0.5 is returned. It needs getImage to be non-null, which run
         * checks first.
         */
        protected double getScaleFactor() {
            Rectangle clientArea = getImageCanvas().getClientArea();
            Rectangle bounds = getImage().getBounds();
            double scaleX = (double) clientArea.width / bounds.width;
            double scaleY = (double) clientArea.height / bounds.height;
            return Math.min(scaleX, scaleY);
        }

        @Override
        public void run() {
            // Without an image there is nothing to fit.
            if (getImage() == null) {
                return;
            }
            BusyIndicator.showWhile(null, new Runnable() {
                public void run() {
                    zoomTo(getScaleFactor());
                }
            });
        }
    }

    /**
     * Created at the end of createControl. Until then every method that delegates to it would
     * fail, so createControl must be called before any image or zoom method.
     */
    protected SWTImageCanvas mCanvas;

    /**
     * Filled by makeActions and read through getAction by fillToolBar and the chevron menu; a
     * later registerAction with the same id replaces the earlier action.
     */
    protected Map<String, Action> mActions = new HashMap<String, Action>();

    protected ToolBarManager mToolBarManager;

    private CoolBar mCoolbar;

    /**
     * The chevron menu and its manager from the last chevron click; both are disposed before a new
     * pair is built.
     */
    private Menu chevronMenu = null;

    private MenuManager mChevronMenuManager;

    public void loadImage(String path) {
        setImage(ImageUtils.loadImage(path));
    }

    public void loadImage(File file) {
        // Loads from the file's absolute path, so a relative File resolves against the working
        // directory.
        setImage(ImageUtils.loadImage(file.getAbsolutePath()));
    }

    public void saveImage(File file) {
        saveImage(file.getAbsolutePath());
    }

    public void saveImage(String path) {
        mCanvas.saveImage(path);
    }

    public void saveTransformedImage(String path) {
        // The true flag asks the canvas for its transformed save, unlike saveImage(String), which
        // uses the canvas's default.
        mCanvas.saveImage(path, true);
    }

    public void setImage(Image image) {
        mCanvas.setImage(image);
    }

    public Image getImage() {
        return mCanvas.getSourceImage();
    }

    public void setImageData(ImageData image) {
        mCanvas.setImageData(image);
    }

    public ImageData getImageData() {
        return mCanvas.getImageData();
    }

    public SWTImageCanvas getImageCanvas() {
        return mCanvas;
    }

    public void refresh() {
        mCanvas.refresh();
    }

    protected SWTImageCanvas createImageCanvas(Composite parent, int style) {
        // The dispose listener ties this view's dispose hook to the canvas's lifetime, so dispose
        // runs when the canvas widget is disposed.
        final SWTImageCanvas imageCanvas = new SWTImageCanvas(parent, style);
        imageCanvas.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                dispose();
            }
        });
        return imageCanvas;
    }

    /**
     * Reached from the canvas dispose listener. The body is empty, so disposing the canvas does no
     * further work at this level.
     */
    public void dispose() {
    }

    public Control createControl(Composite parent, int style) {
        // A single-column grid with zero spacing and margins stacks the cool bar directly on top
        // of the canvas.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginBottom = 0;
        layout.marginTop = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        composite.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);

        mToolBarManager = new ToolBarManager(SWT.FLAT | SWT.WRAP);

        final ToolBar toolbarControl;
        mCoolbar = new CoolBar(composite, SWT.FLAT);
        mCoolbar.setLayoutData(gd);

        GridData tbgd = new GridData(GridData.FILL_HORIZONTAL);
        toolbarControl = mToolBarManager.createControl(mCoolbar);
        toolbarControl.setLayoutData(tbgd);
        // Actions must be registered before fillToolBar looks them up by id, and update(true) must
        // create the tool items before their size is measured below.
        makeActions();
        fillToolBar(mToolBarManager);
        mToolBarManager.update(true);

        CoolItem item = new CoolItem(mCoolbar, SWT.DROP_DOWN);
        item.setControl(toolbarControl);
        // A minimum width of zero lets the cool bar shrink the item below its preferred width. The
        // DROP_DOWN style then shows a chevron for the tool items that no longer fit.
        final int minWidth = 0;
        Point size = toolbarControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point prefSize = item.computeSize(size.x, size.y);
        item.setMinimumSize(minWidth, prefSize.y);
        item.setPreferredSize(prefSize);
        item.setSize(prefSize);
        // on a chevron click, show the toolbar items that don't fit in a
        // drop-down menu
        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // ARROW detail means the chevron itself was clicked rather than the item body.
                if (event.detail == SWT.ARROW) {
                    CoolItem item = (CoolItem) event.widget;
                    ToolBar bar = (ToolBar) item.getControl();
                    Rectangle baritemBounds = item.getBounds();
                    // The item bounds and each tool item's bounds are converted to display
                    // coordinates so the two can be compared in one coordinate space.
                    Point point = bar.toDisplay(new Point(baritemBounds.x,
                            baritemBounds.y));
                    baritemBounds.x = point.x;
                    baritemBounds.y = point.y;

                    ToolItem[] tbItems = bar.getItems();
                    int firstHiddenIndex = 0;
                    // Stops at the first tool item whose bounds are not wholly inside the cool
                    // item, because its intersection with the item then differs from its own
                    // bounds. If every item fits, the index ends at tbItems.length and the menu is
                    // built empty.
                    for (firstHiddenIndex = 0; firstHiddenIndex < tbItems.length; firstHiddenIndex++) {
                        ToolItem tItem = tbItems[firstHiddenIndex];
                        Rectangle r = tItem.getBounds();
                        Point p = bar.toDisplay(new Point(r.x, r.y));
                        r.x = p.x;
                        r.y = p.y;
                        Rectangle rec = baritemBounds.intersection(r);

                        if (!rec.equals(r)) {
                            break;
                        }
                    }
                    if (mChevronMenuManager != null) {
                        mChevronMenuManager.dispose();
                    }
                    if (chevronMenu != null) {
                        chevronMenu.dispose();
                    }
                    mChevronMenuManager = new MenuManager();
                    // From the first hidden item onward, each non-separator contribution is shown
                    // in the menu through the action registered under its id, so the menu offers
                    // the same Action objects as the toolbar.
                    for (int i = firstHiddenIndex; i < tbItems.length; i++) {
                        Object w = tbItems[i].getData();
                        if (w != null && w instanceof IContributionItem) {
                            IContributionItem contributionItem = (IContributionItem) w;
                            if (!contributionItem.isSeparator()) {
                                mChevronMenuManager.add(getAction(contributionItem.getId()));
                            }
                        }
                    }
                    chevronMenu = mChevronMenuManager.createContextMenu(item.getControl());
                    // The menu opens at the click position, converted from cool bar coordinates to
                    // the display.
                    Point p = mCoolbar.toDisplay(new Point(event.x, event.y));
                    chevronMenu.setLocation(p.x, p.y);
                    chevronMenu.setVisible(true);
                }
            }
        });

        GridData cgd = new GridData(GridData.FILL_BOTH);
        // The canvas goes in the second grid row and takes all remaining space through FILL_BOTH.
        mCanvas = createImageCanvas(composite, style);
        mCanvas.setLayoutData(cgd);
        return composite;
    }

    public ToolBarManager getToolBarManager() {
        return mToolBarManager;
    }

    public Control createControl(Composite parent) {
        return createControl(parent, SWT.NONE);
    }

    protected void registerAction(Action action) {
        mActions.put(action.getId(), action);
    }

    public Action getAction(String id) {
        return mActions.get(id);
    }

    protected void makeActions() {
        registerAction(new LoadAction());
        registerAction(new SaveAction());
        registerAction(new ZoomOrig());
        registerAction(new ZoomInAction());
        registerAction(new ZoomOutAction());
        registerAction(new ZoomFitAction());
    }

    protected void fillToolBar(IToolBarManager manager) {
        // Each group separator has to be added to the manager before appendToGroup can find that
        // group. appendToGroup places an item after the last entry of its group, which keeps the
        // actions in the order they are added here.
        manager.add(new Separator(BEGIN_GROUP));

        Separator s = new Separator(FILE_GROUP);
        manager.add(s);
        manager.appendToGroup(FILE_GROUP, getAction(LOAD));
        manager.appendToGroup(FILE_GROUP, getAction(SAVE));

        manager.add(new Separator(ZOOM_GROUP));
        manager.appendToGroup(ZOOM_GROUP, getAction(ZOOM_ORIG));
        manager.appendToGroup(ZOOM_GROUP, getAction(ZOOM_IN));
        manager.appendToGroup(ZOOM_GROUP, getAction(ZOOM_OUT));
        manager.appendToGroup(ZOOM_GROUP, getAction(ZOOM_FIT));

        // The select group's separator is appended inside the zoom group, after the four zoom
        // actions, giving later items a marker to append to right after zoom.
        s = new Separator(SELECT_GROUP);
        manager.appendToGroup(ZOOM_GROUP, s);

        // The standard additions group sits before the end group, so contributions added there
        // appear after the view's own actions.
        manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        manager.add(new Separator(END_GROUP));
    }

    public double getZoomInFactor() {
        return F_ZOOM_IN;
    }

    public double getZoomOutFactor() {
        return F_ZOOM_OUT;
    }

    protected void zoom(double factor) {
        mCanvas.zoom(factor);
    }

    protected void zoomTo(double factor) {
        mCanvas.zoomTo(factor);
    }

    /**
     * Standalone demo: builds the view in a shell, loads a fixed file path, and runs the SWT event
     * loop until the shell is closed, then disposes the display.
     */
    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        ImageView imageView = new ImageView();
        imageView.createControl(shell);
        imageView.setImage(ImageUtils.loadImage("/home/user/sample.jpg"));
        shell.pack();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose();
    }

    /**
     * Returns the same identity AffineTransform instance on every call, so a caller that modifies
     * it changes what later calls return.
     */
    static class IdentityTransformProvider implements ITransformProvider {
        AffineTransform mIdentityTransform = new AffineTransform();

        public AffineTransform getAffineTransform() {
            return mIdentityTransform;
        }
    }

}
