/*
 * Lays out the example's perspective with the editor area hidden and the editors' view shown
 * standalone without a title, taking the whole window.
 */
package org.renterio.rcp.example;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class EditorsPerspective implements IPerspectiveFactory {

    public static final String ID = "org.renterio.rcp.example.perspective";

    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);
        layout.addStandaloneView(EditorsView.ID, false, IPageLayout.LEFT, 1.0f,
                layout.getEditorArea());
    }
}
