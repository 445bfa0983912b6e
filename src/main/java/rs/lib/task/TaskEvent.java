/*
 * An event carrying the task it concerns; Task sends one with type FINISH when the task ends.
 */
package rs.lib.task;

import rs.lib.event.Event;

public class TaskEvent extends Event {
    public static final String FINISH = "finish";
    private Task myTask;

    public TaskEvent(String type, Task task) {
        super(type);
        myTask = task;
    }

    public Task getTask() {
        return myTask;
    }
}
