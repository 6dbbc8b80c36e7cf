package com.lanlavo.admin.configuration.springcachemanager;

/**
 * Redis keys of the face search by picture.
 */
public interface CacheKeys {

    /**
     * + task id: the combined result of the task.
     */
    String FACE_FEATURE_TASK_RESULT = "FaceFeatureTaskResult::";

    /**
     * + task id: hash of the results that asynchronous devices deliver, field device code.
     */
    String DEVICE_FACE_FEATURE_TASK_RESULT = "DeviceFaceFeatureTaskResult::";

    /**
     * + task id: the vid of the task's run.
     */
    String FACE_SESSION_VID = "Face::Session::VId";
}
