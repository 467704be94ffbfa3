/*
 * Logger factory that records each requested name in a locked list and returns
 * NOPLogger.NOP_LOGGER; getEntries copies the list under the same lock.
 */
package org.slf4j.helpers;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public class EntryLog implements ILoggerFactory {
	final List entries = new ArrayList();

	public List getEntries() {
		List entries = new ArrayList();

		synchronized (this.entries) {
			entries.addAll(this.entries);
		}

		return entries;
	}

	@Override
	public Logger getLogger(String entry) {
		synchronized (entries) {
			entries.add(entry);

			return NOPLogger.NOP_LOGGER;
		}
	}
}
