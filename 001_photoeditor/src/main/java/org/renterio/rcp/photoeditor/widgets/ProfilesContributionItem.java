/*
 * Puts a read-only combo of profile names into a toolbar and keeps it in step with the shared
 * ProfileManager. The combo is filled once from the manager's list, with the current profile
 * pre-selected, and picking an entry makes that profile current, which notifies the manager's
 * listeners.
 */
package org.renterio.rcp.photoeditor.widgets;

import java.util.List;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ProfilesContributionItem extends ControlContribution implements SelectionListener {

    private int mWidth = 0;

    private Combo mList;

    public ProfilesContributionItem(CNGImageEditor editor) {
        super(CNGImageEditor.PROFILES);
    }

    @Override
    protected Control createControl(Composite parent) {

        // Built once; later calls return the same combo.
        if (null == mList) {
            mList = new Combo(parent, SWT.FLAT | SWT.BORDER
                    | SWT.READ_ONLY);
            ProfileManager pm = ProfileManager.getInstance();
            ImageEditorProfile cp = pm.getCurrentProfile();
            List<ImageEditorProfile> profiles = pm.getProfiles();
            // Combo positions follow the getProfiles order, which setProfile and getProfile rely
            // on to map indices to profiles while the map is unchanged.
            for (int i=0, size=profiles.size(); i<size; i++ ) {
                ImageEditorProfile p = profiles.get(i);
                mList.add(p.getName());
                // Identity comparison: only the exact current object is pre-selected.
                if (p == cp) {
                    mList.select(i);
                }
            }
            mList.addSelectionListener(this);
        }

        return mList;
    }

    public Control getControl() {
        return mList;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public Combo getComboControl() {
        return mList;
    }

    @Override
    protected int computeWidth(Control ctrl) {
        // A positive width from setWidth overrides the computed one.
        if (mWidth > 0) {
            return mWidth;
        }
        return super.computeWidth(ctrl);
    }

    public void dispose() {
    }

    public void setProfile(ImageEditorProfile profile) {
        // indexOf gives -1 for an unknown profile, and SWT ignores an out-of-range index in
        // select, so the selection stays as it was.
        int index = ProfileManager.getInstance().getProfiles().indexOf(profile);
        mList.select(index);
    }

    public ImageEditorProfile getProfile() {
        // Needs a selection: with none, getSelectionIndex returns -1 and get throws.
        return ProfileManager.getInstance().getProfiles().get(
                mList.getSelectionIndex());
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        // Looks the profile up by its displayed text, since names are the map keys; a name no
        // longer in the map is ignored.
        String name = mList.getText();
        ProfileManager pm = ProfileManager.getInstance();
        ImageEditorProfile p = pm.getProfile(name);
        if (p != null) {
            pm.setCurrentProfile(p);
        }
    }

    public void widgetSelected(SelectionEvent e) {
        widgetDefaultSelected(e);
    }

}
