/*
 * Callback that receives the AsyncTaskResult delivered by CacheXmlAsynTask.
 */
package com.galvovex.bjkx.bast.core;

public interface IAsyncTaskHandler {
    void handleResult(AsyncTaskResult result);
}
