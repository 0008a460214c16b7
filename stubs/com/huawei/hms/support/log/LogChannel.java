// Stand-in for the HMS LogChannel: a named logger. Entries at or above the shared level go to logcat and, with
// file output on, through the shared LogQueue to the log file (the path given to setLogFile, else
// dir + name + ".log"), which starts with the LogHeader banner.
package com.huawei.hms.support.log;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class LogChannel implements LogSink {

    public static final String DEFAULT_LOG_DIR =
            new File(System.getProperty("java.io.tmpdir", "/tmp"), "hms").getPath() + File.separator;

    private static final Map<String, LogChannel> CHANNELS = new HashMap<String, LogChannel>();
    private static final LogQueue QUEUE = new LogQueue();
    private static volatile String logFile;
    private static volatile LogLevel level = LogLevel.INFO;

    private final String dir;
    private final String name;
    private volatile boolean fileOutput;

    private LogChannel(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    /** The file every channel with file output writes to. */
    public static void setLogFile(String path) {
        logFile = path;
    }

    /** The lowest level any channel logs. */
    public static void setLevel(LogLevel newLevel) {
        level = newLevel;
    }

    /** Makes a new channel and makes it the one getLogger returns for this name. */
    public static synchronized LogChannel create(String dir, String name) {
        LogChannel channel = new LogChannel(dir, name);
        CHANNELS.put(name, channel);
        return channel;
    }

    /** The channel of this name, made in the default directory (without file output) if there is none yet. */
    public static synchronized LogChannel getLogger(String name) {
        LogChannel channel = CHANNELS.get(name);
        return channel != null ? channel : create(DEFAULT_LOG_DIR, name);
    }

    public void enableFileOutput() {
        fileOutput = true;
        QUEUE.start();
    }

    public boolean isLoggable(LogLevel logLevel) {
        return logLevel.value() >= level.value();
    }

    public void verbose(String tag, String message) {
        print(LogLevel.VERBOSE, tag, message, null);
    }

    public void debug(String tag, String message) {
        print(LogLevel.DEBUG, tag, message, null);
    }

    public void info(String tag, String message) {
        print(LogLevel.INFO, tag, message, null);
    }

    public void warn(String tag, String message) {
        print(LogLevel.WARN, tag, message, null);
    }

    public void error(String tag, String message, Throwable t) {
        print(LogLevel.ERROR, tag, message, t);
    }

    /**
     * Called from the level methods, which are called from Logger / PushLogger, so the code that logged is
     * the frame LogEntry.capture looks up.
     */
    private void print(LogLevel logLevel, String tag, String message, Throwable t) {
        if (!isLoggable(logLevel)) {
            return;
        }
        LogEntry entry = new LogEntryBuilder(tag, logLevel).setTag(name).build();
        entry.append(message);
        if (t != null) {
            entry.appendThrowable(t);
        }
        entry.flushTo(this);
    }

    @Override
    public void log(LogEntry entry) {
        Log.println(Math.min(entry.level.value(), Log.ASSERT), entry.tag, entry.getSuffix());
        if (fileOutput) {
            QUEUE.enqueue(new LogRecord(entry, this));
        }
    }

    @Override
    public void write(LogEntry entry) {
        File file = new File(logFile != null ? logFile : dir + name + ".log");
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        boolean isNew = file.length() == 0;
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            if (isNew) {
                writer.write(LogHeader.buildHeader());
                writer.write('\n');
            }
            writer.write(entry.toString());
            writer.write('\n');
        } catch (IOException e) {
            Log.e("HMS", "write log file error", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
