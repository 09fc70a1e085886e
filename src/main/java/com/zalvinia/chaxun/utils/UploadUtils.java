/*
 * Sends a multipart/form-data POST that it builds by hand. It writes every text field that is not
 * null, then streams every path that is an existing file in 8 KB chunks, then writes the closing
 * boundary. The response body is returned as UTF-8 text. Any status outside 2xx, and any
 * exception, gives null, and the connection is disconnected in every case. It blocks for the whole
 * exchange, so it must run off the main thread.
 */
package com.zalvinia.chaxun.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data 上传。
 */
public class UploadUtils {
    /**
     * Multipart framing needs CRLF after each boundary and header, between the headers and the
     * body, and after each part.
     */
    private static final String LINE_END = "\r\n";

    /**
     * 先写文本字段，再写文件（按路径，类型 image/jpeg），返回应答内容；失败返回 null。
     */
    public static String formUpload(String urlStr, Map<String, String> textMap, Map<String, String> fileMap) {
        // The boundary comes from the clock on each call, so it is unlikely to appear inside field
        // values or file bytes.
        String boundary = "----ChaXunBoundary" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            // Connect and read each time out after 30 seconds; a timeout is thrown, caught below,
            // and returned as null.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (textMap != null) {
                for (Map.Entry<String, String> entry : textMap.entrySet()) {
                    // A field whose value is null is left out entirely; it is not sent as an empty
                    // part.
                    if (entry.getValue() == null) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("--").append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
                            .append(LINE_END).append(LINE_END);
                    sb.append(entry.getValue()).append(LINE_END);
                    // Each text part is a boundary line, a Content-Disposition header naming the
                    // field, a blank line, then the value and CRLF, all encoded as UTF-8.
                    out.write(sb.toString().getBytes("UTF-8"));
                }
            }
            if (fileMap != null) {
                for (Map.Entry<String, String> entry : fileMap.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    File file = new File(entry.getValue());
                    // Paths that do not exist, and paths that are directories, are skipped without
                    // error, so the upload goes ahead without that part.
                    if (!file.isFile()) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("--").append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                            .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
                    // Every file part is labelled image/jpeg, whatever its extension or contents.
                    sb.append("Content-Type: image/jpeg").append(LINE_END).append(LINE_END);
                    out.write(sb.toString().getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // Closing in finally releases the file even when a read fails, before the
                        // exception reaches the outer catch.
                        in.close();
                    }
                    // CRLF that ends the file bytes, before the next boundary or the closing one.
                    out.write(LINE_END.getBytes("UTF-8"));
                }
            }
            // The closing delimiter is the boundary with two trailing dashes; when there are no
            // parts, the body is this line alone.
            out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // getResponseCode sends the request and waits for the status, so every part must
            // already be written and the stream closed.
            int code = conn.getResponseCode();
            // A status such as 404 or 500 returns null, and the error body is never read.
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // All collected bytes are decoded together as UTF-8, so multi-byte characters split
            // across 8 KB reads stay intact.
            return body.toString("UTF-8");
        } catch (Exception e) {
            // The error is only printed, so callers get the same null for a network failure as for
            // a bad status.
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // Runs on success, on a bad status and on an exception alike.
                conn.disconnect();
            }
        }
    }
}
