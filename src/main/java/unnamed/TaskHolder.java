/*
 * Wraps a single QDTask so it can be stored or passed as one object. The task is reachable both
 * through the public field and through getTask.
 */
package unnamed;

import com.longchat.base.model.QDTask;

public class TaskHolder {

    public QDTask task;

    public TaskHolder(QDTask task) {
        this.task = task;
    }

    public QDTask getTask() {
        return task;
    }
}
