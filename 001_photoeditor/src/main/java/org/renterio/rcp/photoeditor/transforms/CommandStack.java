/*
 * Keeps an undo/redo history of image transforms in a list, with a cursor on the last applied
 * entry. execute runs a transform and pushes it, dropping redo entries above the cursor, while
 * undo and redo move the cursor and replay that entry; each of these notifies the listeners.
 * Entries removed by the clear methods are disposed.
 */
package org.renterio.rcp.photoeditor.transforms;

import java.util.ArrayList;

import org.renterio.eclipse.ui.dialogs.common.ListenerList;
import org.renterio.rcp.photoeditor.interfaces.ICommand;
import org.renterio.rcp.photoeditor.interfaces.ICommandListener;

public class CommandStack {

    protected ArrayList<ImageTransform> mStack = new ArrayList<ImageTransform>();

    /**
     * Index of the last applied transform, or -1 when nothing can be undone. Example: with three
     * entries and mPosition 1, undo reverts entry 1 and leaves 0, while redo would reapply entry
     * 2.
     */
    protected int mPosition = -1;

    protected ListenerList mListeners = new ListenerList();

    public void addCommandListener(ICommandListener listener) {
        mListeners.add(listener);
    }

    public void removeCommandListener(ICommandListener listener) {
        mListeners.remove(listener);
    }

    public void fireCommandEvent(ICommand command, boolean undo) {
        for (Object l : mListeners.getListeners()) {
            ((ICommandListener) l).commandExecuted(command, undo);
        }
    }

    public void execute(ImageTransform transform) {
        transform.execute();
        push(transform);
        fireCommandEvent(transform, false);
    }

    public void redo() {
        if (canRedo()) {
            ImageTransform transform = mStack.get(++mPosition);
            transform.execute();
            fireCommandEvent(transform, false);
        }
    }

    public void undo() {
        if (canUndo()) {
            // Post-decrement, so the entry at the cursor is undone and the cursor then drops below
            // it.
            ImageTransform transform = mStack.get(mPosition--);
            transform.undo();
            fireCommandEvent(transform, true);
        }
    }

    public boolean canUndo() {
        if (mPosition > -1) {
            return true;
        }
        return false;
    }

    public boolean canRedo() {
        if (mStack.size() > mPosition + 1) {
            return true;
        }
        return false;
    }

    public void clearUndos() {
        int i = mPosition;
        while (i > -1) {
            mStack.get(i).dispose();
            mStack.remove(i--);
        }
        mPosition = -1;
    }

    public void clearRedos() {
        int i = mStack.size() - 1;
        while (i > mPosition) {
            mStack.get(i).dispose();
            mStack.remove(i--);
        }
    }

    public void clear() {
        for (ImageTransform transform : mStack) {
            transform.dispose();
        }
        mStack.clear();
        mPosition = -1;
    }

    public int size() {
        return mStack.size();
    }

    public boolean isEmpty() {
        return mStack.isEmpty();
    }

    /**
     * begin and end only move the cursor to before the first entry or onto the last one; no
     * transform is undone or reapplied.
     */
    public void begin() {
        mPosition = -1;
    }

    public void end() {
        mPosition = mStack.size() - 1;
    }

    /**
     * Runs after the transform has executed, so a non-undoable one clears the whole history while
     * its effect stays on the image.
     */
    protected void push(ImageTransform transform) {
        if (!transform.canUndo()) {
            clear();
            return;
        }
        clearRedos();
        mPosition = mStack.size();
        mStack.add(transform);
    }

    protected void remove(int pos) {
    }
}
