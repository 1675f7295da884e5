/*
 * Shows a dialog where the user picks a target width and height for the image in an editor,
 * optionally keeping the image's aspect ratio and marking each dimension as final. Callers must
 * use open(editor): it stores the editor before create builds the controls, since createDialogArea
 * already calls defaultPressed, which reads the image, the preferred rectangle and the profile
 * settings. The text fields drive setWidth and setHeight through modify listeners. When the ratio
 * is kept, each setter writes the other field, and mShouldKeepRatio is cleared around that write
 * so the two listeners don't keep recomputing each other. OK closes the dialog only when both
 * sizes fit inside the image bounds.
 */
package org.renterio.rcp.photoeditor.widgets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.renterio.eclipse.ui.utils.UI;

public class SizeDialog extends Dialog {

    /**
     * Id of the extra Default button; buttonPressed sends it to defaultPressed instead of closing.
     */
    protected final static int DEFAULT_ID = 1025;

    protected final static int PORTRAIT = 1;

    protected final static int LANDSCAPE = 0;

    protected Button mLandscapeMode;

    protected Button mPortraitMode;

    protected Button mKeepAspectRatio;

    protected Text mWidthText;

    protected Text mHeightText;

    protected Button mFixWidth;

    protected Button mFixHeight;

    // the width and height entered by the user
    protected int mWidth;

    protected int mHeight;

    // final crop width size
    protected int mFinalWidth;

    // final crop height size
    protected int mFinalHeight;

    /**
     * Beyond mirroring the checkbox, this is cleared briefly whenever code writes a text field
     * that must not trigger a ratio update.
     */
    protected boolean mShouldKeepRatio;

    /**
     * Width over height for the current orientation; set from the image and inverted on each
     * orientation switch.
     */
    protected double mRatio;

    protected CNGImageEditor mEditor;

    public SizeDialog(Shell parent) {
        super(parent);
    }

    @Override
    public void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Select desired size");
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite c = (Composite) super.createDialogArea(parent);

        Group orientationGroup = new Group(c, SWT.BORDER);
        orientationGroup.setLayout(new FillLayout(SWT.VERTICAL));
        orientationGroup.setText("Mode");
        GridData groupData = new GridData();
        groupData.horizontalAlignment = GridData.FILL;
        groupData.grabExcessHorizontalSpace = true;
        orientationGroup.setLayoutData(groupData);
        mLandscapeMode = new Button(orientationGroup, SWT.RADIO);
        mLandscapeMode.setText("Landscape");
        mLandscapeMode.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // A radio group also sends a selection event to the button being deselected;
                // checking getSelection makes the swap run once per switch.
                if (mLandscapeMode.getSelection()) {
                    boolean ratio = mShouldKeepRatio;
                    // With the ratio off, the two setText calls below don't recompute each other,
                    // so the numbers swap exactly.
                    if (ratio) {
                        mShouldKeepRatio = false;
                    }
                    // For example, 800 by 600 with ratio 1.333 becomes 600 by 800 with ratio 0.75.
                    String val = mWidthText.getText();
                    mWidthText.setText(mHeightText.getText());
                    mHeightText.setText(val);
                    // The swapped fields now hold the other orientation, so the ratio is inverted.
                    mRatio = 1 / mRatio;
                    mShouldKeepRatio = ratio;
                }
            }

        });

        mPortraitMode = new Button(orientationGroup, SWT.RADIO);
        mPortraitMode.setText("Portrait");
        mPortraitMode.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Mirrors the landscape handler: it swaps the field values and inverts the ratio.
                if (mPortraitMode.getSelection()) {
                    boolean ratio = mShouldKeepRatio;
                    if (ratio) {
                        mShouldKeepRatio = false;
                    }
                    String val = mWidthText.getText();
                    mWidthText.setText(mHeightText.getText());
                    mHeightText.setText(val);
                    mRatio = 1 / mRatio;
                    mShouldKeepRatio = ratio;
                }
            }

        });

        Group sizeGroup = new Group(c, SWT.BORDER);
        sizeGroup.setLayout(new GridLayout(2, false));
        sizeGroup.setText("Size");
        groupData = new GridData();
        groupData.horizontalAlignment = GridData.FILL;
        groupData.grabExcessHorizontalSpace = true;
        sizeGroup.setLayoutData(groupData);

        Label widthLabel = new Label(sizeGroup, SWT.NONE);
        widthLabel.setText("Width:");
        mWidthText = new Text(sizeGroup, SWT.BORDER | SWT.SINGLE);
        GridData textData = new GridData();
        textData.horizontalAlignment = GridData.FILL;
        textData.grabExcessHorizontalSpace = true;
        textData.widthHint = convertWidthInCharsToPixels(10);
        mWidthText.setLayoutData(textData);

        Label heightLabel = new Label(sizeGroup, SWT.NONE);
        heightLabel.setText("Height:");
        mHeightText = new Text(sizeGroup, SWT.BORDER | SWT.SINGLE);
        textData = new GridData();
        textData.horizontalAlignment = GridData.FILL;
        textData.grabExcessHorizontalSpace = true;
        textData.widthHint = convertWidthInCharsToPixels(10);
        mHeightText.setLayoutData(textData);

        Group checksGroup = new Group(c, SWT.BORDER);
        GridData checksGroupData = new GridData();
        checksGroupData.horizontalAlignment = GridData.FILL;
        checksGroupData.grabExcessHorizontalSpace = true;
        checksGroup.setLayoutData(checksGroupData);
        FillLayout layout = new FillLayout(SWT.VERTICAL);
        checksGroup.setLayout(layout);
        layout.spacing = 5;
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        checksGroup.setText("Target size");

        mFixWidth = new Button(checksGroup, SWT.CHECK);
        mFixWidth.setText("Use width as final width");
        mFixWidth.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // A final dimension is the entered value while its box is checked and 0 otherwise.
                mFinalWidth = mFixWidth.getSelection() ? mWidth : 0;
            }

        });
        mFixHeight = new Button(checksGroup, SWT.CHECK);
        mFixHeight.setText("Use height as final height");
        mFixHeight.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                mFinalHeight = mFixHeight.getSelection() ? mHeight : 0;
            }

        });

        mKeepAspectRatio = new Button(c, SWT.CHECK);
        mKeepAspectRatio.setText("Keep Aspect Ratio");

        mWidthText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                try {
                    int value = Integer.parseInt(mWidthText.getText());
                    setWidth(value);
                } catch (NumberFormatException e1) {
                    setWidth(0);
                }
            }

        });
        mHeightText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                try {
                    int value = Integer.parseInt(mHeightText.getText());
                    setHeight(value);
                } catch (NumberFormatException e1) {
                    setHeight(0);
                }
            }

        });

        mKeepAspectRatio.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                mShouldKeepRatio = mKeepAspectRatio.getSelection();
            }

        });

        defaultPressed();

        return c;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Created before the standard buttons, so Default comes first in the bar.
        createButton(parent, DEFAULT_ID, "Default", false);
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == DEFAULT_ID) {
            defaultPressed();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    protected void setHeight(int value) {
        mHeight = value;
        if (mShouldKeepRatio) {
            // Cleared so that the setText below, which fires the width listener and setWidth,
            // doesn't compute height back from the rounded width. With ratio 1.5, height 400 gives
            // width round(400 × 1.5) = 600.
            mShouldKeepRatio = false;
            mWidth = (int) Math.round(mHeight * mRatio);
            mWidthText.setText(String.valueOf(mWidth));
            mShouldKeepRatio = true;
        }
        // Refreshed on every change, so the final sizes follow the fields while the boxes are
        // checked.
        mFinalWidth = mFixWidth.getSelection() ? mWidth : 0;
        mFinalHeight = mFixHeight.getSelection() ? mHeight : 0;
    }

    protected void setWidth(int value) {
        mWidth = value;
        if (mShouldKeepRatio) {
            mShouldKeepRatio = false;
            // Inverse of setHeight: with ratio 1.5, width 600 gives height 400.
            mHeight = (int) Math.round(mWidth / mRatio);
            mHeightText.setText(String.valueOf(mHeight));
            mShouldKeepRatio = true;
        }
        mFinalWidth = mFixWidth.getSelection() ? mWidth : 0;
        mFinalHeight = mFixHeight.getSelection() ? mHeight : 0;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getFinalHeight() {
        return mFinalHeight;
    }

    public int getFinalWidth() {
        return mFinalWidth;
    }

    protected double computeRatio() {
        // Width over height of the full image bounds, so 1200 by 800 gives 1.5.
        Rectangle rect = mEditor.getImage().getBounds();
        return (double) rect.width / rect.height;
    }

    protected void defaultPressed() {
        // Resets the ratio to the image's own, undoing inversions from earlier orientation
        // switches.
        mRatio = computeRatio();
        // Checked before the fields are filled because setWidth and setHeight read these boxes
        // when computing the final sizes. SWT setSelection sends no selection event, so neither
        // these boxes nor the radios below trigger their listeners or a swap.
        mFixWidth.setSelection(true);
        mFixHeight.setSelection(true);
        mLandscapeMode.setSelection(mEditor.isLandscape());
        mPortraitMode.setSelection(!mEditor.isLandscape());
        Rectangle rect = mEditor.getPreferredRectangle();

        // set both values without ratio adjustment
        mShouldKeepRatio = false;
        mHeightText.setText(String.valueOf(rect.height));
        mWidthText.setText(String.valueOf(rect.width));
        // The profile settings decide the starting keep-ratio state, and the checkbox is set to
        // match.
        mShouldKeepRatio = mEditor.getProfileSettings().getKeepAspectRatio();
        mKeepAspectRatio.setSelection(mShouldKeepRatio);
    }

    /**
     * The base dialog disables the orientation and ratio controls; SelectDialog overrides this to
     * enable them.
     */
    protected void initControlsState() {
        mPortraitMode.setEnabled(false);
        mLandscapeMode.setEnabled(false);
        mKeepAspectRatio.setEnabled(false);
    }

    public int open(CNGImageEditor editor) {
        mEditor = editor;
        // create builds the controls, so initControlsState and defaultPressed can act on them
        // before the dialog opens.
        create();
        initControlsState();
        defaultPressed();
        return open();
    }

    @Override
    public void okPressed() {
        // If validation fails, the dialog stays open with the error shown.
        if (validateSize()) {
            super.okPressed();
        }
    }

    protected boolean validateSize() {
        Rectangle rect = mEditor.getImage().getBounds();
        // A size may equal the image dimension but not exceed it: for a 1000 by 800 image, width
        // 1000 passes and 1001 fails.
        if (mWidth > rect.width) {
            UI.showError("Selected dimmensions are invalid.\n"
                    + "The width must be smaller or equal than the image width"
                    + " (" + rect.width + ").");
            return false;
        }
        if (mHeight > rect.height) {
            UI.showError("Selected dimmensions are invalid.\n"
                    + "The height must be smaller or equal than the image height"
                    + " (" + rect.height + ").");
            return false;
        }
        return true;
    }

}
