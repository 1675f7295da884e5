package org.renterio.rcp.photoeditor.widgets;

import org.eclipse.swt.widgets.Shell;

/**
 * Customized dialogs used to select a portion of an image and optionally crop
 * to that selection.
 *
 */
public class SelectDialog extends SizeDialog {

    public SelectDialog(Shell parent) {
        super(parent);
    }

    @Override
    public void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("Crop Selection");
    }

    @Override
    protected void initControlsState() {
        // The orientation radios are enabled only when the profile does not fix both dimensions.
        // The aspect-ratio box is always enabled, whereas the base dialog disables all three.
        if (mEditor.getProfileSettings().hasFixedSize()) {
            mPortraitMode.setEnabled(false);
            mLandscapeMode.setEnabled(false);
        } else {
            mPortraitMode.setEnabled(true);
            mLandscapeMode.setEnabled(true);
        }
        mKeepAspectRatio.setEnabled(true);
    }

}
