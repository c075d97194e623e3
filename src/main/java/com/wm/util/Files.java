package com.wm.util;

import com.wm.resources.B2BCoreMsgBundle;
import com.wm.util.resources.UtilExceptionBundle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utility methods for file operations.
 */
public class Files {

    /**
     * System property read by Long.getLong, in megabytes. A value of zero or below, or no value,
     * means no size limit on unzipping.
     */
    private static final String MAX_ZIP_FILE_SIZE = "watt.server.maxzipfilesize";

    private static final String VALIDATE_SLIP_SAFE = "watt.server.validateslipsafe";

    public static final String IDF_FILE = "node.idf";

    public static final String EXCEPTION = "exception";

    public static final String WARNING = "warning";

    /**
     * Holds the "62.<code>" message texts used by formatMessage.
     */
    static ResourceBundle bundle = ResourceBundle.getBundle(B2BCoreMsgBundle.class.getCanonicalName());

    /**
     * Returns true if <code>child</code>'s canonical path equals or lies below <code>root</code>'s 
     * canonical path.
     * @param root directory path, supposed to be a root.
     * @param child file or directory which parent directory path you want to check.
     * @return true if <code>child</code>'s canonical path equals or lies below <code>root</code>'s 
     * canonical path. 
     */
    public static boolean isChildOf(File root, File child) {
        try {
            // Canonical paths resolve "." and ".." segments and symbolic links, so a child reached
            // through them is judged by where it really lies. Any failure, including I/O errors,
            // yields false.
            String rootPath = root.getCanonicalPath();
            String childPath = child.getCanonicalPath();
            if (childPath.equals(rootPath)) {
                return true;
            }
            // A trailing separator stops "/data/app" from matching "/data/application". A root
            // that already ends in one, such as "/", is not given a second separator.
            String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            return childPath.startsWith(prefix);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Read the entire contents of a file.
     *
     * @param file the file to read.
     * @return the data from the file.
     * @exception IOException if an I/O exception occurs.
     */
    public static byte[] readFully(File file) throws IOException {
        // The stream is opened outside the try because, if the constructor throws, there is
        // nothing to close. A failure on close is swallowed so the data already read is still
        // returned.
        FileInputStream fis = new FileInputStream(file);
        byte[] content = null;
        try {
            content = Streams.readFully(fis);
        } finally {
            try {
                fis.close();
            } catch (Throwable t) {
            }
        }
        return content;
    }

    /**
     * Write data to a file.  The file will be created if needed, and any
     * existing file will be overwritten.
     *
     * @param file the file to write.
     * @param data the data to write.
     * @exception IOException if an I/O error occurs.
     */
    public static void write(File file, byte data[]) throws IOException {
        // A null array leaves the file untouched: it is neither created nor truncated.
        if (data != null) {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data);
                out.flush();
            }
        }
    }

    /**
     * Append data to a file.  The file will be created if needed.
     *
     * @param file the file to append.
     * @param data the data to write.
     * @exception IOException if an I/O error occurs.
     */
    public static void append(File file, byte data[]) throws IOException {
        if (data != null) {
            // The true flag opens the file in append mode, so existing bytes are kept.
            try (OutputStream out = new FileOutputStream(file.getAbsolutePath(), true)) {
                out.write(data);
                out.flush();
            }
        }
    }

    /**
     * Backup a file.  If that target file exists, a backup will be made by copying "xyz" to "xyz.bak".
     * If "xyz.bak" also exists, then it will be recursively backed up.
     *
     * @param trg the file to back up.
     * @return the valid backup file, if any.
     * @exception IOException if an I/O error occurs.
     */
    public static File backup(File trg) throws IOException {
        // A null file gives null. A file that does not exist is returned itself, not a ".bak"
        // name, so callers cannot tell from the result alone whether a copy was made.
        if (trg == null) {
            return null;
        }
        if (!trg.exists()) {
            return trg;
        }
        String parent = trg.getParent();
        String oldname = trg.getName();
        String newname = oldname + ".bak";
        File bak = new File(parent, newname);
        // The older backup is pushed down before being overwritten. Backing up "xyz" when
        // "xyz.bak" exists first copies "xyz.bak" to "xyz.bak.bak", then "xyz" to "xyz.bak".
        backup(bak);
        copy(trg, bak);
        return bak;
    }

    /**
     * Copy a file to another file.
     *
     * @param src    the source file.
     * @param dst    the destination file.
     * @return       true if the file was copied.
     * @exception IOException if an I/O error occurs.
     */
    public static boolean copy(File src, File dst) throws IOException {
        // Returns false without copying when the destination exists but is of the other kind, file
        // versus directory. Missing destination directories are created.
        boolean dirs = src.isDirectory();
        if (dst.exists() && (dirs != dst.isDirectory())) {
            return false;
        }
        if (dirs) {
            if (!dst.exists()) {
                dst.mkdirs();
            }
            // list() gives null when the directory cannot be read. This is reported as an
            // IOException naming the directory.
            String files[] = src.list();
            if (files == null) {
                ResourceBundle bundle = ResourceBundle.getBundle(UtilExceptionBundle.class.getCanonicalName());
                String message = bundle.getString(UtilExceptionBundle.FAILED_TO_LIST_DIR_CONTENT);
                message = MessageFormat.format(message, src.getName());
                throw new IOException(message);
            }
            for (int i = 0; i < files.length; i++) {
                File src1 = new File(src, files[i]);
                File dst1 = new File(dst, files[i]);
                copy(src1, dst1);
            }
        } else {
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {
                Streams.pipe(in, out, 8192, -1, false);
            }
        }
        return true;
    }

    /**
     * Copy a file to another file.
     *
     * @param src    the source file.
     * @param dst    the destination file.
     * @param recursive, if this parameter is true it will copy recursively files from subfolders.
     * @return       true if the file was copied.
     * @exception IOException if an I/O error occurs.
     */
    public static boolean copy(File src, File dst, boolean recursive) throws IOException {
        // With recursive false only the files directly inside src are copied. Subdirectories are
        // skipped and are not even created in dst.
        boolean dirs = src.isDirectory();
        if (dst.exists() && (dirs != dst.isDirectory())) {
            return false;
        }
        if (dirs) {
            if (!dst.exists()) {
                dst.mkdirs();
            }
            String files[] = src.list();
            if (files == null) {
                ResourceBundle bundle = ResourceBundle.getBundle(UtilExceptionBundle.class.getCanonicalName());
                String message = bundle.getString(UtilExceptionBundle.FAILED_TO_LIST_DIR_CONTENT);
                message = MessageFormat.format(message, src.getName());
                throw new IOException(message);
            }
            for (int i = 0; i < files.length; i++) {
                File src1 = new File(src, files[i]);
                File dst1 = new File(dst, files[i]);
                if (src1.isDirectory() && !recursive) {
                    // do not copy files from folders
                    continue;
                }
                copy(src1, dst1, recursive);
            }
        } else {
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {
                Streams.pipe(in, out, 8192, -1, false);
            }
        }
        return true;
    }

    /**
     * Copy a file to another file.
     *
     * @param src    the source file.
     * @param dst    the destination file.
     * @param recursive, if this parameter is true it will copy recursively files from subfolders.
     * @param copyOnlyIdfFile, if this parameter is true it will copy only file named node.idf.
     *                         recursive parameter is not counted when this parameter is true
     * @return       true if the file was copied.
     * @exception IOException if an I/O error occurs.
     */
    public static boolean copy(File src, File dst, boolean recursive, boolean copyOnlyIdfFile) throws IOException {
        // With copyOnlyIdfFile set, a directory holding node.idf contributes only that file. A
        // directory without it has all entries visited, with subdirectories entered only when
        // recursive is true.
        boolean dirs = src.isDirectory();
        if (dst.exists() && (dirs != dst.isDirectory())) {
            return false;
        }
        if (dirs) {
            if (!dst.exists()) {
                dst.mkdirs();
            }
            String files[] = src.list();
            if (files == null) {
                ResourceBundle bundle = ResourceBundle.getBundle(UtilExceptionBundle.class.getCanonicalName());
                String message = bundle.getString(UtilExceptionBundle.FAILED_TO_LIST_DIR_CONTENT);
                message = MessageFormat.format(message, src.getName());
                throw new IOException(message);
            }

            if (copyOnlyIdfFile && Arrays.asList(files).contains(IDF_FILE)) {
                String fileName = IDF_FILE;
                copySingleFile(src, dst, recursive, copyOnlyIdfFile, fileName);
            } else {
                for (int i = 0; i < files.length; i++) {
                    String fileName = files[i];
                    copySingleFile(src, dst, recursive, copyOnlyIdfFile, fileName);
                }
            }
        } else {
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {
                Streams.pipe(in, out, 8192, -1, false);
            }
        }
        return true;
    }

    /**
     * Copies one named entry of src into the same name under dst. A subdirectory entry is skipped
     * unless recursive is true.
     */
    private static void copySingleFile(File src, File dst, boolean recursive, boolean copyOnlyIdfFile,
            String name) throws IOException {
        File src1 = new File(src, name);
        File dst1 = new File(dst, name);
        if (src1.isDirectory() && !recursive) {
            // do not copy files from folders
            return;
        }
        copy(src1, dst1, recursive, copyOnlyIdfFile);
    }

    /**
     * Recursively delete a file directory structure.  Normal files and
     * directories are removed along with the root directory.
     *
     * @param root   the directory to delete.
     * @return       true if the last file was deleted.
     */
    public static boolean rmrf(File root) {
        // Stops at the first failed delete.
        return rmrf(root, false);
    }

    /**
     * Recursively delete a file directory structure.  Normal files and
     * directories are removed along with the root directory.
     *
     * @param root   the directory to delete.
     * @param ignoreErrors Continue even if a file delete fails
     * @return       true if the last file was deleted.
     */
    public static boolean rmrf(File root, boolean ignoreErrors) {
        // A missing root gives false. Children are deleted through the one-argument form, so
        // ignoreErrors applies only to the direct entries of root. Nested directories stop at
        // their first failure.
        if (!root.exists()) {
            return false;
        }
        if (root.isDirectory()) {
            String f[] = root.list();
            if (f != null && f.length > 0)
                for (int i = 0; i < f.length; i++) {
                    if (!rmrf(new File(root, f[i])) && !ignoreErrors) {
                        return false;
                    }
                }
        }
        // If any entry was left behind, the directory is not empty and this delete returns false.
        return root.delete();
    }

    /**
     * Unzip a ZipInputStream to a directory.
     */
    private static void unzip(ZipInputStream zipIn, File destDir) throws IOException {
        ZipEntry entry;
        // The megabyte value becomes bytes: 10 gives 10 * 1024 * 1024 = 10485760.
        long maxFileSize = Long.getLong(MAX_ZIP_FILE_SIZE, -1);
        if (maxFileSize > 0)
            maxFileSize = maxFileSize * 1024 * 1024; // convert MB to bytes

        // The destination is created even when the archive holds no entries.
        destDir.mkdirs();
        String currentPath = destDir.getAbsolutePath();
        long totalSize = 0;
        while ((entry = zipIn.getNextEntry()) != null) {
            // check if filename is not path traversal attack vector
            if (!validateFilename(currentPath.toString() + File.separator, entry.getName()))
                return;
            // Zip names always use '/', so it is mapped to the platform separator after the name
            // has been checked.
            File f = new File(destDir, entry.getName().replace('/', File.separatorChar));
            if (entry.isDirectory()) {
                f.mkdirs();
            } else {
                // The limit applies to the bytes written so far plus this entry's declared size.
                // With a 10 MB limit and 9 MB written, an entry declaring 2 MB is rejected.
                // getSize() is -1 when the header gives no size, and then only the running total
                // counts.
                if ((maxFileSize > 0) && (totalSize + entry.getSize() > maxFileSize)) {
                    throw zipTooLarge(totalSize, maxFileSize);
                }

                // Entries may arrive without entries for their parent directories, so the parents
                // are created here.
                String parentPath = f.getParent();
                if (parentPath != null) {
                    File parentDir = new File(parentPath);
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                }
                byte[] bytes = new byte[1024];
                try (FileOutputStream dest = new FileOutputStream(f)) {
                    int read = 0;
                    while ((read = zipIn.read(bytes, 0, bytes.length)) > 0) {
                        dest.write(bytes, 0, read);
                        // Counts the bytes actually decompressed, not the declared sizes.
                        totalSize = totalSize + read;
                        if ((maxFileSize > 0) && (totalSize > maxFileSize)) {
                            throw zipTooLarge(totalSize, maxFileSize);
                        }
                    }
                    dest.flush();
                }
            }
        }

        // Closing the ZipInputStream also closes the underlying stream.
        zipIn.close();
    }

    private static IOException zipTooLarge(long totalSize, long maxFileSize) {
        ResourceBundle bundle = ResourceBundle.getBundle(UtilExceptionBundle.class.getCanonicalName());
        String message = bundle.getString(UtilExceptionBundle.MAX_ZIP_FILESIZE_FAILURE);
        return new IOException(MessageFormat.format(message, totalSize, maxFileSize));
    }

    // check if filename is not path traversal attack vector
    private static Boolean validateFilename(String absPath, String filename) throws IOException {
        // absPath already ends with a separator. Canonicalising resolves "..", so for destination
        // "/tmp/out" the entry "../x" becomes "/tmp/x" and is rejected. This method either returns
        // true or throws.
        File f = new File(absPath + filename);
        String canonicalPath = f.getCanonicalPath();
        File rootDirFile = new File(absPath);
        String canonicalID = rootDirFile.getCanonicalPath();
        // The appended separator keeps a sibling such as "/tmp/out2" from passing as inside
        // "/tmp/out".
        if (canonicalPath.equals(canonicalID) || canonicalPath.startsWith(canonicalID + File.separator))
            return true;
        else {
            ResourceBundle bundle = ResourceBundle.getBundle(UtilExceptionBundle.class.getCanonicalName());
            String message = bundle.getString(UtilExceptionBundle.ZIP_SLIPSAFE_FAILURE);
            message = MessageFormat.format(message, canonicalPath);
            throw new IOException(message);
        }
    }

    /**
     * Unzip contents of an InputStream to a directory.
     */
    public static void unzip(InputStream zipStream, File destDir) throws IOException {
        // The first pass decodes entry names with the default charset. A name that cannot be
        // decoded raises IllegalArgumentException, and the read is retried with IBM437.
        byte[] data = Streams.readFully(zipStream);
        zipStream.close();
        try (ZipInputStream zi = new ZipInputStream(new ByteArrayInputStream(data))) {
            Files.unzip(zi, destDir);
        } catch (IllegalArgumentException ex) {
            // delete() only removes an empty directory, so entries already extracted stay in
            // place.
            destDir.delete();
            try (ZipInputStream zi = new ZipInputStream(new ByteArrayInputStream(data), java.nio.charset.Charset.forName("ibm437"))) {
                Files.unzip(zi, destDir);
            }
        }
    }

    /**
     * This method is used to detect path traversal vulnerability in case if user is uploading the file for
     * specific directory location. Depending on server property "watt.server.file.pathViolation.action" server
     * will be throwing Exception or Warning for detecting such vulnerabilities.
     * 
     * @param rootDir - root file folder for file/s uploading.
     * @param input - Location from where file/s is going to be uploaded.
     */
    public static void detectPathTraversalVulnerability(File rootDir, String input) throws SecurityException {
        // "none" turns the check off. "exception" throws, "warning" logs a warning, and any other
        // value, or none, only logs at info and debug level.
        String filePathViolationAction = Config.getProperty("", "watt.server.file.pathViolation.action");
        // If property set to none, server will not be throwing Warning/Exception when it gets any path traversal attack.
        if ("none".equalsIgnoreCase(filePathViolationAction)) {
            return;
        }
        String rootFileName = rootDir.getName();
        if (null != rootFileName) {
            try {
                // A malformed input string makes Paths.get throw InvalidPathException. In
                // exception mode that exception is rethrown as the same type, not as a
                // SecurityException.
                Path inputPath = Paths.get(input);
                JournalLogger.logDebugPlus(45, 62,
                        new Object[] { " rootDir: " + rootDir + " rootFileName: " + rootFileName + " inputPath: "
                                + inputPath });                        
                if (checkForPathViolation(rootDir, inputPath)) {
                    // Every detected violation is logged at info level, whatever the action.
                    JournalLogger.logInfo(45, 62, input);
                    if (filePathViolationAction.equalsIgnoreCase(EXCEPTION)) {
                        throw new SecurityException(formatMessage(45, input));
                    } else if (filePathViolationAction.equalsIgnoreCase(WARNING)) {
                        JournalLogger.logWarning(45, 62, input);
                    }
                }
            } catch (InvalidPathException ipe) {
                JournalLogger.logDebugPlus(46, 62, new Object[] { input, ipe.getMessage(), ipe.getReason() });
                if (filePathViolationAction.equalsIgnoreCase(EXCEPTION)) {
                    throw new InvalidPathException(input, formatMessage(46, input, ipe.getMessage(), ipe.getReason()));
                } else if (filePathViolationAction.equalsIgnoreCase(WARNING)) {
                    JournalLogger.logWarning(46, 62, new Object[] { input, ipe.getMessage(), ipe.getReason() });
                }
            } catch (Exception e) {
                // This also catches the SecurityException thrown above. In exception mode the
                // caller therefore gets the code-47 message, with that exception's text as its
                // second argument.
                JournalLogger.logDebugPlus(47, 62, new Object[] { input, e.getMessage() });
                if (filePathViolationAction.equalsIgnoreCase(EXCEPTION)) {
                    throw new SecurityException(formatMessage(47, input, e.getMessage()));
                } else if (filePathViolationAction.equalsIgnoreCase(WARNING)) {
                    JournalLogger.logWarning(47, 62, new Object[] { input, e.getMessage() });
                }
            }
        } else {
            if (filePathViolationAction.equalsIgnoreCase(EXCEPTION)) {
                throw new SecurityException(formatMessage(48, input));
            } else if (filePathViolationAction.equalsIgnoreCase(WARNING)) {
                JournalLogger.logWarning(48, 62, input);
            }
        }
    }

    /**
     * Looks up "62.<msgCode>" in the class bundle and fills {0}, {1}, … from args.
     */
    private static String formatMessage(int msgCode, String... args) {
        String message = bundle.getString("62." + msgCode);
        return MessageFormat.format(message, args);
    }

    /**
     * An allowed directory matches only when it equals the input path exactly. Paths below an
     * allowed directory do not match. Relative entries are resolved against the working directory.
     */
    private static boolean isInputPathAllowed(Path inputPath) {
        String commaSeparatedAllowedFolders = Config.getProperty("", "watt.security.allowedDirectories");
        return Arrays.stream(commaSeparatedAllowedFolders.split(","))
                     .map(String::trim)
                     .anyMatch(path -> Path.of(path)
                                           .toAbsolutePath()
                                           .equals(Path.of(inputPath.toUri())));
    }

    /**
     * Returns true for a violation. A root written as "<dir>/bin/.." is checked against <dir> and
     * skips the allowed-directory list. Both paths are compared with "." and ".." resolved;
     * Path.startsWith compares whole name elements, not characters.
     */
    private static boolean checkForPathViolation(File rootDir, Path inputPath) {
        Path absolutePath = inputPath.toAbsolutePath().normalize();
        if (rootDir.getAbsoluteFile().getName().equals("..")
                && rootDir.getAbsoluteFile().getParentFile().getName().equals("bin")) {
            return !absolutePath
                             .startsWith(rootDir.getAbsoluteFile().getParentFile()
                                                .getParentFile()
                                                .getAbsoluteFile().toPath().normalize());
        }
        return !absolutePath
                         .startsWith(rootDir.getAbsoluteFile()
                                            .toPath().normalize())
                && !isInputPathAllowed(inputPath);
    }
}
