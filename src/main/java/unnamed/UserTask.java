/*
 * Jackson model of a user's task with its status, id, progress and rewards, plus nested details
 * holding type, goal and description.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserTask {
    @JsonProperty("stat")
    public int stat;
    @JsonProperty("task_id")
    public int taskId;
    @JsonProperty("progress")
    public int progress;
    @JsonProperty("rewards")
    public int rewards;
    /**
     * Starts non-null so task fields can be read when the JSON omits task; TaskDetail is a
     * non-static inner class tied to its UserTask.
     */
    @JsonProperty("task")
    public TaskDetail task = new TaskDetail();

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public class TaskDetail {
        @JsonProperty("task_type")
        public String taskType;
        @JsonProperty("goal")
        public int goal;
        @JsonProperty("description")
        public String description;
    }
}
