package rs.lib.task;

/**
 * Runs from start() until someone calls done().
 */
public class ManualTask extends Task {
}
