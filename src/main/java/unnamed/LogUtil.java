/*
 * Thin log4j wrappers: one logger per class, and errors logged at error level by their message
 * only.
 */
package unnamed;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogUtil {
	public static Logger getLogger(Class<?> type) {
		return LogManager.getLogger(type);
	}

	public static void logError(Logger log, LobbyError error) {
		log.error(error.getMessage());
	}
}
