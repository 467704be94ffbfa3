/*
 * Checks slf4j's EntryLog: every getLogger call returns the no-op logger and records the name,
 * repeats included. Clearing the list getEntries returns leaves the log's own record at three.
 */
package com.pelronix.storyofredfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.slf4j.helpers.EntryLog;
import org.slf4j.helpers.NOPLogger;

public class EntryLogTest {
    @Test
    public void recordsEachRequestAndHandsOutNoOpLoggerAndACopy() {
        EntryLog log = new EntryLog();
        assertSame(NOPLogger.NOP_LOGGER, log.getLogger("a"));
        log.getLogger("b");
        log.getLogger("a");
        List entries = log.getEntries();
        assertEquals(Arrays.asList("a", "b", "a"), entries);
        entries.clear();
        assertEquals(3, log.getEntries().size());
    }
}
