package com.galledex.iball.control;

/**
 * Receives command outcomes: the result on success, an MException on error.
 */
public interface CommandListener {
	void onCommandDone(Command command);

	void onCommandSuccess(Command command, Object result);

	void onCommandError(Command command, MException e);
}
