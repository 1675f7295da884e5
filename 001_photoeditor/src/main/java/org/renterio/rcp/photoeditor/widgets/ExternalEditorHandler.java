/*
 * Round-trips the editor's current image through an external program. edit writes the image to a
 * temporary JPEG and launches the configured program on it. synchronize reloads that file into the
 * editor whenever its modification time passes the one recorded at export. The same temp file is
 * reused for the handler's lifetime, and synchronize does nothing until the file has been created.
 */
package org.renterio.rcp.photoeditor.widgets;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.graphics.ImageData;
import org.renterio.eclipse.ui.utils.ImageUtils;

public class ExternalEditorHandler {

    /**
     * Holds the modification time recorded right after export, which is the baseline for
     * synchronize.
     */
    long mExternalEditorFileMtime = 0;

    File mExternalEditorFile = null;

    CNGImageEditor mEditor;

    public ExternalEditorHandler(CNGImageEditor editor) {
        mEditor = editor;
    }

    public void edit() throws IOException {
        exportImage();
        launchEditor();
    }

    public void synchronize() throws IOException {
        if (mExternalEditorFile == null) {
            return;
        }
        File f = getExternalEditorFile();
        if (f == null) {
            return;
        }
        long mtime = f.lastModified();
        // Reloads only when the file is strictly newer, then advances the baseline so the same
        // change is not applied twice.
        if (mtime > mExternalEditorFileMtime) {
            System.out.println("DEBUG > Synchronizing high def image data with external modifs");
            ImageData hidefImage = new ImageData(f.getAbsolutePath());
            mExternalEditorFileMtime = mtime;
            mEditor.setImageData(hidefImage);
        }
    }

    protected void exportImage() throws IOException {
        File file = getExternalEditorFile();
        ImageUtils.saveImage(mEditor.getImage(), file.getAbsolutePath());
        // Taken after the save so the handler's own write is not mistaken for an external change.
        mExternalEditorFileMtime = file.lastModified();
    }

    protected void launchEditor() throws IOException {
        String program = CNGImageEditor.getExternalEditorProp();
        // Without a configured program the image is still exported, but nothing is launched.
        if (program == null) {
            return;
        }
        File file = getExternalEditorFile();
        String filename = file.getAbsolutePath();
        // Joins program and path with a space; Runtime.exec(String) splits the command on
        // whitespace.
        String cmd = program + " " + filename;
        Runtime.getRuntime().exec(cmd);
    }

    /*
     * Return the file used by the external editor. Note that no image data are
     * exported to this file, it is just to be sure that the same file reference
     * is returned each time.
     */
    protected File getExternalEditorFile() throws IOException {
        if (mExternalEditorFile == null) {
            // Uses the externalTempDir property as the directory when it is set, otherwise the
            // default temp directory.
            String externalTempDirProp = ImageView.sProperties.getProperty("externalTempDir");
            if (externalTempDirProp != null) {
                mExternalEditorFile = File.createTempFile("CNG_imgx_", ".jpg",
                        new File(externalTempDirProp));
            } else {
                mExternalEditorFile = File.createTempFile("CNG_imgx_", ".jpg");
            }
            mExternalEditorFile.deleteOnExit();
            System.out.println("DEBUG > External editable high def image file created: "
                    + mExternalEditorFile.getAbsolutePath());
        }
        return mExternalEditorFile;
    }

}
