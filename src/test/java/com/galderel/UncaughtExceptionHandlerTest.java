/*
 * Runs Crash as a separate Java process with the test's class path, collects its error output, and
 * checks the exit status and the printed stack trace.
 */
package com.galderel;

import org.junit.Test;

import java.io.File;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J23: an exception nothing catches is printed and ends the process with status 10. The crash
 * runs in a child JVM, since the handler exits the process it runs in.
 */
public class UncaughtExceptionHandlerTest {

    public static class Crash {
        public static void main(String[] args) {
            // Installed before the throw, so the exception leaving main reaches it.
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(null));
            throw new IllegalStateException("ball lost");
        }
    }

    @Test
    public void uncaughtExceptionIsPrintedAndExitsWithTen() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                Crash.class.getName()).start();
        // The whole error stream is read before waitFor, so the child cannot stall on a full pipe.
        // The \\A delimiter yields everything as one token.
        String err = new Scanner(process.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
        assertEquals(10, process.waitFor());
        assertTrue(err, err.contains("java.lang.IllegalStateException: ball lost"));
        assertTrue(err, err.contains("at com.galderel.UncaughtExceptionHandlerTest$Crash.main"));
    }
}
