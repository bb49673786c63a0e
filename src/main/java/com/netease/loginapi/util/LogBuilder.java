/*
 * Collects a multi-line log message in a StringBuilder. It holds a header naming the method and
 * optionally the class, then numbered lines added by log, with start and done markers. The
 * constructor that takes only a class finds the method name by scanning the current stack trace.
 * Every mutator returns this so calls can be chained, and the text is read through getText or
 * toString.
 */
package com.netease.loginapi.util;

public class LogBuilder
{
    /**
     * Current index.
     */
    private int index = 1;
    /**
     * Flag to mark whether line numbering is enabled.
     */
    private boolean enabled = true;
    /**
     * Wrapped.
     */
    StringBuilder buffer;

    public LogBuilder(String method)
    {
        // The header is written without the class part.
        this(null, method);
    }

    public LogBuilder(Class<?> clazz, String method)
    {
        buffer = new StringBuilder();
        // For example, new LogBuilder(Foo.class, "run") begins with Method "run" in "Foo" followed
        // by a newline.
        buffer.append("Method \"").append(method).append("\"");
        if (clazz != null)
            buffer.append(" in \"").append(clazz.getSimpleName()).append("\"");
        buffer.append("\n");
    }

    /**
     * Create a builder at the caller's class
     * 
     * @param clazz
     */
    public LogBuilder(Class<?> clazz)
    {
        // The method name is resolved when the builder is created, from the stack at that moment.
        this(clazz, findCallerMethod(clazz));
    }

    /**
     * Returns the name of the first method of the given class in the stack trace.
     */
    private static String findCallerMethod(Class<?> clazz)
    {
        try
        {
            // Frames are scanned from the top of the stack, so the first frame whose class name
            // exactly equals clazz's name wins. Inner or anonymous classes have different names
            // and do not match.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (StackTraceElement element : stackTrace)
            {
                if (clazz.getName().equals(element.getClassName()))
                    return element.getMethodName();
            }
        }
        catch (Exception e)
        {
        }
        // This is returned when no frame matches or the stack lookup throws.
        return "MNF";
    }

    public LogBuilder disable()
    {
        this.enabled = false;
        return this;
    }

    /**
     * Log the start.
     */
    public LogBuilder start()
    {
        buffer.append("->Start<-").append("\n");
        return this;
    }

    public LogBuilder log(String fmt, Object... args)
    {
        // While numbering is enabled, lines are prefixed "1->", "2->" and so on. After disable
        // they get no prefix, and index stops advancing.
        if (enabled)
            buffer.append(index++).append("->");
        try
        {
            // Without args the text is appended as is, so a literal % in fmt does not need
            // escaping.
            if (args == null || args.length == 0)
                buffer.append(fmt);
            else
            {
                buffer.append(String.format(fmt, args));
            }
        }
        catch (Exception e)
        {
            // On a bad format the raw fmt is kept with the exception message in brackets. For
            // example, fmt "%d" with arg "x" gives "%d[" plus the message and "]".
            buffer.append(fmt + "[" + e.getMessage() + "]");
        }
        buffer.append("\n");
        return this;
    }

    /**
     * Log the content and complete
     */
    public LogBuilder logComplete(String fmt, Object... args)
    {
        log(fmt, args).done();
        return this;
    }

    /**
     * Mark as completion.
     */
    public LogBuilder done()
    {
        buffer.append("->DONE-<").append("\n");
        return this;
    }

    /**
     * Reset the builer to initial status.
     */
    public LogBuilder reset()
    {
        // Only the buffer is replaced, so the header is gone, while index and enabled keep their
        // values.
        this.buffer = new StringBuilder();
        return this;
    }

    public boolean isEmpty()
    {
        // This is false right after construction, because the constructor always writes the
        // header.
        return buffer.length() == 0;
    }

    /**
     * Returns the result.
     */
    public String getText()
    {
        return buffer.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return buffer.toString();
    }
}
