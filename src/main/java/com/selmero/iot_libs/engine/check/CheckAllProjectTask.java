/*
 * Queries the version server for every registered OTA entity in parallel and gathers the outcomes
 * into one response. Each entity with valid product info becomes a task on the shared Dispatcher,
 * while entities without it are counted as finished at once. The calling thread blocks on lock
 * until count drops to zero or 60 seconds pass. It then merges the synchronized versions and
 * errorCodes lists into the response.
 */
package com.selmero.iot_libs.engine.check;

import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.local.ProductInfo;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.thread.Dispatcher;
import com.selmero.iot_libs.engine.thread.NamedRunnable;
import com.selmero.iot_libs.interact.response.CommonResponse;
import com.selmero.log.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckAllProjectTask {
    /**
     * Monitor that guards count and parks the caller in awaitTasks until the last task notifies
     * it.
     */
    Object lock;
    /**
     * Number of entities not yet finished; set to the entity count before any task starts and
     * lowered once per entity, whether it was skipped or run.
     */
    int count;

    public CheckAllProjectTask() {
        lock = new Object();
        count = 0;
    }

    public static CheckAllProjectTask create() {
        return new CheckAllProjectTask();
    }

    // Under the lock, as the product tasks run in parallel and the waiter tests count.
    private void onTaskFinished() {
        synchronized (lock) {
            count--;
            if (count <= 0)
                wakeWaiters();
        }
    }

    /**
     * Waits at most once, for up to 60 seconds; if count has already reached zero (every entity
     * skipped, or all tasks done first) it returns at once, so a notify sent before this point is
     * not needed.
     */
    private void awaitTasks() {
        synchronized (lock) {
            if (count > 0) {
                try {
                    lock.wait(60 * 1000);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Wakes the single thread parked in awaitTasks; the lock is reentrant, so calling this from
     * inside onTaskFinished's synchronized block is allowed.
     */
    private void wakeWaiters() {
        synchronized (lock) {
            try {
                lock.notify();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 检查所有升级工程版本信息
     *
     * @return 检查结果
     */
    public CommonResponse<List<VersionInfo>> checkAllProjects() {
        CommonResponse<List<VersionInfo>> result = new CommonResponse<>();
        List<OtaEntity> entities = OtaAgentPolicy.getOtaEntityController().getOtaEntities();
        final List<VersionInfo> versions = Collections.synchronizedList(new ArrayList<VersionInfo>());
        final List<Integer> errorCodes = Collections.synchronizedList(new ArrayList<Integer>());
        // Set before the loop so a fast task cannot drive count to zero while later entities are
        // still being enqueued. Example: with three entities, one lacking valid product info, the
        // loop takes count from 3 to 2, and the two tasks bring it to 0 and wake the caller.
        count = entities.size();
        if (entities.size() == 0) {
            Logger.error("CheckAllProjectTask", "FOTA entity size is 0");
            result.setErrorCode(1001);
        } else {
            for (final OtaEntity entity : entities) {
                final ProductInfo productInfo = entity.getProductInfo();
                // Only the main product gets a refetch attempt; a failed fetch records its error
                // code, and productInfo is then checked again below.
                if (entity.isMainProduct() && productInfo != null && !productInfo.isProductValid()) {
                    // 主工程产品信息无效时，先获取一次
                    CommonResponse<String[]> fetched = ProductInfoFetcher.getInstance().fetch();
                    if (!fetched.isOK) {
                        errorCodes.add(fetched.errorCode);
                    }
                }
                // Entities still lacking valid product info are not queried but must still be
                // counted down, or the caller would wait the full 60 seconds.
                if (productInfo == null || !productInfo.isProductValid()) {
                    onTaskFinished();
                    continue;
                }
                Dispatcher.getDispatcher().enqueue(new NamedRunnable("CheckAllProjectTask") {

                    @Override
                    protected void execute() {
                        CommonResponse<VersionInfo> result = VersionChecker.getInstance().checkProduct(productInfo.productId);
                        if (result.isOK) {
                            // On success the entity's stored version info is collected, not the
                            // payload of the check response.
                            versions.add(entity.getVersionInfo());
                        } else {
                            errorCodes.add(result.errorCode);
                        }
                        onTaskFinished();
                    }
                });
            }
            // 等待所有任务执行完毕
            awaitTasks();
            boolean hasTimeoutError = false;
            // A copy: after a timeout, tasks still running may add to the list.
            for (Integer errorCode : new ArrayList<>(errorCodes)) {
                // Error code 3003 from any task overrides everything else, even versions that were
                // found.
                if (errorCode == 3003) {
                    hasTimeoutError = true;
                }
            }
            if (hasTimeoutError) {
                result.setErrorCode(3003);
            } else {
                // The first recorded error is reported only when no version was collected;
                // otherwise, including when no error occurred, the possibly empty version list
                // becomes the result.
                if (versions.size() == 0 && errorCodes.size() > 0) {
                    result.setErrorCode(errorCodes.get(0));
                } else {
                    result.setResult(versions);
                }
            }
        }
        return result;
    }
}
