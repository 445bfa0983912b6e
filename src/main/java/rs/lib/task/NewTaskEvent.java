/*
 * An event of type "newTask" carrying the task it announces.
 */
package rs.lib.task;

import rs.lib.event.Event;

public class NewTaskEvent extends Event {
    private Task myTask;

    public NewTaskEvent(Task task) {
        super("newTask");
        myTask = task;
    }

    public Task getTask() {
        return myTask;
    }
}
