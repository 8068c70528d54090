/*
 * Static file helpers for copying streams and bitmaps to disk, extracting zip archives, cleaning
 * folders and finding MIME types. The copy methods send bytes through one of two private loops,
 * and the one taking a ProgressUpdate reports a running byte total after each chunk. Failures are
 * logged or printed rather than thrown, so callers learn of them only through a boolean or null
 * return where the method has one.
 */
package com.fennenor.app.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * A case-sensitive suffix test, so "x.PDF" or a URL with a query after the extension gives
     * false.
     */
    public static boolean isPdfUrl(String url) {
        return url.endsWith(".pdf");
    }

    /**
     * Overwrites toFile with a PNG; PNG is lossless, so quality 100 has no effect. The finally
     * block closes the stream again in case compress or flush threw before the first close.
     */
    public static void copy(Bitmap bitmap, String toFile) {
        FileOutputStream fos = null;
        Bitmap.CompressFormat output_format = Bitmap.CompressFormat.PNG;

        try {
            fos = new FileOutputStream(new File(toFile));
            bitmap.compress(output_format, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Creates missing parent folders and the file, then overwrites it from the start. An
     * IOException, including a missing source, is only logged.
     */
    public static void copy(String fromFile, String toFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(fromFile);
            File newFile = new File(toFile);

            if (!newFile.exists()) {
                newFile.getParentFile().mkdirs();
                newFile.createNewFile();
            }

            outputStream = new FileOutputStream(newFile, false);

            copy(inputStream, outputStream);
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file from" + fromFile + " to " + toFile, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {

                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {

                }
            }
        }
    }

    /**
     * Returns null only when the parent folder is missing and cannot be made. An IOException
     * during the copy is logged and the File is still returned, so a non-null result does not by
     * itself prove every byte arrived. Once past the folder check, the caller's input stream is
     * closed here.
     */
    public static File copy(InputStream inputStream, String toFile, ProgressUpdate progressUpdate) {
        File newFile = new File(toFile);
        boolean exists = newFile.getParentFile().exists();

        if (!exists) {
            boolean created = newFile.getParentFile().mkdirs();

            if (!created) {
                return null;
            }
        }
        OutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(newFile);

            copy(inputStream, outputStream, progressUpdate);
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + newFile.getAbsolutePath(), e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {

                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {

                }
            }
        }

        return newFile;
    }

    /**
     * Extracts into the zip's own folder; the trailing separator is needed because unzip joins
     * folder and entry names by plain concatenation.
     */
    public static boolean unzip(File zipFile) {
        try {
            String targetFolder = zipFile.getParentFile().getAbsolutePath() + File.separator;
            return unzip(new FileInputStream(zipFile), targetFolder);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Anything java.util.zip.ZipFile can open counts as a zip; any IOException, such as a missing
     * or non-zip file, gives false.
     */
    public static boolean isZipFile(final File file) {
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(file);
        } catch (IOException ignored) {
            return false;
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                    zipFile = null;
                }
            } catch (IOException ignored) {
            }
        }

        return true;
    }

    /**
     * targetDir must end with a separator. Directory entries are made with mkdirs, and file
     * entries overwrite existing files, but a file entry's folder must already exist, on disk or
     * from an earlier directory entry, or FileOutputStream throws. The first IOException ends
     * extraction with false and leaves files already written. The input stream is closed on
     * return.
     */
    public static boolean unzip(InputStream zipFileInputStream, String targetDir) {
        try (ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(zipFileInputStream))) {

            byte[] buffer = new byte[8192];
            // The trailing separator keeps a sibling such as "out2" from passing the prefix test
            // for "out".
            String canonicalTarget = new File(targetDir).getCanonicalPath() + File.separator;

            ZipEntry entry;

            while ((entry = zipStream.getNextEntry()) != null) {
                String zipEntryName = entry.getName();

                // Skip entries whose path would resolve outside the target folder
                if (!new File(targetDir + zipEntryName).getCanonicalPath().startsWith(canonicalTarget)) {
                    continue;
                }

                if (entry.isDirectory()) {
                    new File(targetDir + zipEntryName).mkdirs();
                    continue;
                }

                try (FileOutputStream fileOutputStream = new FileOutputStream(targetDir + zipEntryName)) {
                    int bytesRead;

                    while ((bytesRead = zipStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }
                }
                zipStream.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * "file.JSON" gives application/json through the case-insensitive check; other extensions go
     * to the platform table, which may return null.
     */
    public static String getMimeType(String url) {
        String type;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension == null) {
            return null;
        }

        if (extension.equalsIgnoreCase("json")) {
            type = "application/json";
        } else {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }

    /**
     * Files whose paths match once the last extension is removed are duplicates, and only the most
     * recently modified survives. For photo.jpg modified at 200 and photo.png at 100, photo.png is
     * deleted in either listing order; on equal times the one seen first is deleted. Each folder
     * level has its own map, so names in different folders never clash. A failed delete makes the
     * result false, but the walk goes on.
     */
    public static boolean removeDuplicateImages(File parentFolder) {
        File[] files = parentFolder.listFiles();
        boolean success = true;
        Map<String, File> pathMap = new HashMap<String, File>();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    success &= removeDuplicateImages(file);
                } else {
                    String filePath = file.getAbsolutePath();

                    // Hidden files and files without an extension are skipped
                    if (file.getName().indexOf(".") <= 0) {
                        continue;
                    }

                    filePath = filePath.substring(0, filePath.lastIndexOf("."));

                    if (pathMap.containsKey(filePath)) {
                        File existingFile = pathMap.get(filePath);

                        if (existingFile.lastModified() > file.lastModified()) {
                            if (!file.delete()) {
                                success = false;
                            }
                        } else {
                            if (!existingFile.delete()) {
                                success = false;
                            }
                            pathMap.put(filePath, file);
                        }
                    } else {
                        pathMap.put(filePath, file);
                    }
                }
            }
        }

        return success;
    }

    /**
     * An empty optional or a path that no longer exists counts as done. A directory only has its
     * contents deleted, and the folder itself stays.
     */
    public static boolean unlink(Optional<File> optFile) {
        if (optFile.isEmpty() || !optFile.get().exists()) {
            return true;
        }

        return optFile.get().isDirectory() ? deleteContents(optFile.get()) : optFile.get().delete();
    }

    /**
     * Each subfolder is emptied before its own delete, since File.delete fails on a non-empty
     * directory. parentFolder itself is kept, and a failed delete sets false without stopping the
     * walk.
     */
    public static boolean deleteContents(File parentFolder) {
        File[] files = parentFolder.listFiles();
        boolean success = true;

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    success &= deleteContents(file);
                }

                if (!file.delete()) {
                    success = false;
                }
            }
        }

        return success;
    }

    /**
     * Reports the running total after each chunk: 20,000 bytes read as 8192, 8192 and 3616 give
     * progress calls of 8192, 16384 and 20000.
     */
    private static void copy(InputStream inputStream, OutputStream outputStream, ProgressUpdate progressUpdate) throws IOException {
        byte[] buffer = new byte[progressUpdate.getBufferSize()];
        long bytesRead;
        long totalBytesRead = 0;

        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, (int) bytesRead);
            totalBytesRead += bytesRead;
            progressUpdate.progress(totalBytesRead);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;

        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Subclasses implement progress and may override getBufferSize to change the chunk size. size
     * is only stored and returned, so a caller can keep an expected total, e.g. for a percentage;
     * the copy loop never reads it.
     */
    public abstract static class ProgressUpdate {
        private final static int DEFAULT_BUFFER_SIZE = 1024 * 8;
        private long size;

        public void setSize(long size) {
            this.size = size;
        }

        public long getSize() {
            return size;
        }

        public int getBufferSize() {
            return DEFAULT_BUFFER_SIZE;
        }

        public abstract void progress(long bytesCopied);
    }
}
