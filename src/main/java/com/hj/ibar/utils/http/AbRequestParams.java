package com.hj.ibar.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数。只有字符串参数时按 application/x-www-form-urlencoded（UTF-8）发送，
 * 放入文件后按 multipart/form-data 发送。值为 null 的参数不发送。
 */
public class AbRequestParams {

    private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, FileParam> fileParams = new LinkedHashMap<String, FileParam>();

    public AbRequestParams() {
    }

    /** 拷贝一份，请求在后台线程发送时不受调用方之后的改动影响 */
    AbRequestParams(AbRequestParams other) {
        urlParams.putAll(other.urlParams);
        fileParams.putAll(other.fileParams);
    }

    /**
     * 放入字符串参数；value 为 null 时该参数不发送（并去掉之前放入的同名参数）
     */
    public void put(String key, String value) {
        fileParams.remove(key);
        if (value == null) {
            urlParams.remove(key);
        } else {
            urlParams.put(key, value);
        }
    }

    /**
     * 放入文件参数，请求改为 multipart/form-data；contentType 是这一段的 Content-Type
     */
    public void put(String key, File file, String contentType) {
        urlParams.remove(key);
        fileParams.put(key, new FileParam(file, contentType));
    }

    public void remove(String key) {
        urlParams.remove(key);
        fileParams.remove(key);
    }

    /** key=value&key=value，文件参数的值为文件路径 */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        for (Map.Entry<String, FileParam> e : fileParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue().file.getPath());
        }
        return sb.toString();
    }

    boolean isMultipart() {
        return !fileParams.isEmpty();
    }

    /** x-www-form-urlencoded 正文 */
    byte[] getFormBody() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString().getBytes("UTF-8");
    }

    /** multipart/form-data 正文，boundary 由调用方给出 */
    byte[] getMultipartBody(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            write(out, "--" + boundary + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n");
            write(out, e.getValue());
            write(out, "\r\n");
        }
        for (Map.Entry<String, FileParam> e : fileParams.entrySet()) {
            FileParam fp = e.getValue();
            write(out, "--" + boundary + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                    + fp.file.getName() + "\"\r\n");
            write(out, "Content-Type: "
                    + (fp.contentType != null ? fp.contentType : "application/octet-stream") + "\r\n\r\n");
            InputStream in = new FileInputStream(fp.file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }

    private static class FileParam {
        final File file;
        final String contentType;

        FileParam(File file, String contentType) {
            this.file = file;
            this.contentType = contentType;
        }
    }
}
