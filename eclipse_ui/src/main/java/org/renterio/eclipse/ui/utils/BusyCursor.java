package org.renterio.eclipse.ui.utils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Wait cursor on the shells of the current display while an action works. Calls may nest: the
 * last hide restores the cursors the shells had at the first show; a hide without a show does
 * nothing.
 */
public class BusyCursor {

    private static int sCount = 0;

    private static Map<Shell, Cursor> sCursors = new HashMap<Shell, Cursor>();

    public static void show() {
        Display display = Display.getCurrent();
        if (display == null || sCount++ > 0) {
            return;
        }
        Cursor wait = display.getSystemCursor(SWT.CURSOR_WAIT);
        for (Shell shell : display.getShells()) {
            sCursors.put(shell, shell.getCursor());
            shell.setCursor(wait);
        }
    }

    public static void hide() {
        if (sCount == 0 || --sCount > 0) {
            return;
        }
        for (Map.Entry<Shell, Cursor> entry : sCursors.entrySet()) {
            if (!entry.getKey().isDisposed()) {
                entry.getKey().setCursor(entry.getValue());
            }
        }
        sCursors.clear();
    }
}
