package org.renterio.eclipse.ui.dialogs.common;

/**
 * Untyped listener list (add, remove, getListeners); the runtime's ListenerList does the work.
 */
public class ListenerList extends org.eclipse.core.runtime.ListenerList<Object> {
}
