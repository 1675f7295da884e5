/*
 * Callback that CommandStack invokes after each execute, redo or undo, with undo flagged.
 */
package org.renterio.rcp.photoeditor.interfaces;

public interface ICommandListener {

    void commandExecuted(ICommand command, boolean undo);

}
