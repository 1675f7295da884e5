/*
 * Holds the test jobs for the photo editors in the example's view and the harness that runs them.
 * run looks a job up by name through reflection, runs it synchronously on the display thread and
 * rethrows its failure on the caller's thread. isReady polls for the view, and close ends the
 * workbench without waiting. Each job starts from editor, which selects a tab, resets the profile,
 * history, selection and zoom, and loads a grey image with one red pixel, so rotations and flips
 * can be traced by where that pixel ends up. Dialogs are answered by timers that are armed before
 * the action that opens them.
 */
package org.renterio.rcp.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.renterio.eclipse.ui.widgets.SWTImageCanvas;
import org.renterio.eclipse.ui.widgets.SelectionRectangle;
import org.renterio.rcp.photoeditor.widgets.CNGHiDefImageEditor;
import org.renterio.rcp.photoeditor.widgets.CNGImageEditor;
import org.renterio.rcp.photoeditor.widgets.ImageEditor;
import org.renterio.rcp.photoeditor.widgets.ImageView;
import org.renterio.rcp.photoeditor.widgets.ProfileManager;
import org.renterio.rcp.photoeditor.widgets.ProfileSettings;
import org.renterio.rcp.photoeditor.widgets.ProfilesContributionItem;

/**
 * The editor jobs, run on the UI thread of the workbench that EditorsTest starts, on the editors
 * of the example's view. The test profiles are Small (current; full size 300, portrait size 200)
 * and Large (full size 800, thumbnail 160x120 without a fixed size).
 */
public class EditorChecks {

    /**
     * Tab indexes, matching the order of EditorsView's editor array.
     */
    static final int FULL = 0, MEDIUM = 1, THUMBNAIL = 2, SQUARED = 3, HIDEF = 4;

    static final RGB RED = new RGB(255, 0, 0);

    /**
     * Files written by the jobs go into the system temp folder.
     */
    static File sTemp = new File(System.getProperty("java.io.tmpdir"));

    /* === Harness, called from EditorsTest === */

    public static boolean isReady() {
        // A one-element array so the lambda can write the result; it stays false while the
        // workbench or the view is not up.
        boolean[] ready = new boolean[1];
        if (PlatformUI.isWorkbenchRunning()) {
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> ready[0] = view() != null);
        }
        return ready[0];
    }

    public static void close() {
        // asyncExec returns at once, so the caller is not held while the workbench shuts down.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
    }

    public static void run(String name) throws Throwable {
        // Only static no-argument methods declared here can run; an unknown name throws
        // NoSuchMethodException before anything runs on the UI thread.
        Method check = EditorChecks.class.getDeclaredMethod(name);
        Throwable[] failure = new Throwable[1];
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                check.invoke(null);
            } catch (InvocationTargetException e) {
                // Unwraps the job's own exception or assertion error, so the test reports that
                // instead of the reflection wrapper.
                failure[0] = e.getCause();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        // The captured failure is rethrown here, so the caller gets the original throwable.
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /* === Helpers === */

    static EditorsView view() {
        // Null until a workbench window is active, which isReady takes as the not-ready signal.
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null ? null
                : (EditorsView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getActivePage().findView(EditorsView.ID);
    }

    /**
     * A grey image with a red pixel at 0,0.
     */
    static ImageData image(int width, int height) {
        // A 24-bit direct palette with red, green and blue masks, so pixel values read as
        // 0xRRGGBB.
        ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                data.setPixel(x, y, 0x808080);
            }
        }
        // The single red pixel marks the original top-left corner.
        data.setPixel(0, 0, 0xFF0000);
        return data;
    }

    /**
     * The editor of the given tab, shown with a new image, its history and selection cleared and
     * the Small profile current.
     */
    static CNGImageEditor editor(int tab, int width, int height) {
        // These are the view's live editors, shared by all jobs, so the tab is selected and the
        // profile, undo history and selection are reset before the new image is set.
        CNGImageEditor editor = view().mEditors[tab];
        ((TabFolder) editor.getImageCanvas().getParent().getParent()).setSelection(tab);
        profile("Small");
        editor.getCommandStack().clear();
        editor.getImageCanvas().getSelectionRectangle().setVisible(false);
        editor.setOriginalImageData(image(width, height));
        // Returns the canvas to 1:1, so zoom steps start from 1.0 (zoom expects 0.9 after one zoom
        // out).
        editor.getImageCanvas().removeZoom();
        // Lets the resize and paint events from these changes run before the job measures
        // anything.
        pump();
        return editor;
    }

    static void profile(String name) {
        ProfileManager pm = ProfileManager.getInstance();
        pm.setCurrentProfile(pm.getProfile(name));
    }

    static void pump() {
        // Dispatches every pending event and returns as soon as the queue is empty, without
        // sleeping.
        while (Display.getCurrent().readAndDispatch()) {
        }
    }

    static void assertSize(int width, int height, ImageData data) {
        // Compares WxH strings so that a failure shows both dimensions.
        assertEquals(width + "x" + height, data.width + "x" + data.height);
    }

    static void assertRed(int x, int y, ImageData data) {
        // Maps the pixel through the image's own palette, so the check does not depend on the
        // pixel format.
        assertEquals(RED, data.palette.getRGB(data.getPixel(x, y)));
    }

    static void run(ImageView editor, String action) {
        // Runs the action the way a menu or toolbar press would, then pumps the events it queued.
        editor.getAction(action).run();
        pump();
    }

    static void key(ImageView editor, int keyCode, int stateMask) {
        Event event = new Event();
        event.keyCode = keyCode;
        event.stateMask = stateMask;
        // Sends only a KeyUp event, carrying the key code and the modifier mask.
        editor.getImageCanvas().notifyListeners(SWT.KeyUp, event);
        pump();
    }

    static void mouse(SWTImageCanvas canvas, int type, int x, int y) {
        Event event = new Event();
        event.button = 1;
        event.x = x;
        event.y = y;
        // A move carries BUTTON1 in its state mask so it reads as a drag with the left button
        // held; down and up carry none.
        event.stateMask = type == SWT.MouseMove ? SWT.BUTTON1 : 0;
        canvas.notifyListeners(type, event);
    }

    /**
     * Titles of the dialogs that the answer helper has seen.
     */
    static List<String> sDialogs = new ArrayList<String>();

    /**
     * Hands the next shell that opens to the given answer, once it shows.
     */
    static void answer(Consumer<Shell> answer) {
        // Shells that are already open are remembered, so the timer only picks up a new one.
        Display display = Display.getCurrent();
        List<Shell> before = Arrays.asList(display.getShells());
        // A timer is used because the action opens a dialog that runs its own event loop and
        // blocks until answered; the timer fires from inside that loop.
        display.timerExec(50, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    // The new shell must also be visible, so the answer waits until the dialog is
                    // shown.
                    if (!before.contains(shell) && shell.isVisible()) {
                        sDialogs.add(shell.getText());
                        answer.accept(shell);
                        return;
                    }
                }
                // Re-arms itself every 50 ms until a new visible shell appears; if none ever
                // opens, it keeps polling.
                display.timerExec(50, this);
            }
        });
    }

    /**
     * Every control inside the parent, depth first.
     */
    static List<Control> controls(Composite parent, List<Control> found) {
        // Depth first: a composite is listed before its children.
        for (Control c : parent.getChildren()) {
            found.add(c);
            if (c instanceof Composite) {
                controls((Composite) c, found);
            }
        }
        return found;
    }

    static void press(Composite parent, String label) {
        for (Control c : controls(parent, new ArrayList<Control>())) {
            // Mnemonic ampersands are dropped, so "&OK" matches "OK".
            if (c instanceof Button && ((Button) c).getText().replace("&", "").equals(label)) {
                ((Button) c).setSelection(!((Button) c).getSelection());
                // The selection is toggled before notifying, so check boxes and radio buttons
                // change state as a click would.
                c.notifyListeners(SWT.Selection, new Event());
                // Only the first matching button is pressed; if none matches, nothing happens.
                return;
            }
        }
    }

    /**
     * The first text field inside the parent.
     */
    static Text text(Composite parent) {
        for (Control c : controls(parent, new ArrayList<Control>())) {
            if (c instanceof Text) {
                return (Text) c;
            }
        }
        // Null when the parent holds no text field.
        return null;
    }

    /* === Jobs === */

    static void loadAndSave() throws Exception {
        CNGImageEditor editor = editor(FULL, 10, 10);
        File in = new File(sTemp, "load.jpg"), out = new File(sTemp, "save.jpg");
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { image(640, 480) };
        loader.save(in.getPath(), SWT.IMAGE_JPEG);
        // The 10x10 image is replaced by the loaded 640x480 JPEG.
        editor.loadImage(in.getPath());
        editor.saveImage(out.getPath());
        // A plain save keeps the original size.
        assertSize(640, 480, new ImageData(out.getPath()));
        editor.getImageCanvas().zoomTo(0.5);
        // The transformed save follows the zoom: 640x480 at 0.5 gives 320x240.
        editor.saveTransformedImage(out.getPath());
        assertSize(320, 240, new ImageData(out.getPath()));
    }

    static void zoom() {
        CNGImageEditor editor = editor(FULL, 1200, 900);
        SWTImageCanvas canvas = editor.getImageCanvas();
        // Starting from 1:1, one zoom out gives 0.9 and one zoom in after it gives 0.9 x 1.1 =
        // 0.99, so the steps multiply rather than add.
        run(editor, ImageView.ZOOM_OUT);
        assertEquals(0.9, canvas.getZoomFactor(), 1e-9);
        run(editor, ImageView.ZOOM_IN);
        assertEquals(0.99, canvas.getZoomFactor(), 1e-9);
        run(editor, ImageView.ZOOM_FIT);
        Rectangle area = canvas.getClientArea();
        // Fit takes the smaller of the two ratios, so the whole image stays visible.
        assertEquals(Math.min(area.width / 1200.0, area.height / 900.0), canvas.getZoomFactor(), 1e-9);
        run(editor, ImageView.ZOOM_ORIG);
        assertEquals(1.0, canvas.getZoomFactor(), 1e-9);
        run(editor, CNGImageEditor.RECO_ZOOM);
        // For this editor, the recommended zoom on a 1200x900 image is 0.25.
        assertEquals(0.25, canvas.getZoomFactor(), 1e-9);
        run(editor, ImageView.ZOOM_ORIG);
        sDialogs.clear();
        // The timer closes the warning that zooming in past 1:1 brings up; the zoom must stay at
        // 1.0.
        answer(Shell::close);
        run(editor, ImageView.ZOOM_IN);
        assertEquals("the zoom over 1:1 is refused", 1, sDialogs.size());
        assertEquals(1.0, canvas.getZoomFactor(), 1e-9);

        // Zoom Fit on a view with no image yet does nothing.
        Shell shell = new Shell();
        // A bare ImageView outside the workbench, with no image set.
        ImageView empty = new ImageView();
        empty.createControl(shell);
        run(empty, ImageView.ZOOM_FIT);
        shell.dispose();
    }

    static void rotateFlipUndoRedo() {
        CNGImageEditor editor = editor(FULL, 40, 30);
        // A 40x30 image turned right becomes 30x40, and the red corner moves from 0,0 to 29,0, the
        // top right.
        run(editor, ImageEditor.ROTATE_RIGHT);
        assertSize(30, 40, editor.getImageData());
        assertRed(29, 0, editor.getImageData());
        run(editor, ImageEditor.UNDO);
        assertSize(40, 30, editor.getImageData());
        assertRed(0, 0, editor.getImageData());
        // After undoing the only command, undo is disabled and redo is enabled.
        assertFalse(editor.getAction(ImageEditor.UNDO).isEnabled());
        assertTrue(editor.getAction(ImageEditor.REDO).isEnabled());
        run(editor, ImageEditor.REDO);
        assertRed(29, 0, editor.getImageData());
        run(editor, ImageEditor.ROTATE_LEFT);
        assertRed(0, 0, editor.getImageData());
        // A horizontal flip moves the pixel from 0,0 to 39,0 on the 40x30 image; the vertical flip
        // then moves it to 39,29.
        run(editor, ImageEditor.FLIP_HORIZONTAL);
        assertRed(39, 0, editor.getImageData());
        run(editor, ImageEditor.FLIP_VERTICAL);
        assertRed(39, 29, editor.getImageData());
        // Undo takes back only the last flip, and both undo and redo remain available.
        run(editor, ImageEditor.UNDO);
        assertRed(39, 0, editor.getImageData());
        assertTrue(editor.getAction(ImageEditor.UNDO).isEnabled());
        assertTrue(editor.getAction(ImageEditor.REDO).isEnabled());
    }

    static void crop() {
        CNGImageEditor editor = editor(MEDIUM, 400, 300);
        SelectionRectangle sr = editor.getImageCanvas().getSelectionRectangle();
        // Crop stays disabled until a visible selection exists.
        assertFalse(editor.getAction(ImageEditor.CROP).isEnabled());
        // The selection is given in image coordinates, so the crop is exactly 100x50.
        sr.setVirtualRect2D(10, 20, 100, 50);
        sr.setVisible(true);
        assertTrue(editor.getAction(ImageEditor.CROP).isEnabled());
        run(editor, ImageEditor.CROP);
        assertSize(100, 50, editor.getImageData());
        assertTrue(editor.wasImageCropped());
        // Undoing the crop also clears the cropped flag.
        run(editor, ImageEditor.UNDO);
        assertSize(400, 300, editor.getImageData());
        assertFalse(editor.wasImageCropped());

        // The medium landscape preset is 200 wide; a larger placed selection is scaled to it.
        editor.setOriginalImageData(image(800, 600));
        // Picks the landscape preset; the click below places the selection on the shown image.
        run(editor, CNGImageEditor.SEL_LANDSCAPE);
        Rectangle onScreen = editor.getImageCanvas().getImageRectOnScreen();
        mouse(editor.getImageCanvas(), SWT.MouseDown, onScreen.x + 5, onScreen.y + 5);
        mouse(editor.getImageCanvas(), SWT.MouseUp, onScreen.x + 5, onScreen.y + 5);
        assertTrue(sr.isVisible());
        // Replaces the placed selection with a 400x300 one; scaling 400 down to 200 keeps 4:3, so
        // the result is 200x150.
        sr.setVirtualRect2D(0, 0, 400, 300);
        run(editor, ImageEditor.CROP);
        assertSize(200, 150, editor.getImageData());
    }

    static void resize() {
        CNGImageEditor editor = editor(FULL, 1200, 900);
        // Armed before the action, because the resize dialog blocks run until it is answered.
        answer(dialog -> {
            text(dialog).setText("600");
            press(dialog, "OK");
        });
        run(editor, CNGImageEditor.RESIZE);
        // A width of 600 on a 1200x900 image keeps the ratio, so the height is 450.
        assertSize(600, 450, editor.getImageData());

        sDialogs.clear();
        answer(dialog -> {
            text(dialog).setText("5000");
            // Arms a second answer for the warning that the 5000 width brings up, before OK is
            // pressed.
            answer(Shell::close);
            press(dialog, "OK");
            assertFalse("a width over the image's is refused", dialog.isDisposed());
            press(dialog, "Cancel");
        });
        run(editor, CNGImageEditor.RESIZE);
        // Two dialogs were seen, the resize dialog and the warning, and the image is unchanged.
        assertEquals(2, sDialogs.size());
        assertSize(600, 450, editor.getImageData());

        // In the Small profile the full-size editor's recommended width is 300, so 600x450 becomes
        // 300x225.
        run(editor, CNGImageEditor.RECO_SIZE);
        assertSize(300, 225, editor.getImageData());

        // Undoing a dialog resize leaves no crop level behind, so a later crop is reported.
        CNGImageEditor squared = editor(SQUARED, 400, 300);
        // On the squared editor, accepting the dialog's defaults gives 100x100.
        answer(dialog -> press(dialog, "OK"));
        run(squared, CNGImageEditor.RESIZE);
        assertSize(100, 100, squared.getImageData());
        // The crop after this undo must still be reported as a crop.
        run(squared, ImageEditor.UNDO);
        SelectionRectangle sr = squared.getImageCanvas().getSelectionRectangle();
        sr.setVirtualRect2D(0, 0, 50, 50);
        sr.setVisible(true);
        run(squared, ImageEditor.CROP);
        assertTrue(squared.wasImageCropped());
    }

    static void freeSelection() {
        CNGImageEditor editor = editor(FULL, 1200, 900);
        answer(dialog -> {
            // With the final height set to 400, the expected selection is 400x300 at the origin,
            // not yet shown.
            press(dialog, "Use height as final height");
            text(dialog).setText("400");
            press(dialog, "OK");
        });
        run(editor, CNGImageEditor.SELECT);
        SelectionRectangle sr = editor.getImageCanvas().getSelectionRectangle();
        assertEquals(new Rectangle(0, 0, 400, 300), sr.getVirtualRect());
        assertFalse(sr.isVisible());
        // Placed by a click, then its corner dragged in: the width stops at the final width, the
        // height is free.
        SWTImageCanvas canvas = editor.getImageCanvas();
        run(editor, ImageView.ZOOM_FIT);
        Rectangle shown = canvas.getImageRectOnScreen();
        // Screen pixels per image pixel at fit zoom.
        double scale = shown.width / 1200.0;
        mouse(canvas, SWT.MouseDown, shown.x + shown.width / 2, shown.y + shown.height / 2);
        mouse(canvas, SWT.MouseUp, shown.x + shown.width / 2, shown.y + shown.height / 2);
        assertTrue(sr.isVisible());
        Rectangle r = sr.getVirtualRect();
        // A screen point just inside the selection's bottom-right corner: image coordinates times
        // the scale, plus the image's screen offset.
        int x = shown.x + (int) ((r.x + r.width) * scale) - 1;
        int y = shown.y + (int) ((r.y + r.height) * scale) - 1;
        mouse(canvas, SWT.MouseDown, x, y);
        // Drags the corner 100 pixels left and 50 pixels up on screen.
        mouse(canvas, SWT.MouseMove, x - 100, y - 50);
        mouse(canvas, SWT.MouseUp, x - 100, y - 50);
        // The width stays at the final 400 while the height shrinks from 300 to below 250.
        assertEquals(400, sr.getVirtualRect().width);
        assertTrue(sr.getVirtualRect().height < 250);

        // Portrait swaps the sizes, and the kept aspect ratio turns with them.
        answer(dialog -> {
            press(dialog, "Portrait");
            text(dialog).setText("300");
            press(dialog, "OK");
        });
        run(editor, CNGImageEditor.SELECT);
        // Portrait with 300 gives a 300x400 rectangle, the landscape shape turned.
        assertEquals(new Rectangle(0, 0, 300, 400), sr.getVirtualRect());
    }

    static void selectionPresets() {
        CNGImageEditor editor = editor(FULL, 1200, 900);
        SelectionRectangle sr = editor.getImageCanvas().getSelectionRectangle();
        run(editor, CNGImageEditor.SEL_LANDSCAPE);
        // Small-profile presets on a 1200x900 image are 300x225 for landscape and 200x300 for
        // portrait.
        assertEquals(new Rectangle(0, 0, 300, 225), sr.getVirtualRect());
        run(editor, CNGImageEditor.SEL_PORTRAIT);
        assertEquals(new Rectangle(0, 0, 200, 300), sr.getVirtualRect());

        // A 100x80 image is smaller than the 300-wide preset.
        editor.setOriginalImageData(image(100, 80));
        sDialogs.clear();
        Image[] icon = new Image[1];
        answer(dialog -> {
            // The dialog shell's data is read as its MessageDialog, whose image must be the system
            // warning icon.
            icon[0] = ((MessageDialog) dialog.getData()).getImage();
            dialog.close();
        });
        run(editor, CNGImageEditor.SEL_LANDSCAPE);
        assertEquals("a preset larger than the image is refused", 1, sDialogs.size());
        assertEquals("with a warning", Display.getCurrent().getSystemImage(SWT.ICON_WARNING), icon[0]);
        // The refused preset's action is left unchecked.
        assertFalse(editor.getAction(CNGImageEditor.SEL_LANDSCAPE).isChecked());
    }

    static void externalEditor() throws Exception {
        CNGImageEditor editor = editor(FULL, 640, 480);
        File changed = new File(sTemp, "changed.jpg"), done = new File(sTemp, "edited");
        File script = new File(sTemp, "edit.sh");
        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { image(320, 200) };
        loader.save(changed.getPath(), SWT.IMAGE_JPEG);
        done.delete();
        // The script waits one second, copies the 320x200 JPEG over the file given as its first
        // argument, and then creates the marker file.
        Files.writeString(script.toPath(), "#!/bin/sh\nsleep 1\ncp " + changed + " \"$1\"\ntouch " + done + "\n");
        script.setExecutable(true);
        // Sets the externalEditor entry in ImageView's static properties through reflection, so
        // the action runs the script.
        Field properties = ImageView.class.getDeclaredField("sProperties");
        properties.setAccessible(true);
        ((Properties) properties.get(null)).setProperty("externalEditor", script.getPath());
        run(editor, CNGImageEditor.EXTERNAL_EDIT);
        // Waits up to 100 x 100 ms, ten seconds, for the marker file.
        for (int i = 0; i < 100 && !done.exists(); i++) {
            Thread.sleep(100);
        }
        // Refresh reloads the file that the script replaced, which is now 320x200.
        run(editor, CNGImageEditor.REFRESH);
        assertSize(320, 200, editor.getImageData());
    }

    static void profiles() throws Exception {
        // A separate manager, so the shared instance's profiles stay untouched.
        ProfileManager pm = new ProfileManager();
        pm.readProfiles(new ByteArrayInputStream(("<profiles><default>B</default>"
                + "<profile name='A'><settings name='medium' landscapeSize='250'/><caption maxLength='80'/></profile>"
                + "<profile name='B'/></profiles>").getBytes()));
        // The default element names the current profile.
        assertEquals("B", pm.getCurrentProfile().getName());
        ProfileSettings medium = pm.getProfile("A").getSettings("medium");
        assertEquals(250, medium.getLandscapeSize());
        // Unset attributes take defaults: portrait size 200, max portrait width 100 and caption
        // minLength 0.
        assertEquals(200, medium.getPortretSize());
        assertEquals(100, medium.getMaxPortraitWidth());
        assertEquals(Integer.valueOf(0), pm.getProfile("A").getCaption().get("minLength"));
        assertEquals(Integer.valueOf(80), pm.getProfile("A").getCaption().get("maxLength"));

        CNGImageEditor editor = editor(FULL, 1200, 900);
        // The toolbar's profiles combo shows the current profile and changes it when a new entry
        // is selected.
        Combo combo = ((ProfilesContributionItem) editor.getToolBarManager()
                .find(CNGImageEditor.PROFILES)).getComboControl();
        assertEquals("Small", combo.getText());
        combo.select(combo.indexOf("Large"));
        combo.notifyListeners(SWT.Selection, new Event());
        assertEquals("Large", ProfileManager.getInstance().getCurrentProfile().getName());
        // Large's full size of 800 turns 1200x900 into 800x600.
        run(editor, CNGImageEditor.RECO_SIZE);
        assertSize(800, 600, editor.getImageData());
    }

    static void editorKinds() throws Exception {
        CNGImageEditor medium = editor(MEDIUM, 1200, 900);
        profile("Default");
        // Default-profile medium presets on a 4:3 image: 200x150 for landscape and 100x133 for
        // portrait.
        assertEquals(new Rectangle(0, 0, 200, 150), medium.getPreferredRectangle());
        assertEquals(new Rectangle(0, 0, 100, 133), medium.getPreferredPortretSize());
        medium.setOriginalImageData(image(600, 900));
        // On a 600x900 portrait image the preferred rectangle becomes 133x200 and the portrait
        // size 100x150, both 2:3.
        assertEquals(new Rectangle(0, 0, 133, 200), medium.getPreferredRectangle());
        assertEquals(new Rectangle(0, 0, 100, 150), medium.getPreferredPortretSize());

        CNGImageEditor thumbnail = editor(THUMBNAIL, 1200, 900);
        // The Small thumbnail preset is 100x100; Large gives 160x120 for landscape and 90x120 for
        // portrait.
        assertEquals(new Rectangle(0, 0, 100, 100), thumbnail.getPreferredRectangle());
        profile("Large");
        assertEquals(new Rectangle(0, 0, 160, 120), thumbnail.getPreferredRectangle());
        assertEquals(new Rectangle(0, 0, 90, 120), thumbnail.getPreferredPortretSize());
        assertEquals(new Rectangle(0, 0, 160, 120), thumbnail.getPreferredLandscapeSize());

        CNGImageEditor squared = editor(SQUARED, 1200, 900);
        // The squared editor offers no recommended size.
        assertFalse(squared.getAction(CNGImageEditor.RECO_SIZE).isEnabled());

        CNGHiDefImageEditor hidef = (CNGHiDefImageEditor) view().mEditors[HIDEF];
        // The view gave the HiDef editor a half-size preview: 600x450 shown, with the 1200x900
        // image kept as the HiDef data.
        assertSize(600, 450, hidef.getImageData());
        assertSize(1200, 900, hidef.getHiDefImageData());
        // The zoom, sizing and selection actions are all disabled on the HiDef editor.
        for (String id : new String[] { CNGImageEditor.RECO_ZOOM, CNGImageEditor.RECO_SIZE,
                CNGImageEditor.RESIZE, CNGImageEditor.SELECT, CNGImageEditor.SEL_LANDSCAPE,
                CNGImageEditor.SEL_PORTRAIT }) {
            assertFalse(id, hidef.getAction(id).isEnabled());
        }
        // A copy is used because disposing the editor deletes its file.
        File file = new File(sTemp, "hidef.jpg");
        Files.copy(new File("target/test-image.jpg").getAbsoluteFile().toPath(), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Shell shell = new Shell();
        hidef = new CNGHiDefImageEditor();
        hidef.createControl(shell);
        hidef.setOriginalImageData(file.getPath(), image(60, 45));
        // Disposing the shell disposes the editor with it, which must remove the file.
        shell.dispose();
        assertFalse("the HiDef file is removed with its editor", file.exists());
    }

    static void keys() {
        CNGImageEditor editor = editor(THUMBNAIL, 400, 300);
        SelectionRectangle sr = editor.getImageCanvas().getSelectionRectangle();
        run(editor, ImageEditor.ROTATE_RIGHT);
        // Ctrl+Z undoes the rotation.
        key(editor, 'z', SWT.CTRL);
        assertSize(400, 300, editor.getImageData());
        sr.setVirtualRect2D(0, 0, 200, 100);
        sr.setVisible(true);
        // Enter crops to the visible 200x100 selection.
        key(editor, SWT.CR, 0);
        assertSize(200, 100, editor.getImageData());
        sr.setVisible(true);
        // Delete hides the selection, which also disables crop.
        key(editor, SWT.DEL, 0);
        assertFalse(sr.isVisible());
        assertFalse(editor.getAction(ImageEditor.CROP).isEnabled());
        // Space applies the recommended size, which gives 100x100 here.
        key(editor, ' ', 0);
        assertSize(100, 100, editor.getImageData());
        // Minus zooms out to 0.9; backspace returns to 1:1.
        key(editor, '-', 0);
        assertEquals(0.9, editor.getImageCanvas().getZoomFactor(), 1e-9);
        key(editor, SWT.BS, 0);
        assertEquals(1.0, editor.getImageCanvas().getZoomFactor(), 1e-9);
    }
}
