/*
 * Stand-in for the crash-report uploader library the app was built with (not the real library):
 * it records the values common.Constants holds for the trace files, posts the trace files left by
 * earlier crashes to the fault-logging URL, and installs an uncaught-exception handler that writes
 * a new trace file through RenvivoApplication.logUnhandledException before the previous handler
 * runs.
 */
package util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import common.Constants;

import za.co.rallator.renvivo.RenvivoApplication;

/**
 * Sets up fault logging for the process. Traces are "*.stacktrace" files in Constants.EXCEPTION_DIR:
 * the msisdn line, the OS version line, then the stack trace.
 */
public final class AtomicHelper {

    public static final String TAG = "AtomicHelper";

    /**
     * The URL pending traces are posted to; set by setupFaultLogging.
     */
    public static String url;

    private AtomicHelper() {
    }

    /**
     * Records the Constants values, then on a background thread posts every pending trace file
     * to faultLoggingLocation (each file is deleted once the server took it) and installs the
     * handler, once per process. Returns true when trace files were waiting.
     */
    public static boolean setupFaultLogging(Context context, String faultLoggingLocation) {
        url = faultLoggingLocation;
        Constants.EXCEPTION_DIR = context.getFilesDir().getAbsolutePath();
        Constants.DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        Constants.OS_VERSION = RenvivoApplication.getOsVersion();
        if (context.getApplicationContext() instanceof RenvivoApplication) {
            Constants.MSISDN = ((RenvivoApplication) context.getApplicationContext()).getMsisdn();
        }
        boolean tracesFound = pendingTraces().length > 0;
        new Thread("FaultLogging") {
            @Override
            public void run() {
                submitTraces();
                Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
                if (!(current instanceof TraceWriter)) {
                    Thread.setDefaultUncaughtExceptionHandler(new TraceWriter(current));
                }
            }
        }.start();
        return tracesFound;
    }

    /**
     * The trace files waiting in Constants.EXCEPTION_DIR; none when the folder is not known yet.
     */
    public static File[] pendingTraces() {
        if (Constants.EXCEPTION_DIR == null) {
            return new File[0];
        }
        File[] files = new File(Constants.EXCEPTION_DIR).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".stacktrace");
            }
        });
        return files == null ? new File[0] : files;
    }

    /**
     * Posts each pending trace as a form (file, msisdn, os_version, stacktrace). A file
     * the server answered with 2xx is deleted; any other outcome keeps it for the next start.
     */
    public static void submitTraces() {
        for (File trace : pendingTraces()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(trace));
                String msisdn = reader.readLine();
                String osVersion = reader.readLine();
                StringBuilder stack = new StringBuilder();
                for (String line; (line = reader.readLine()) != null; ) {
                    stack.append(line).append("\n");
                }
                reader.close();
                String form = "file=" + URLEncoder.encode(trace.getName(), "UTF-8")
                        + "&msisdn=" + URLEncoder.encode(String.valueOf(msisdn), "UTF-8")
                        + "&os_version=" + URLEncoder.encode(String.valueOf(osVersion), "UTF-8")
                        + "&stacktrace=" + URLEncoder.encode(stack.toString(), "UTF-8");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code >= 200 && code < 300) {
                    trace.delete();
                }
            } catch (Exception e) {
                Log.d(TAG, "Could not post " + trace.getName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Writes the trace of an uncaught exception, then hands it to the handler that was there
     * before.
     */
    public static final class TraceWriter implements Thread.UncaughtExceptionHandler {

        public final Thread.UncaughtExceptionHandler previous;

        public TraceWriter(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            RenvivoApplication.logUnhandledException(e instanceof Exception ? (Exception) e : new Exception(e));
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
