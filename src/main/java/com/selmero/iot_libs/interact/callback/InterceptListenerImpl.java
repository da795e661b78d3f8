/*
 * Reacts to download results by writing each product's download status into DataManager and
 * queueing a download report for every single success or failure. It can also refresh the global
 * OTA status. Per-item callbacks set status 2 after a success and 3 after a failure, and onCancel
 * sets status 4. The global status changes only when changeOtaStatus is true and the parameters
 * enable useDefaultClientStatusMechanism.
 */
package com.selmero.iot_libs.interact.callback;

import com.selmero.download.DownloadInfo;
import com.selmero.download.ResultCallback;
import com.selmero.iot_libs.data.local.FotaParamController;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.remote.FileLengthInfo;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.engine.thread.Dispatcher;
import com.selmero.iot_libs.engine.thread.DownloadTaskFactory;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

public class InterceptListenerImpl implements ResultCallback {

    /**
     * Defaults to true; false suppresses every OtaStatusMgr update from this listener, while
     * per-product statuses are still written.
     */
    private boolean changeOtaStatus = true;


    @Override
    public void onCancel() {

        List<OtaEntity> otaEntities = DataManager.getInstance().getOtaEntities();

        // downloading (1) entities become paused (4)
        for (int i = 0; i < otaEntities.size(); i++) {
            OtaEntity otaEntity = otaEntities.get(i);
            if (otaEntity.getDownloadStatus() == 1) {
                DataManager.getInstance().setDownloadStatus(otaEntity.getProductInfo().productId, 4);
            }
        }

        // Pause is reported for the whole OTA even if no entity was downloading.
        if (changeOtaStatus && FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism) {
            OtaStatusMgr.getInstance().refreshOtaStatus(OtaStatus.DOWNLOAD_PAUSE);
        }


    }

    @Override
    public void onFailed(DownloadInfo item) {

        try {

            // item must be a FileLengthInfo. Any other type throws ClassCastException, which
            // the catch below does not handle.
            FileLengthInfo fileLengthInfo = (FileLengthInfo) item;
            // A FotaException anywhere in this block is only printed, and the steps after the
            // throwing call are skipped.
            final OtaEntity otaEntity = DataManager.getInstance().getEntityByProduct(item.str_extra);
            DataManager.getInstance().setDownloadStatus(otaEntity.getProductInfo().productId, 3);
            // The report carries the item's download_status as its code, along with the download
            // start time.
            Dispatcher.getDispatcher().enqueue(
                    DownloadTaskFactory.getInstance().downloadReport().build(otaEntity, fileLengthInfo.download_status
                            , fileLengthInfo.getStartTime())
            );
        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public void onFinish(List<DownloadInfo> succeeded, List<DownloadInfo> failed) {

        if (changeOtaStatus && FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism) {

            final OtaStatusMgr instance = OtaStatusMgr.getInstance();
            // A null or empty failed list counts as full success, while any failure marks the
            // whole download failed; for example, 3 succeeded and 1 failed gives DOWNLOAD_FAILED.
            if (failed == null || failed.size() == 0) {
                instance.refreshOtaStatus(OtaStatus.DOWNLOAD_FINISHED);
            } else {
                instance.refreshOtaStatus(OtaStatus.DOWNLOAD_FAILED);
            }
        }
    }

    @Override
    public void onSuccess(DownloadInfo item) {

        try {

            // Same cast and FotaException handling as onFailed, but a success reports code 0.
            FileLengthInfo fileLengthInfo = (FileLengthInfo) item;
            final OtaEntity otaEntity = DataManager.getInstance().getEntityByProduct(item.str_extra);
            DataManager.getInstance().setDownloadStatus(otaEntity.getProductInfo().productId, 2);
            Dispatcher.getDispatcher().enqueue(
                    DownloadTaskFactory.getInstance().downloadReport().build(otaEntity, 0
                            , fileLengthInfo.getStartTime())
            );
        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Returns this so the flag can be set in the same expression that creates the listener.
     */
    public InterceptListenerImpl setChangeOtaStatus(boolean changeOtaStatus) {
        this.changeOtaStatus = changeOtaStatus;
        return this;
    }
}
