package com.galledex.iball.control;

/**
 * Receives a command's start, its results, and its end: with an MException on error, null on success.
 */
public interface CommandListener {
	void onCommandStart(Command command);

	void onCommandSuccess(Command command, Object result);

	void onCommandEnd(Command command, MException e);
}
