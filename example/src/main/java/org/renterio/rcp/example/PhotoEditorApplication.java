/*
 * Creates a display and runs the workbench on it until the workbench closes, opening its one
 * window in the editors' perspective at 1024x768. The workbench's return code is mapped to an
 * application exit code so the platform knows whether to restart. stop closes a running workbench
 * by handing the close to the UI thread.
 */
package org.renterio.rcp.example;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Runs the workbench with one window that shows the editors' view. Arguments: an image file, then
 * optionally a profiles XML file.
 */
public class PhotoEditorApplication implements IApplication {

    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            // Blocks while the workbench event loop runs; the advisor only chooses the first
            // window's perspective, size and title.
            int rc = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
                @Override
                public String getInitialWindowPerspectiveId() {
                    return EditorsPerspective.ID;
                }

                @Override
                public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
                        IWorkbenchWindowConfigurer configurer) {
                    return new WorkbenchWindowAdvisor(configurer) {
                        @Override
                        public void preWindowOpen() {
                            getWindowConfigurer().setInitialSize(new Point(1024, 768));
                            getWindowConfigurer().setTitle("Photo Editor Example");
                        }
                    };
                }
            });
            // A restart request becomes EXIT_RESTART; any other return code counts as a normal
            // exit.
            return rc == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART
                    : IApplication.EXIT_OK;
        } finally {
            // The display is disposed even when the workbench fails.
            display.dispose();
        }
    }

    public void stop() {
        if (PlatformUI.isWorkbenchRunning()) {
            final IWorkbench workbench = PlatformUI.getWorkbench();
            // syncExec runs the close on the display's UI thread and waits for it, because SWT
            // widgets may only be touched from that thread.
            workbench.getDisplay().syncExec(new Runnable() {
                public void run() {
                    workbench.close();
                }
            });
        }
    }
}
