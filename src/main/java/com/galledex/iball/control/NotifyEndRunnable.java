/*
 * Carries a finished command and its error to every listener registered on the CommandController.
 */
package com.galledex.iball.control;

/**
 * Runs on the main looper. A null error means the command finished successfully; listeners also
 * get quiet failures only if notifying.
 */
class NotifyEndRunnable implements Runnable {
    final CommandController controller;
    final Command command;
    final MException error;

    NotifyEndRunnable(CommandController controller, Command command, MException e) {
        this.controller = controller;
        this.command = command;
        error = e;
    }

    @Override
    public void run() {
        // Every listener gets the end of every command and picks out the actions it handles.
        for (CommandListener listener : controller.listeners) {
            listener.onCommandEnd(command, error);
        }
    }
}
