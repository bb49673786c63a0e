/*
 * Loads a native library once per process. It tries System.loadLibrary first, and if the linker
 * cannot find the library it loads a copy from the app's private "lib" directory instead. That
 * copy is extracted from the APK's lib/<abi>/ entry when it is absent. The static loaded flag
 * makes later calls return early. Extraction retries opening the APK and copying the entry up to
 * MAX_RETRY times. It deletes partly written files so a broken copy does not remain.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.netease.loginapi.NELog;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibLoader
{
    private static final String TAG = NativeLibLoader.class.getSimpleName();

    private static final String LIB_DIR = "lib";
    // 抽取so文件，最大尝试次数
    private static final int MAX_RETRY = 5;
    // 文件复制时的缓存大小
    private static final int BUFFER_SIZE = 1024 * 4;

    /**
     * The flag is set only after a load returns without error, and it is not tied to any library
     * name.
     */
    private static boolean loaded = false;

    static class LibraryNotFoundException extends RuntimeException
    {
        public LibraryNotFoundException(String message)
        {
            super(message);
        }
    }

    public static void loadLibrary(Context context, String library)
    {
        // Because the flag ignores the name, once any library has loaded, later calls do nothing,
        // even for a different library.
        if (loaded)
        {
            Trace.p("Relinker", "SO Already Loaded");
            return;
        }
        if (TextUtils.isEmpty(library))
            throw new IllegalArgumentException("Given library is empty");
        try
        {
            System.loadLibrary(library);
            Trace.p("Relinker", "Load library %s success", System.mapLibraryName(library));
            loaded = true;
        }
        catch (UnsatisfiedLinkError e)
        {
            // The fallback runs only for UnsatisfiedLinkError; other errors propagate unchanged.
            Trace.pStack(TAG, e);

            if (context == null)
                throw new IllegalArgumentException("context is empty");

            // For library "foo" this is libfoo.so inside the directory returned by getDir("lib").
            File libFile = getLibFile(context, library);
            // 如果安装目录中找不到so文件，从apk中抽取
            if (!libFile.exists())
                extractLibrary(context, library);

            // 尝试从安装目录加载so文件
            System.load(libFile.getAbsolutePath());
            // If extraction left no file, System.load throws UnsatisfiedLinkError to the caller
            // and loaded stays false.
            loaded = true;
        }
    }

    /**
     * 获取so文件的安装目录
     */
    private static File getLibDir(Context context)
    {
        // getDir creates the directory when it does not exist.
        return context.getDir(LIB_DIR, Context.MODE_PRIVATE);
    }

    /**
     * 获取指定的so文件
     */
    private static File getLibFile(Context context, String library)
    {
        String libName = System.mapLibraryName(library);
        return new File(getLibDir(context), libName);
    }

    /**
     * 从APK文件中抽取so文件
     * 
     * @param context
     * @param library
     */
    private static void extractLibrary(Context context, String library)
    {
        ZipFile apkFile = null;
        try
        {
            ApplicationInfo appInfo = context.getApplicationInfo();
            int attempt = 0;
            // The post-increment allows at most MAX_RETRY (5) attempts. The loop repeats only when
            // opening the APK throws IOException.
            while (attempt++ < MAX_RETRY)
            {
                try
                {
                    apkFile = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
                }
                catch (IOException e)
                {
                    NELog.e(TAG, "ioexception");
                    continue;
                }
                break;
            }
            // If every attempt failed, the method returns without throwing, and the later
            // System.load reports the failure.
            if (apkFile == null)
                return;

            int extractAttempt = 0;
            while (extractAttempt++ < MAX_RETRY)
            {
                ZipEntry entry = null;
                String entryFilePathToFind = null;

                // From Lollipop on, the ABIs are tried in the device's preference order and the
                // first entry found wins. Older devices check only CPU_ABI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.length > 0)
                {
                    for (String supportLibAbi : Build.SUPPORTED_ABIS)
                    {
                        entryFilePathToFind = "lib/" + supportLibAbi + "/" + System.mapLibraryName(library);
                        entry = apkFile.getEntry(entryFilePathToFind);
                        if (entry != null)
                            break;
                    }
                }
                else
                {
                    entryFilePathToFind = "lib/" + Build.CPU_ABI + "/" + System.mapLibraryName(library);
                    entry = apkFile.getEntry(entryFilePathToFind);
                }

                // A missing entry is not retried. The unchecked exception leaves the loop, the
                // finally block closes the APK, and the exception reaches loadLibrary's caller.
                if (entry == null)
                {
                    if (entryFilePathToFind != null)
                        throw new LibraryNotFoundException(entryFilePathToFind);
                    else
                        throw new LibraryNotFoundException(library);
                }

                File libFile = getLibFile(context, library);
                // The old file is removed first so that createNewFile yields a fresh empty file. A
                // failed creation uses up one attempt and the loop tries again.
                libFile.delete();
                try
                {
                    if (!libFile.createNewFile())
                        continue;
                }
                catch (IOException e)
                {
                    continue;
                }

                InputStream is = null;
                FileOutputStream os = null;
                try
                {
                    is = apkFile.getInputStream(entry);
                    os = new FileOutputStream(libFile);
                    copyStream(is, os);
                }
                catch (FileNotFoundException e)
                {
                    // This covers either stream failing to open. The empty file is removed so the
                    // exists check in loadLibrary does not skip extraction next time.
                    libFile.delete();
                    continue;
                }
                catch (IOException e)
                {
                    // A partly copied file would be loaded, and never extracted again, as it exists.
                    libFile.delete();
                    continue;
                }
                finally
                {
                    // Both streams are closed on every path, including the continue branches
                    // above.
                    closeQuietly(is);
                    closeQuietly(os);
                }

                // The file is made readable and executable by everyone and writable by its owner
                // only.
                libFile.setReadable(true, false);
                libFile.setExecutable(true, false);
                libFile.setWritable(true);
                // completed
                break;
            }
        }
        finally
        {
            try
            {
                if (apkFile != null)
                {
                    // This runs even when LibraryNotFoundException is thrown. A failure to close
                    // is only logged.
                    apkFile.close();
                }
            }
            catch (IOException e)
            {
                Trace.pStack(NativeLibLoader.class, e);
            }
        }
    }

    /**
     * 拷贝文件流
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException
    {
        // Copies in 4 KB chunks until read returns -1. Neither stream is closed here; the caller
        // owns both.
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = is.read(buffer)) != -1)
        {
            os.write(buffer, 0, read);
        }
    }

    /**
     * 安静地关闭流
     */
    private static void closeQuietly(Closeable closeable)
    {
        try
        {
            // A null is tolerated, so this can run even when opening the stream failed before
            // assignment.
            if (closeable != null)
            {
                closeable.close();
            }
        }
        catch (IOException e)
        {
            Trace.pStack(NativeLibLoader.class, e);
        }
    }

}
