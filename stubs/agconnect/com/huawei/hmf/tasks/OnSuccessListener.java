/*
 * Stand-in for the success listener of Huawei's HMF tasks library.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
