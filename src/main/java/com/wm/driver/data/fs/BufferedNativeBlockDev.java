/*
 * Provides a buffered block device whose low-level I/O runs through the native library "NBM",
 * loaded once per class through JNI. bd_open stores the int handle returned by the native open in
 * fd, and each other bd_ method passes that handle to its native counterpart. So bd_open must run
 * before the other bd_ calls. Construction fails when the library could not be loaded.
 */
package com.wm.driver.data.fs;

import com.wm.util.BasisIOException;

import java.io.IOException;

public final class BufferedNativeBlockDev extends BufferedBlockDevice
{
    private static final String BUNDLE =
        "com.wm.driver.data.fs.resources.FSDataExcpMsgs";

    /**
     * nbmload is set after any load attempt, successful or not, so later loadSysLib calls return
     * at once; nbmok records whether the load succeeded.
     */
    static boolean
        nbmload = false,
        nbmok = false;

    // runs after the field initializers so the load result is not reset
    static
    {
        loadSysLib ();
    }

    /**
     * Handle from the native open, passed to every other native call; it stays 0 until bd_open
     * runs.
     */
    private int
        fd;

    public static void
    loadSysLib ()
    {
        if (nbmload == true)
            return;
        nbmok = false;
        try
        {
            System.loadLibrary ("NBM");
            nbmok = true;
        }
        catch (Throwable ex)
        {
        }
        // Setting the system property reportNativeBD to any value prints the load result to
        // standard error.
        if (System.getProperty ("reportNativeBD") != null)
            System.err.println ("native block device : " + nbmok);
        nbmload = true;
    }

    public static boolean
    hasSysLib ()
    {
        loadSysLib ();
        return nbmok;
    }

    public
    BufferedNativeBlockDev (String path,
                            String mode)
    throws IOException
    {
        this (path, mode, 0, 0);
    }

    public
    BufferedNativeBlockDev (String path,
                            String mode,
                            long rdbufsz,
                            long wrbufsz)
    throws IOException
    {
        // The superclass constructor runs before the library check, so without the library it
        // completes first and then BasisIOException is thrown using BUNDLE.
        super (path, mode, rdbufsz, wrbufsz);
        if (hasSysLib () == false)
            throw new BasisIOException ("BAF.0005.0101", BUNDLE);
    }

    public void
    bd_open (String path,
             int mode)
    throws IOException
    {
        fd = open (path, mode);
    }

    public void
    bd_fsync ()
    throws IOException
    {
        fsync (fd);
    }

    public void
    bd_fdatasync ()
    throws IOException
    {
        fdatasync (fd);
    }

    public int
    bd_read (byte buf[],
               int off,
               int len)
    throws IOException
    {
        return read (fd, buf, off, len);
    }

    public int
    bd_write (byte buf[],
                int off,
                int len)
    throws IOException
    {
        return write (fd, buf, off, len);
    }

    public void
    bd_seek (long pos)
    throws IOException
    {
        seek (fd, pos);
    }

    public long
    bd_length ()
    throws IOException
    {
        return length (fd);
    }

    public void
    bd_close ()
    throws IOException
    {
        close (fd);
    }

    /**
     * Implemented in the NBM library; calling these without it loaded throws UnsatisfiedLinkError.
     */
    private native int
    open (String path,
          int mode)
    throws IOException;

    private native void
    fsync (int fd)
    throws IOException;

    private native void
    fdatasync (int fd)
    throws IOException;

    private native int
    read (int fd,
          byte buf[],
          int off,
          int len)
    throws IOException;

    private native int
    write (int fd,
           byte buf[],
           int off,
           int len)
    throws IOException;

    private native void
    seek (int fd,
          long pos)
    throws IOException;

    private native long
    length (int fd)
    throws IOException;

    private native void
    close (int fd)
    throws IOException;
}
