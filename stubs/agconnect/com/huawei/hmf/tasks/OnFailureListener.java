/*
 * Stand-in for the failure listener of Huawei's HMF tasks library.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
