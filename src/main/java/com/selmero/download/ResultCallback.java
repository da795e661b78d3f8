package com.selmero.download;

import java.util.List;

/**
 * Always called on the dispatching thread, before the matching listener event.
 */
public interface ResultCallback {
    void onCancel();

    void onFailed(BaseModel2 item);

    void onFinish(List<BaseModel2> succeeded, List<BaseModel2> failed);

    void onSuccess(BaseModel2 item);
}
