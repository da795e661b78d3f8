/*
 * Runs one command line in a fresh sh or su process by writing it to the shell's standard input.
 * It then collects the whole output, error output and exit code into a CommandResult. A failure to
 * start, write or wait comes back as a result with exit code -1 instead of an exception.
 */
package com.selmero.iot_libs.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs a shell command, as root through su when asked.
 */
public class ShellUtils {

    public static CommandResult execCommand(String command, boolean root) {
        try {
            Process process = Runtime.getRuntime().exec(root ? "su" : "sh");
            OutputStream in = process.getOutputStream();
            // The trailing exit ends the shell after the command, and closing stdin sends end of
            // input, so the reads below can reach their end.
            in.write((command + "\nexit\n").getBytes("UTF-8"));
            in.close();
            String output = read(process.getInputStream());
            String errorOutput = read(process.getErrorStream());
            return new CommandResult(process.waitFor(), output, errorOutput);
        } catch (IOException | InterruptedException e) {
            // In this case output is null and errorOutput holds the exception's text, e.g. when no
            // su binary exists.
            return new CommandResult(-1, null, e.toString());
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4096-byte chunks until end of stream, then decodes all the bytes as UTF-8 at
        // once, so a character split between two chunks stays whole.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    public static class CommandResult {
        public int exitCode;
        public String output;
        public String errorOutput;

        public CommandResult(int exitCode, String output, String errorOutput) {
            this.exitCode = exitCode;
            this.output = output;
            this.errorOutput = errorOutput;
        }
    }
}
