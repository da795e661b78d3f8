/*
 * Writes a multipart body: every part opens with two dashes and the boundary, a
 * Content-Disposition header and a blank line, and the body closes with the boundary followed by
 * two dashes. LinkedHashMap keeps fields and files in insertion order.
 */
package com.selmero.http_libs.request;

import com.selmero.http_libs.request.base.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data: the text fields of map() first, then each file part in the order added.
 */
public class FileRequest extends Request<FileRequest> {
    /**
     * Computed once per class load from System.nanoTime, so every FileRequest in the process
     * shares it; contentType announces the same value writeBody uses.
     */
    private static final String BOUNDARY = "----FotaBoundary" + Long.toHexString(System.nanoTime());
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    public FileRequest(String url) {
        super(url);
    }

    public FileRequest addFile(String name, File file) {
        // Adding a second file under the same name replaces the first but keeps its original
        // position.
        files.put(name, file);
        return this;
    }

    public FileRequest map(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    @Override
    protected String contentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    protected void writeBody(OutputStream out) throws IOException {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                    + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
        }
        byte[] buffer = new byte[4096];
        for (Map.Entry<String, File> entry : files.entrySet()) {
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + entry.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // Each file is streamed through the shared 4 KiB buffer and closed in finally, even
            // when writing to out fails.
            InputStream in = new FileInputStream(entry.getValue());
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The CRLF ends the file data before the next boundary line.
            write(out, "\r\n");
        }
        write(out, "--" + BOUNDARY + "--\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
