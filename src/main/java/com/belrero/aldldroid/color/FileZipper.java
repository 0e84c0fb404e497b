/*
 * Packs the listed files into one zip archive at zipPath, one entry per file. Any exception is
 * only printed, and zip() returns without signalling it.
 */
package com.belrero.aldldroid.color;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileZipper {
    private final List<String> _files;
    private final String _zipPath;

    public FileZipper(List<String> files, String zipPath) {
        _files = files;
        _zipPath = zipPath;
    }

    public void zip() {
        try {
            int bufferSize = 2048;
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(_zipPath);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[bufferSize];

            for (String file : _files) {
                FileInputStream fi = new FileInputStream(file);
                origin = new BufferedInputStream(fi, bufferSize);

                // Entries are named by the text after the last separator, so two paths with the
                // same file name give duplicate entry names, which ZipOutputStream rejects with an
                // exception.
                ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf(File.separator) + 1));
                out.putNextEntry(entry);

                int count;

                while ((count = origin.read(data, 0, bufferSize)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing the zip stream writes the archive directory and closes the file stream
            // beneath it.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
