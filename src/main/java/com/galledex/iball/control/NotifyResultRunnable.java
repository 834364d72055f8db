/*
 * Delivers one command's result to every registered listener. The controller posts it to the main
 * looper, so onCommandSuccess runs on the UI thread.
 */
package com.galledex.iball.control;

class NotifyResultRunnable implements Runnable {
    final CommandController controller;
    final Command command;
    final Object result;

    NotifyResultRunnable(CommandController controller, Command command, Object value) {
        this.controller = controller;
        this.command = command;
        result = value;
    }

    @Override
    public void run() {
        for (CommandListener listener : controller.listeners) {
            listener.onCommandSuccess(command, result);
        }
    }
}
