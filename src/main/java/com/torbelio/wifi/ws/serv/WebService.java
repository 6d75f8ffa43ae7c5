/*
 * Runs a blocking accept loop on its own thread and hands each connection to another thread that
 * reads one request, answers it and closes the socket. A POST to /upload streams a multipart body
 * into a shared folder, /delete removes a file or folder tree, and any other request gets an HTML
 * listing with upload forms and delete links. Upload and delete targets from the query pass
 * through resolve(), which admits only paths whose canonical form lies in an appointed folder.
 * running is the flag shared by start(), stop() and the accept loop.
 */
package com.torbelio.wifi.ws.serv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.torbelio.wifi.ws.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A small HTTP server that shows the appointed folders under a root folder to a browser, takes
 * uploads into them and deletes from them. Its events go out as Constants.ACTION_* broadcasts.
 * Paths in its links are relative to the root; nothing outside the appointed folders is served.
 */
public class WebService {

    /**
     * The application context, so the server holds no Activity.
     */
    private Context context;
    private String rootDir;
    private String[] appointedDirs;
    private ServerSocket serverSocket;
    /**
     * Written under the lock in start() and stop() but read by the accept thread without it.
     */
    private volatile boolean running;

    public WebService(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Shares the appointed folders (absolute paths under rootDir); starts listening on
     * address:port unless it already runs.
     */
    public synchronized void start(String address, int port, String rootDir, String[] appointedDirs) {
        // Folders are updated even when already running, so a second start() retargets a running
        // server without rebinding.
        this.rootDir = rootDir;
        this.appointedDirs = appointedDirs;
        for (String dir : appointedDirs) {
            new File(dir).mkdirs();
        }
        if (running) {
            return;
        }
        try {
            serverSocket = new ServerSocket();
            // Lets the port be bound again right after an earlier socket on it was closed.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName(address), port));
        } catch (IOException e) {
            // running stays false after a bind failure, so a later start() tries again.
            send(new Intent(Constants.ACTION_ERROR).putExtra(Constants.EXTRA_CODE, Constants.ERROR_BIND));
            return;
        }
        running = true;
        // The accept thread gets this socket, not the field, so a later reassignment does not
        // affect it.
        final ServerSocket socket = serverSocket;
        new Thread("ws-accept") {
            @Override
            public void run() {
                accept(socket);
            }
        }.start();
        send(new Intent(Constants.ACTION_STARTED));
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        // Cleared before closing, so when accept() throws the loop sees running false and exits
        // without an error broadcast.
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        send(new Intent(Constants.ACTION_STOPPED));
    }

    private void accept(ServerSocket socket) {
        while (running) {
            try {
                // Each client is served on its own thread, so a slow upload does not keep others
                // from connecting.
                final Socket client = socket.accept();
                new Thread("ws-client") {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }.start();
            } catch (IOException e) {
                // Only a failure while still running counts as ERROR_IO; clearing the flag also
                // ends the loop.
                if (running) {
                    running = false;
                    send(new Intent(Constants.ACTION_ERROR).putExtra(Constants.EXTRA_CODE, Constants.ERROR_IO));
                }
            }
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            // A request line such as GET /delete?path=Music%2Fa.mp3 HTTP/1.1 splits into the
            // method at index 0 and the target at index 1.
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            String line;
            // Header names are lowercased, so lookups below use content-type and content-length;
            // an empty line or end of input ends the headers.
            while ((line = readLine(in)).length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            Uri uri = Uri.parse(request.length > 1 ? request[1] : "/");
            String path = uri.getPath() == null ? "/" : uri.getPath();
            // Only POST counts as an upload; a GET to /upload falls through to the listing.
            if ("/upload".equals(path) && "POST".equals(request[0])) {
                String dir = uri.getQueryParameter("dir");
                // Without a dir parameter uploads go to the first appointed folder; a dir outside
                // the shared folders gives 400.
                File target = dir == null ? new File(appointedDirs[0]) : resolve(dir);
                if (target == null || !upload(in, headers, target)) {
                    answer(out, "400 Bad Request", "text/plain", "upload failed".getBytes());
                } else {
                    redirect(out);
                }
            } else if ("/delete".equals(path)) {
                // Any method may delete; a missing or outside path gives 403.
                File file = resolve(uri.getQueryParameter("path"));
                if (file == null) {
                    answer(out, "403 Forbidden", "text/plain", "forbidden".getBytes());
                } else {
                    boolean deleted = deleteAll(file);
                    // The broadcast carries the result; the browser is redirected to the listing
                    // either way.
                    send(new Intent(Constants.ACTION_DELETED).putExtra(Constants.EXTRA_FILE, file.getPath())
                            .putExtra(Constants.EXTRA_RESULT, deleted ? Constants.DELETE_OK : Constants.DELETE_FAILED));
                    redirect(out);
                }
            } else {
                answer(out, "200 OK", "text/html; charset=utf-8", page().getBytes(StandardCharsets.UTF_8));
            }
            // An exception anywhere above drops the answer; the socket is closed in every case.
            out.flush();
        } catch (Exception ignored) {
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The file that path (relative to the root) names, or null outside the appointed folders.
     */
    private File resolve(String path) throws IOException {
        if (path == null) {
            return null;
        }
        File file = new File(rootDir, path);
        // The canonical form resolves .. and symbolic links before the prefix check.
        String canonical = file.getCanonicalPath();
        for (String dir : appointedDirs) {
            String shared = new File(dir).getCanonicalPath();
            // The added separator keeps a sibling with a longer name out: with shared /root/Music,
            // /root/Music2/a matches neither test, while /root/Music/a does.
            if (canonical.equals(shared) || canonical.startsWith(shared + File.separator)) {
                // Returns the file as built from rootDir and path, not its canonical form.
                return file;
            }
        }
        return null;
    }

    private String relative(File file) {
        // Drops the root and the separator after it, e.g. root /root and file /root/Music/a.mp3
        // give Music/a.mp3; the file must lie under the root.
        return file.getAbsolutePath().substring(new File(rootDir).getAbsolutePath().length() + 1);
    }

    private String page() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Wi-Fi transfer</title></head><body>");
        for (String dir : appointedDirs) {
            File folder = new File(dir);
            // Uri.encode also encodes the slashes, and getQueryParameter decodes them when the
            // link comes back; escapeHtml keeps quotes and ampersands from ending the attribute.
            String rel = Html.escapeHtml(Uri.encode(relative(folder)));
            html.append("<h2>").append(Html.escapeHtml(folder.getName())).append("</h2>")
                    .append("<form method=\"post\" enctype=\"multipart/form-data\" action=\"/upload?dir=").append(rel)
                    .append("\"><input type=\"file\" name=\"file\" multiple> <input type=\"submit\" value=\"Upload\"></form><ul>");
            // listFiles() is null for a missing or unreadable folder, which then lists nothing.
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Sizes are whole kilobytes rounded down, so 1500 bytes shows as 1 KB.
                    html.append("<li>").append(Html.escapeHtml(file.getName())).append(" (")
                            .append(file.length() / 1024).append(" KB) <a href=\"/delete?path=")
                            .append(Html.escapeHtml(Uri.encode(relative(file)))).append("\">Delete</a></li>");
                }
            }
            html.append("</ul>");
        }
        return html.append("</body></html>").toString();
    }

    /**
     * Saves every file part of a multipart/form-data body into dir.
     */
    private boolean upload(InputStream in, Map<String, String> headers, File dir) throws IOException {
        String type = headers.get("content-type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        // Without a boundary in Content-Type the body cannot be split, so the upload fails before
        // reading any of it.
        if (at < 0) {
            return false;
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "");
        // Without Content-Length total is -1 and ProgressStream neither limits reading nor reports
        // percentages.
        long total = headers.containsKey("content-length") ? Long.parseLong(headers.get("content-length")) : -1;
        ProgressStream body = new ProgressStream(in, total);
        // Every later boundary follows the previous part's CRLF, so the delimiter includes it and
        // that CRLF is not written into the file.
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // Skips the opening --boundary line, which has no CRLF before it.
        readLine(body);
        while (true) {
            String fileName = null;
            String line;
            // Reads one part's headers up to the blank line; only a Content-Disposition header
            // with filename gives a name.
            while ((line = readLine(body)).length() > 0) {
                int nameAt = line.indexOf("filename=\"");
                if (line.toLowerCase(Locale.US).startsWith("content-disposition") && nameAt >= 0) {
                    fileName = line.substring(nameAt + 10, line.lastIndexOf('"'));
                    fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                }
            }
            // Parts without a file name, such as plain form fields, are read into memory and
            // discarded.
            File file = fileName == null || fileName.isEmpty() ? null : new File(dir, fileName);
            OutputStream out = file == null ? new ByteArrayOutputStream() : new BufferedOutputStream(new FileOutputStream(file));
            boolean found = copyUntil(body, out, delimiter);
            out.close();
            // A body that ends before the delimiter leaves a partial file, which is deleted before
            // failing.
            if (!found) {
                if (file != null) {
                    file.delete();
                }
                return false;
            }
            if (file != null) {
                send(new Intent(Constants.ACTION_UPLOADED).putExtra(Constants.EXTRA_FILE, file.getPath()));
            }
            // After a delimiter comes either -- for the closing boundary or the CRLF that starts
            // the next part's headers.
            int first = body.read();
            int second = body.read();
            if (first == '-' && second == '-') {
                body.done();
                return true;
            }
        }
    }

    /**
     * Copies in to out up to delimiter (consumed, not copied). False at the end of input.
     * The delimiter's first byte (CR) occurs nowhere else in it.
     */
    private static boolean copyUntil(InputStream in, OutputStream out, byte[] delimiter) throws IOException {
        // matched counts delimiter bytes seen in a row; on a mismatch they are written out as
        // data.
        int matched = 0;
        int b;
        while ((b = in.read()) != -1) {
            if (b == (delimiter[matched] & 0xff)) {
                matched++;
                if (matched == delimiter.length) {
                    return true;
                }
                continue;
            }
            out.write(delimiter, 0, matched);
            // Since CR appears only first in the delimiter, a mismatching CR can only begin a new
            // match: input CR CR LF - - boundary writes the first CR, then matches from the
            // second.
            if (b == (delimiter[0] & 0xff)) {
                matched = 1;
            } else {
                matched = 0;
                out.write(b);
            }
        }
        return false;
    }

    /**
     * Reads to LF or end of input, dropping CR, and decodes as UTF-8; at end of input it returns
     * an empty string, which ends the header loops.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
    }

    private static void redirect(OutputStream out) throws IOException {
        // 303 sends the browser back to / with GET, so it shows the listing after the change.
        out.write("HTTP/1.1 303 See Other\r\nLocation: /\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                .getBytes(StandardCharsets.ISO_8859_1));
    }

    private static boolean deleteAll(File file) {
        // Children go first because a folder must be empty to be deleted; listFiles() is null for
        // a plain file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        // Counts as success when the file is already gone, even if this call did not delete it.
        return file.delete() || !file.exists();
    }

    private void send(Intent intent) {
        // Limited to this app's package, so only its own receivers get the events.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /**
     * Counts the body bytes read and reports each new percent as ACTION_UPDATE.
     */
    private class ProgressStream extends InputStream {
        private InputStream in;
        private long total;
        private long current;
        private long lastPercent = -1;

        ProgressStream(InputStream in, long total) {
            this.in = in;
            this.total = total;
        }

        @Override
        public int read() throws IOException {
            // With a known length it stops at the end of the body, so copyUntil and readLine see
            // end of input instead of waiting on the socket.
            if (total >= 0 && current >= total) {
                return -1;
            }
            int b = in.read();
            // With total 0 or unknown nothing is counted or reported.
            if (b != -1 && total > 0) {
                current++;
                // Whole percent rounded down: with total 2000, bytes 1 to 19 give 0 and byte 20
                // gives 1, so one update goes out per new percent, 0 through 100.
                long percent = 100 * current / total;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    report(Constants.STATE_UPLOADING);
                }
            }
            return b;
        }

        void done() {
            report(Constants.STATE_DONE);
        }

        private void report(int state) {
            send(new Intent(Constants.ACTION_UPDATE).putExtra(Constants.EXTRA_CURRENT, current)
                    .putExtra(Constants.EXTRA_TOTAL, total).putExtra(Constants.EXTRA_STATE, state));
        }
    }
}
