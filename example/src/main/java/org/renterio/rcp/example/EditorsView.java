/*
 * Builds a tab folder with one image editor per tab, and gives each editor the image file named by
 * the first application argument. An optional second argument is read as a profiles file before
 * any editor is created. The editor array and the title array are matched by index. The HiDef
 * editor is the only one that gets a temporary copy of the file, together with a half-size
 * preview.
 */
package org.renterio.rcp.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.part.ViewPart;
import org.renterio.rcp.photoeditor.widgets.CNGFullSizeEditor;
import org.renterio.rcp.photoeditor.widgets.CNGHiDefImageEditor;
import org.renterio.rcp.photoeditor.widgets.CNGImageEditor;
import org.renterio.rcp.photoeditor.widgets.CNGMediumSizeEditor;
import org.renterio.rcp.photoeditor.widgets.CNGSquaredThumbnailEditor;
import org.renterio.rcp.photoeditor.widgets.CNGThumbnailEditor;
import org.renterio.rcp.photoeditor.widgets.ProfileManager;

/**
 * One tab per editor kind, each editor showing the image file given as the first application
 * argument. A second argument names a profiles XML file, read before the editors are made.
 */
public class EditorsView extends ViewPart {

    public static final String ID = "org.renterio.rcp.example.view";

    /**
     * The order matters: each editor's index picks its title from mTitles and is the tab index
     * that the test jobs use.
     */
    CNGImageEditor[] mEditors = { new CNGFullSizeEditor(), new CNGMediumSizeEditor(),
            new CNGThumbnailEditor(), new CNGSquaredThumbnailEditor(), new CNGHiDefImageEditor() };

    String[] mTitles = { "Full size", "Medium size", "Thumbnail", "Squared thumbnail", "HiDef" };

    @Override
    public void createPartControl(Composite parent) {
        String[] args = Platform.getApplicationArgs();
        try {
            if (args.length > 1) {
                try (InputStream in = new FileInputStream(args[1])) {
                    ProfileManager.getInstance().readProfiles(in);
                }
            }
            // With no arguments, args[0] throws, and the catch below turns that into an
            // IllegalStateException, so the view does not open.
            ImageData original = new ImageData(args[0]);
            TabFolder folder = new TabFolder(parent, SWT.TOP);
            for (int i = 0; i < mEditors.length; i++) {
                TabItem item = new TabItem(folder, SWT.NONE);
                item.setText(mTitles[i]);
                item.setControl(mEditors[i].createControl(folder));
                if (mEditors[i] instanceof CNGHiDefImageEditor) {
                    // The HiDef editor deletes the file it is handed, so it gets a copy, and
                    // shows the image at half size.
                    File copy = File.createTempFile("hidef", ".jpg");
                    // Overwrites any file already at the temp path. The halving below uses integer
                    // division, so a 1201x901 image previews at 600x450.
                    Files.copy(new File(args[0]).toPath(), copy.toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                    ((CNGHiDefImageEditor) mEditors[i]).setOriginalImageData(copy.getAbsolutePath(),
                            original.scaledTo(original.width / 2, original.height / 2));
                } else {
                    // The other editors all share the same decoded ImageData instance.
                    mEditors[i].setOriginalImageData(original);
                }
            }
        } catch (Exception e) {
            // Failures from reading the profiles, the image or the copy are rethrown unchecked,
            // because createPartControl declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setFocus() {
        // Focus always goes to the first editor's canvas, whichever tab is selected.
        mEditors[0].getImageCanvas().setFocus();
    }
}
