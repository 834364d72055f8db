/*
 * Tells every registered listener that a command has begun. The controller posts it to the main
 * looper, so onCommandStart runs on the UI thread.
 */
package com.galledex.iball.control;

class NotifyStartRunnable implements Runnable {
    final CommandController controller;
    final Command command;

    NotifyStartRunnable(CommandController controller, Command command) {
        this.controller = controller;
        this.command = command;
    }

    @Override
    public void run() {
        for (CommandListener listener : controller.listeners) {
            listener.onCommandStart(command);
        }
    }
}
