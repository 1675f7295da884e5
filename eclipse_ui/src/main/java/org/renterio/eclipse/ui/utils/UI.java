package org.renterio.eclipse.ui.utils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Modal messages on the active shell of the default display.
 */
public class UI {

    public static void showError(String message) {
        MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", message);
    }

    public static void showWarning(String message) {
        MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Warning", message);
    }
}
