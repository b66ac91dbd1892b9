/*
 * Stand-in for the platform's scheduled-task base: keeps and prints the last progress and custom
 * data that the task feeds back.
 */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {
    private int progress;
    private Map<String, Object> customData;

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    public void feedbackProgress(int percent, String desc, Map<String, Object> data) {
        progress = percent;
        System.out.println("progress " + percent + "% " + desc + (data == null ? "" : " " + data));
    }

    public void feedbackCustomdata(Map<String, Object> data) {
        customData = data;
        System.out.println("custom data " + data);
    }

    public int getProgress() {
        return progress;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }
}
