/*
 * Command contract of a target object and an execute action, extended by undoable commands.
 */
package org.renterio.rcp.photoeditor.interfaces;

public interface ICommand {

    Object getTarget();

    void execute();
}
