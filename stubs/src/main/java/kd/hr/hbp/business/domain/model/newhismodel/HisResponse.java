/*
 * Stand-in for the HR platform's history-model response: the data it carries.
 */
package kd.hr.hbp.business.domain.model.newhismodel;

public class HisResponse<T> {
    private final T data;

    public HisResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
