/* Stand-in for Minecraft 1.18.2: LogUtils, with only the members the mod uses. */
package com.mojang.logging;

import org.apache.logging.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;

public class LogUtils {
    /** An slf4j logger for the calling class; it writes through log4j, as the game's logging does. */
    public static Logger getLogger() {
        return new ToLog4j(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getName());
    }

    private static final class ToLog4j extends LegacyAbstractLogger {
        private final transient org.apache.logging.log4j.Logger target;

        ToLog4j(String name) {
            this.name = name;
            target = LogManager.getLogger(name);
        }

        private boolean on(Level level) { return target.isEnabled(org.apache.logging.log4j.Level.getLevel(level.name())); }

        @Override public boolean isTraceEnabled() { return on(Level.TRACE); }
        @Override public boolean isDebugEnabled() { return on(Level.DEBUG); }
        @Override public boolean isInfoEnabled() { return on(Level.INFO); }
        @Override public boolean isWarnEnabled() { return on(Level.WARN); }
        @Override public boolean isErrorEnabled() { return on(Level.ERROR); }
        @Override protected String getFullyQualifiedCallerName() { return null; }

        @Override
        protected void handleNormalizedLoggingCall(Level level, Marker marker, String pattern, Object[] args, Throwable thrown) {
            // The marker is ignored here, whereas slf4j's binding for log4j passes markers on to
            // log4j.
            target.log(org.apache.logging.log4j.Level.getLevel(level.name()), MessageFormatter.basicArrayFormat(pattern, args), thrown);
        }
    }
}
