/*
 * Tests the undo history with steps that only append to a shared log, so each test can compare the
 * whole order of execute, undo and dispose calls with one expected list. JUnit makes a new test
 * instance per test method, so each test starts with an empty stack and log.
 */
package org.renterio.rcp.photoeditor.transforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The undo history's rules, without a workbench: the steps only log what is done to them.
 */
public class CommandStackTest {

    /**
     * Shared by every Step; an entry is the step's name, prefixed with "undo" or "dispose" for
     * those calls.
     */
    List<String> mLog = new ArrayList<String>();

    CommandStack mStack = new CommandStack();

    class Step extends ImageTransform {
        String mName;

        /**
         * Returned by canUndo, so a test picks which steps the stack treats as not undoable.
         */
        boolean mUndoable;

        Step(String name, boolean undoable) {
            // These steps never use an image, so null is passed.
            super(null);
            mName = name;
            mUndoable = undoable;
        }

        @Override
        public void execute() {
            mLog.add(mName);
        }

        @Override
        public void undo() {
            mLog.add("undo " + mName);
        }

        @Override
        public boolean canUndo() {
            return mUndoable;
        }

        @Override
        public void dispose() {
            mLog.add("dispose " + mName);
        }

        @Override
        public String toString() {
            // The listener test builds its event text from this name.
            return mName;
        }
    }

    @Test
    public void newCommandDropsTheRedoBranch() {
        mStack.execute(new Step("a", true));
        mStack.execute(new Step("b", true));
        mStack.execute(new Step("c", true));
        mStack.undo();
        mStack.undo();
        assertTrue(mStack.canRedo());
        // After two undos only a is done; d is expected to drop c and b (disposed in that order,
        // after d runs), leaving a and d, so size 2.
        mStack.execute(new Step("d", true));
        assertFalse(mStack.canRedo());
        assertEquals(2, mStack.size());
        mStack.undo();
        mStack.undo();
        assertFalse(mStack.canUndo());
        // Nothing is left to undo, so this is expected to log nothing; the redo then runs a again.
        mStack.undo();
        mStack.redo();
        assertEquals(List.of("a", "b", "c", "undo c", "undo b", "d", "dispose c", "dispose b",
                "undo d", "undo a", "a"), mLog);
    }

    @Test
    public void commandThatCannotBeUndoneClearsTheHistory() {
        mStack.execute(new Step("a", true));
        mStack.execute(new Step("b", true));
        mStack.undo();
        // x cannot be undone, so the whole history, a and the undone b, is expected to be
        // disposed.
        mStack.execute(new Step("x", false));
        assertTrue(mStack.isEmpty());
        assertFalse(mStack.canUndo());
        assertFalse(mStack.canRedo());
        assertEquals(List.of("a", "b", "undo b", "x", "dispose a", "dispose b"), mLog);
    }

    @Test
    public void listenersHearExecuteUndoAndRedo() {
        List<String> events = new ArrayList<String>();
        mStack.addCommandListener((command, undo) -> events.add(command + (undo ? " undone" : " done")));
        mStack.execute(new Step("a", true));
        mStack.undo();
        mStack.redo();
        // Nothing is left to redo, so no event is expected.
        mStack.redo();
        assertEquals(List.of("a done", "a undone", "a done"), events);
    }
}
