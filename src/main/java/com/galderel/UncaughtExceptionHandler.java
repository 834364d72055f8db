/*
 * Installed as a thread's uncaught-exception handler, it renders the throwable's full stack trace
 * into a string, prints it to standard error, and then ends the process with status 10.
 */
package com.galderel;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	private Context con_;
	public static final String TAG = "UncaughtExceptionHandler";

	public UncaughtExceptionHandler(Context con) {
		con_ = con;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		System.err.println(writer);
		System.exit(10);
	}

}
