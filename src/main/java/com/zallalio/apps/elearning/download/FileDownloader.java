/*
 * Streams a URL to a local file in 2048-byte reads, reporting each read to a
 * DownloadProgressDialog. copyStream is a plain buffer loop that ZipExtractor reuses to unpack
 * archive entries.
 */
package com.zallalio.apps.elearning.download;

import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.utils.AppHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {

    /**
     * Failures are rethrown unchecked; the caller shows the error.
     */
    public static void downloadFile(DownloadProgressDialog dialog, String fileUrl, File saveToFile, File targetDir,
                                    boolean isZip, int currentFile, int totalFile, Float totalFileSize){
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(fileUrl);
            long total = 0;
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            // getContentLength returns an int and gives -1 when the server sends no length, or
            // when the length does not fit in an int.
            int urlFileSize = urlConnection.getContentLength();

            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            // Opening the stream creates or truncates saveToFile; its parent directory must
            // already exist.
            outputStream = new FileOutputStream(saveToFile.toString());
            byte data[] = new byte[2048];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                total += count;
                // total is a long, so total * 100 cannot overflow int; 512000 of 1024000 bytes
                // gives 50. Without a length from the server (-1 or 0) it stays at 0.
                int progress = urlFileSize > 0 ? (int) (total * 100 / urlFileSize) : 0;
                // For a zip, the caller's totalFileSize is shown. For a single file, the size
                // comes from the server's length instead: 5242880 bytes shows as 5.00 MB.
                if(isZip){
                    // Only this read's count is passed, because the dialog sums the counts itself.
                    dialog.updateProgress(progress, isZip, currentFile, totalFile, count, totalFileSize);
                }else{
                    dialog.updateProgress(progress, isZip, currentFile, totalFile, count, urlFileSize / 1048576.00f);
                }

                outputStream.write(data, 0, count);

            }
            // A lost connection ends the stream as if the file were complete.
            if (urlFileSize > 0 && total < urlFileSize) {
                throw new IOException("Connection lost after " + total + " of " + urlFileSize + " bytes");
            }

            // Closing here lets a failure from flush or close become the thrown error instead of
            // being swallowed in finally.
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (Exception e){
            throw new RuntimeException(e);
        } finally {
            if (outputStream != null) try {
                outputStream.close();
            } catch (Exception e) {}
            if (inputStream != null) try {
                inputStream.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Reads at most bufferSize bytes at a time into buffer, so buffer must be at least that long.
     * It stops at end of stream and neither flushes nor closes either stream.
     */
    public static void copyStream(InputStream input, OutputStream output, byte[] buffer, int bufferSize) throws IOException {
        int n;

        while (-1 != (n = input.read(buffer, 0, bufferSize))) {
            output.write(buffer, 0, n);
        }
    }
}
