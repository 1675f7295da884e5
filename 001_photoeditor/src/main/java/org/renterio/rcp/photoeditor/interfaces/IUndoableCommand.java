/*
 * Adds undo and canUndo to a command; CommandStack wipes its history when canUndo is false.
 */
package org.renterio.rcp.photoeditor.interfaces;

public interface IUndoableCommand extends ICommand {

    void undo();

    boolean canUndo();

}
