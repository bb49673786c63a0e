/*
 * Serializes reads and writes of one file through a single ReentrantLock, so threads that share
 * this instance do not interleave file access. The write, read and clear methods take and release
 * the lock themselves. Callers that need several steps to happen as one unit can hold it with
 * lock()/unlock() or getLock(). Because the lock is reentrant, write and read still run when the
 * calling thread already holds it. I/O errors are logged through Trace and never reach the caller.
 */
package com.netease.loginapi.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.concurrent.locks.ReentrantLock;

public class LockedFileStore {
    /**
     * One lock per instance guards every file access made through write and read; two instances
     * wrapping the same path do not exclude each other.
     */
    private ReentrantLock lock = new ReentrantLock();
    private File file;

    public LockedFileStore(File file) {
        this.file = file;
    }

    /**
     * With append false the file is truncated first. Close runs in the inner finally even if the
     * write throws. A failure is only logged, so the caller cannot tell it happened.
     */
    public void write(String content, boolean append) {
        lock.lock();

        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, append));
            try {
                writer.write(content);
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Trace.e(this.getClass(), Trace.strackTrace(e));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Decodes the file as UTF-8 and ends every line with "\n", so the content a CRLF b with no
     * final newline comes back as a, newline, b, newline. A null, missing or non-regular file, or
     * any read error, gives null.
     */
    public String read() {
        lock.lock();

        try {
            if (file != null && file.exists() && file.isFile()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));

                try {
                    StringBuilder builder = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                    return builder.toString();
                } finally {
                    reader.close();
                }
            }
        } catch (Exception e) {
            Trace.e(this.getClass(), Trace.strackTrace(e));
        } finally {
            lock.unlock();
        }
        return null;
    }

    /**
     * Truncates the file to zero length by writing nothing with append off.
     */
    public void clear() {
        write("", false);
    }

    /**
     * Reads the size without taking the lock; File.length gives 0 for a file that does not exist.
     */
    public long length() {
        return file == null ? 0 : file.length();
    }

    public File getFile() {
        return file;
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public ReentrantLock getLock() {
        return lock;
    }
}
