package unnamed;

/** Posted on the event bus once a task is deleted, with the id of its parent task. */
public class DeleteTaskEvent {
    private final String taskId;
    private final String parentId;

    public DeleteTaskEvent(String taskId, String parentId) {
        this.taskId = taskId;
        this.parentId = parentId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getParentId() {
        return parentId;
    }
}
