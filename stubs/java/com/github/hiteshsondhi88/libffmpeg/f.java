package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the ffmpeg runner library (one instance per app). a(args, handler) runs the
 * system's ffmpeg program (Debian's "ffmpeg" package) with the given arguments in a process on
 * the calling thread, hands each line it prints to the handler as progress, then reports success
 * or failure by its exit code; au() kills a running process.
 */
public class f {
    private static f instance;
    private Process process;

    public static synchronized f c(Context context) {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    public void a(String[] cmd, h handler) throws com.github.hiteshsondhi88.libffmpeg.a.a {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-nostdin");
        for (String arg : cmd) {
            command.add(arg);
        }
        Process started;
        synchronized (this) {
            if (process != null) {
                throw new com.github.hiteshsondhi88.libffmpeg.a.a("FFmpeg command is already running");
            }
            try {
                started = new ProcessBuilder(command).redirectErrorStream(true).start();
            } catch (IOException e) {
                handler.onStart();
                handler.q(e.toString());
                handler.onFinish();
                return;
            }
            process = started;
        }
        handler.onStart();
        StringBuilder output = new StringBuilder();
        int exit;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()));
            StringBuilder line = new StringBuilder();
            int c;
            // ffmpeg ends its progress lines with '\r'
            while ((c = reader.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    if (line.length() > 0) {
                        output.append(line).append('\n');
                        handler.p(line.toString());
                        line.setLength(0);
                    }
                } else {
                    line.append((char) c);
                }
            }
            exit = started.waitFor();
        } catch (IOException | InterruptedException e) {
            output.append(e);
            exit = -1;
        }
        synchronized (this) {
            process = null;
        }
        if (exit == 0) {
            handler.o(output.toString());
        } else {
            handler.q(output.toString());
        }
        handler.onFinish();
    }

    public synchronized void au() {
        if (process != null) {
            process.destroy();
        }
    }
}
