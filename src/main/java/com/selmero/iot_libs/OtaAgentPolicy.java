/*
 * Static entry point that configures and starts the OTA engine, plus shortcuts to its tasks and
 * shared controllers. Callers first call init with the Application context, which stores it in
 * sCx, prepares SPFTool and returns a Builder. On the Builder they register product configs and
 * parameters, then call commit. Commit initialises the security, download and MQTT libraries and
 * builds one OtaEntity per config into DataManager. It then restores saved per-product state from
 * FotaDbManager and queues the remaining start-up work on the Dispatcher. The Builder is
 * single-use, because that queued work clears its config list and params once it runs.
 */
package com.selmero.iot_libs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.selmero.log.Logger;
import com.selmero.download.DownloadQueue;
import com.selmero.iot_libs.data.constant.SDKConfig;
import com.selmero.iot_libs.data.db.FotaDbManager;
import com.selmero.iot_libs.data.local.CustomOtaConfig;
import com.selmero.iot_libs.data.local.DefaultMainOtaConfig;
import com.selmero.iot_libs.data.local.DeviceInfo;
import com.selmero.iot_libs.data.local.FotaParamController;
import com.selmero.iot_libs.data.local.OtaConfig;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.data.local.ProductInfo;
import com.selmero.iot_libs.data.local.SotaConfig;
import com.selmero.iot_libs.data.remote.RegisterInfo;
import com.selmero.iot_libs.data.remote.VersionInfo;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.core.MqttStatusObserver;
import com.selmero.iot_libs.engine.otaStatus.OtaStatus;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;
import com.selmero.iot_libs.engine.policy.PolicyConfig;
import com.selmero.iot_libs.engine.policy.PolicyManager;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.engine.security.FotaUncaughtExceptionHandler;
import com.selmero.iot_libs.engine.security.SecurityGuard;
import com.selmero.iot_libs.engine.sota.task.SotaReportTask;
import com.selmero.iot_libs.engine.thread.Dispatcher;
import com.selmero.iot_libs.engine.thread.NamedRunnable;
import com.selmero.iot_libs.engine.thread.RebootTask;
import com.selmero.iot_libs.engine.trigger.CheckPeriod;
import com.selmero.iot_libs.interact.callback.INewVersionListener;
import com.selmero.iot_libs.interact.task.CheckVersionTask;
import com.selmero.iot_libs.interact.task.DownloadTask;
import com.selmero.iot_libs.interact.task.UpdateTask;
import com.selmero.iot_libs.service.ClientTrigger;
import com.selmero.iot_libs.service.JobSchedulerService;
import com.selmero.iot_libs.utils.FileUtil;
import com.selmero.iot_libs.utils.SPFTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OtaAgentPolicy {

    /**
     * Application context set by init; commit and the queued start-up work read it, so init must
     * run before any Builder method that uses it.
     */
    public static Context sCx;

    /**
     * Any non-Application context is rejected with a RuntimeException before any state is changed,
     * so sCx only ever holds an Application; SPFTool is initialised with that same context before
     * the Builder is returned.
     */
    public static Builder init(Context cx) {
        if (!(cx instanceof Application)) {
            throw new RuntimeException("context should be ApplicationContext");
        }
        sCx = cx;
        Builder builder = new Builder(sCx);
        SPFTool.init(sCx);
        return builder;
    }

    /**
     * A new CheckVersionTask is created on each call, whereas update() and download() return
     * shared instances from getInstance().
     */
    public static CheckVersionTask checkVersion() {
        return new CheckVersionTask();
    }

    public static UpdateTask update() {
        return UpdateTask.getInstance();
    }

    public static DownloadTask download() {
        return DownloadTask.getInstance();
    }

    public static DataManager getOtaEntityController() {
        return DataManager.getInstance();
    }

    public static PolicyManager getPolicy(String productId) {
        return DataManager.getInstance().getPolicy(productId);
    }

    public static FotaParamController getParamsController() {
        return FotaParamController.getInstance();
    }

    /**
     * Writes straight to the FotaParamController singleton rather than through a Builder,
     * replacing any listener set earlier.
     */
    public static void setNewVersionListener(final INewVersionListener newVersionListener) {
        FotaParamController.getInstance().newVersionListener = newVersionListener;
    }

    /**
     * Collects product configs in mConfigs and parameters in mParams; every setter returns this
     * for chaining, and nothing is applied until commit except setUncaughtExceptionHandler.
     */
    public static class Builder {
        /**
         * Built from the context in the constructor, copied into the controller by apply during
         * commit, and set to null by the queued start-up task.
         */
        private FotaParamController.FotaParams mParams;
        private List<OtaConfig> mConfigs = new ArrayList<>();

        public Builder(Context cx) {
            mParams = new FotaParamController.FotaParams(cx);
        }

        //============主工程配置信息==============//
        public Builder setMainProjectConfig(OtaConfig otaConfig) {
            // Duplicates are detected with List.contains, that is OtaConfig.equals; a config
            // already in the list is left untouched, so adding one object as main and then as
            // secondary keeps it main.
            if (!mConfigs.contains(otaConfig)) {
                otaConfig.setMainConfig(true);
                mConfigs.add(otaConfig);
            }
            return this;
        }

        //============副工程配置信息==============//
        public Builder addSecondaryProjectConfig(OtaConfig otaConfig) {
            // Same duplicate rule as setMainProjectConfig, except the added config is flagged as
            // secondary.
            if (!mConfigs.contains(otaConfig)) {
                otaConfig.setMainConfig(false);
                mConfigs.add(otaConfig);
            }
            return this;
        }

        //===============sota配置信息===============//
        public Builder setSotaConfig(SotaConfig sotaConfig) {
            mParams.setSotaConfig(sotaConfig);
            return this;
        }

        //===============其他参数配置信息===============//
        public Builder setMid(String mid) {
            mParams.setMid(mid);
            return this;
        }

        public Builder setClientDefaultTriggerCycle(int cycle_day) {
            mParams.setClientDefaultTriggerCycle(cycle_day);
            return this;
        }

        public Builder setCancelDefaultOtaStatusMgr() {
            mParams.setCancelUseDefaultClientStatusMechanism();
            return this;
        }

        public Builder setCancelDefaultClientTrigger() {
            mParams.setCancelDefaultClientTrigger();
            return this;
        }

        public Builder setKeepConnect(boolean enable) {
            mParams.setKeepConnect(enable);
            return this;
        }

        /**
         * Unlike the other setters, this takes effect immediately on the FotaParamController
         * singleton instead of waiting for commit.
         */
        public Builder setUncaughtExceptionHandler(FotaUncaughtExceptionHandler uncaughtExceptionHandler) {
            FotaParamController.getInstance().setUncaughtExceptionHandler(uncaughtExceptionHandler);
            return this;
        }

        public Builder isReportLog(boolean reportLog) {
            mParams.setReportLog(reportLog);
            return this;
        }

        public Builder showTrace(boolean showTrace) {
            mParams.setShowTrace(showTrace);
            return this;
        }

        public Builder setTracePath(String path) {
            mParams.setTracePath(path);
            return this;
        }

        public Builder setHttpConnectTimeout(int timeout) {
            mParams.setHttpConnectTimeout(timeout);
            return this;
        }

        public Builder setHttpReadTimeout(int timeout) {
            mParams.setHttpReadTimeout(timeout);
            return this;
        }

        public Builder setHttpRetryTimes(int retry_times) {
            mParams.setHttpRetryTimes(retry_times);
            return this;
        }

        public Builder setDownloadConnectTimeout(int timeout) {
            mParams.setDownloadConnectTimeout(timeout);
            return this;
        }

        public Builder setDownloadReadTimeout(int timeout) {
            mParams.setDownloadReadTimeout(timeout);
            return this;
        }

        public Builder setDownloadRetryTime(int retry_time) {
            mParams.setDownloadRetryTime(retry_time);
            return this;
        }

        public Builder setHttpRedirectTimes(int times) {
            mParams.setHttpRedirectTimes(times);
            return this;
        }

        public Builder setVerifyCode(String verify_code) {
            mParams.setVerifyCode(verify_code);
            return this;
        }

        /**
         * True if any collected config carries the main flag; commit uses a false result to append
         * the default main config.
         */
        private boolean hasMainConfig() {
            for (OtaConfig config : mConfigs) {
                if (config.isMainConfig()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Turns one OtaConfig into an OtaEntity with device, product, register, version and policy
         * data. It throws FotaException 208 when the download path is empty, has no parent
         * directory, or that directory cannot be created. For example, the bare name "update.zip"
         * has a null parent and is rejected.
         */
        private OtaEntity buildOtaEntity(OtaConfig config) throws FotaException {

            CustomOtaConfig otaConfig = config.getOtaConfig();
            OtaEntity entity = new OtaEntity();

            if (!TextUtils.isEmpty(otaConfig.downloadFilePath) && new File(otaConfig.downloadFilePath).getParentFile() != null
                    && FileUtil.createOrExistsDir(new File(otaConfig.downloadFilePath).getParentFile().getAbsolutePath())) { //检查下载目录是否可用

                entity.setFilePath(otaConfig.downloadFilePath);
            } else {
                Logger.d("OtaAgentPolicy", "set download file path failed");
                throw new FotaException(208, new Throwable(otaConfig.downloadFilePath + (" is invalid")));
            }

            entity.setMainProduct(config.isMainConfig());

            if (config.getUpdateEngine() != null) {
                entity.updateInter = config.getUpdateEngine();
            }

            // Stays the empty string when the config has no update engine, and that value is what
            // DeviceInfo receives as the local version.
            String localVersion = "";
            if (null != entity.updateInter) {
                localVersion = entity.updateInter.getVersion();
            }

            //device info
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.initInfo(localVersion, otaConfig.oem, otaConfig.models,
                    otaConfig.platform, otaConfig.deviceType);

            ProductInfo productInfo = new ProductInfo();
            RegisterInfo registerInfo = new RegisterInfo();
            VersionInfo versionInfo = new VersionInfo();

            PolicyManager policy;
            //设置product id、secret、policy
            if (TextUtils.isEmpty(otaConfig.productId) || TextUtils.isEmpty(otaConfig.product_secret)) {
                // When the id or the secret is empty, ProductInfo and RegisterInfo stay
                // uninitialised and the policy is created under an empty id; restoreInfoFromLocal
                // may later fill the main product's id and secret from preferences.
                policy = PolicyManager.PolicyCreator("").bindConfig(new PolicyConfig());
            } else {
                productInfo.init(otaConfig.productId, otaConfig.product_secret);
                registerInfo.restore(otaConfig.productId);
                policy = PolicyManager.PolicyCreator(otaConfig.productId).bindConfig(new PolicyConfig());
            }

            entity.setDeviceInfo(deviceInfo);
            entity.setProductInfo(productInfo);
            entity.setRegisterInfo(registerInfo);
            entity.setVersionInfo(versionInfo);
            entity.setPolicyManager(policy);

            return entity;
        }

        /**
         * Queues the start-up steps that commit does not run inline onto the Dispatcher as a
         * single named job.
         */
        private void enqueueInitTask() {
            //初始化时间不敏感的任务
            Dispatcher.getDispatcher().enqueue(new NamedRunnable("init timeless task") {
                @Override
                protected void execute() {

                    //print params info
                    getParamsController().printParams();


                    //初始化mqtt
                    if (mParams.keepConnect && DataManager.getInstance().shouldUsePush()) {
                        // MQTT is connected only when keep-connect was enabled and DataManager
                        // reports that push should be used.
                        MqttAgentPolicy.connect();
                    }

                    // JobScheduler exists only from API 21, so the job service is skipped on older
                    // devices.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        JobSchedulerService.startJobService(sCx);
                    }

                    if (mParams.useDefaultClientTrigger) {
                        mParams.context.startService(new Intent(mParams.context, ClientTrigger.class));
                        // The dispatcher thread blocks for one second between starting
                        // ClientTrigger and calling CheckPeriod.rebootAfterAlarm.
                        SystemClock.sleep(1 * 1000);
                        CheckPeriod.rebootAfterAlarm();
                    }

                    //上报状态
                    if (mParams.useSota) {
                        SotaReportTask.getInstance().selfUpdateReport();
                    }

                    //检查重启
                    Dispatcher.getDispatcher().enqueue(new RebootTask());


                    //clear reference
                    mConfigs.clear();
                    // After this the Builder cannot be reused, since a second commit would
                    // dereference the null mParams.
                    mConfigs = null;
                    mParams = null;
                }
            });
        }

        /**
         * For each entity that commit added to DataManager, it restores product identity, version
         * info, download status, SN verification and MQTT status from FotaDbManager. It then
         * normalises the OtaStatusMgr state left over from the previous process.
         */
        private void restoreInfoFromLocal() {
            for (OtaEntity otaEntity : OtaAgentPolicy.getOtaEntityController().getOtaEntities()) {

                ProductInfo productInfo = otaEntity.getProductInfo();

                // Only the main product may borrow the id and secret saved in preferences, and
                // only when both saved values are non-empty; the saved id is then linked as the
                // main product id.
                if (!productInfo.isProductValid() && otaEntity.isMainProduct()) {
                    String productId = DataManager.getInstance().getProductIdFromSP();
                    String productSecret = DataManager.getInstance().getProductSecretFromSP();
                    if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(productSecret)) {
                        ProductInfo info = otaEntity.getProductInfo();
                        info.productId = productId;
                        info.productSecret = productSecret;
                        DataManager.getInstance().relevantMainProductId(productId);
                    }
                }

                if (!productInfo.isProductValid()) {
                    Logger.d("Builder", "setInfoFromLocal() productInfo is invalid");
                } else {
                    String lastDeviceKey = FotaDbManager.getInstance().getDeviceKey(productInfo.productId);
                    String deviceKey = otaEntity.getDeviceInfo().getDeviceKey();
                    // The stored device key differs from the current one, so the stored key is
                    // updated. Registration and product info are reset only if an earlier key
                    // existed. For example, a null stored key with a current key "abc" updates the
                    // database without any reset.
                    if (!TextUtils.equals(lastDeviceKey, deviceKey)) {
                        Logger.log("Builder", String.format("setInfoFromLocal() DeviceKey has changed,lastDeviceKey:%s,currentDeviceKey:%s", lastDeviceKey, deviceKey));
                        FotaDbManager.getInstance().updateDeviceKey(productInfo.productId, deviceKey);
                        if (!TextUtils.isEmpty(lastDeviceKey)) {
                            otaEntity.getRegisterInfo().reset();
                            otaEntity.getProductInfo().reset();
                        }

                        if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism) {
                            // Resetting to IDLE and stamping the save time now restarts the
                            // 72-hour window checked after the loop.
                            OtaStatusMgr.getInstance().refreshOtaStatus(OtaStatus.IDLE);
                            OtaStatusMgr.getInstance().saveOtaStatusSaveTime(System.currentTimeMillis());
                        }

                    } else {
                        // The device key is unchanged, so the saved version, download, SN and MQTT
                        // state for this product id is trusted and copied onto the entity.
                        VersionInfo versionInfo = FotaDbManager.getInstance().getVersionInfo(otaEntity.getProductInfo().productId);

                        if (versionInfo != null) {
                            otaEntity.setVersionInfo(versionInfo); //优先于setDownloadPathFromPolicy(OtaEntity otaEntity)

                            // A mismatch between the installed version and the recorded old
                            // version name resets the status to IDLE when the default status
                            // mechanism is on.
                            if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism && otaEntity.updateInter != null
                                    && !TextUtils.equals(otaEntity.updateInter.getVersion(), versionInfo.oldVersionName)) {
                                OtaStatusMgr.getInstance().refreshOtaStatus(OtaStatus.IDLE);
                            }
                        }

                        DataManager.getInstance().setDownloadPathFromPolicy(otaEntity); //优先于getDownloadStatus

                        int lastDownLoadStatus = FotaDbManager.getInstance().getDownloadStatus(otaEntity.getProductInfo().productId);
                        // an interrupted download (1) is restored as failed (3)
                        if (lastDownLoadStatus == 1) {
                            lastDownLoadStatus = 3;
                        }

                        otaEntity.setDownloadStatus(lastDownLoadStatus);

                        // SN verification and MQTT status are read per product id and copied onto
                        // the entity's ProductInfo.
                        int lastSNVerifyStatus = FotaDbManager.getInstance().getSnVerify(otaEntity.getProductInfo().productId);
                        otaEntity.getProductInfo().snVerify = lastSNVerifyStatus;

                        int status = FotaDbManager.getInstance().getMqttStatus(otaEntity.getProductInfo().productId);
                        otaEntity.getProductInfo().setMqttStatus(status);
                    }
                }
            }

            // Status saved 72 hours (259,200,000 ms) or more ago is reset to IDLE with a fresh
            // timestamp. Younger in-progress states are downgraded: DOWNLOADING becomes
            // DOWNLOAD_FAILED, CHECKING becomes IDLE and UPGRADING becomes UPGRADE_PAUSE, while
            // other states are kept. For example, DOWNLOADING saved 10 hours ago becomes
            // DOWNLOAD_FAILED.
            if (FotaParamController.getInstance().getParams().useDefaultClientStatusMechanism) {
                OtaStatusMgr otaStatusMgr = OtaStatusMgr.getInstance();
                long OtaStatusSaveTime = otaStatusMgr.getOtaStatusSaveTime();
                long intervalTime = System.currentTimeMillis() - OtaStatusSaveTime;
                if (intervalTime >= 72L * 3600 * 1000) {
                    otaStatusMgr.refreshOtaStatus(OtaStatus.IDLE);
                    otaStatusMgr.saveOtaStatusSaveTime(System.currentTimeMillis());
                } else {
                    if (otaStatusMgr.getCurStatus() == OtaStatus.DOWNLOADING) {
                        otaStatusMgr.refreshOtaStatus(OtaStatus.DOWNLOAD_FAILED);
                    } else if (otaStatusMgr.getCurStatus() == OtaStatus.CHECKING) {
                        otaStatusMgr.refreshOtaStatus(OtaStatus.IDLE);
                    } else if (otaStatusMgr.getCurStatus() == OtaStatus.UPGRADING) {
                        otaStatusMgr.refreshOtaStatus(OtaStatus.UPGRADE_PAUSE);
                    }
                }
            }
        }

        /**
         * Completes initialisation in a fixed order. Params are applied before
         * restoreInfoFromLocal reads useDefaultClientStatusMechanism from the controller. Entities
         * are added to DataManager before restoreInfoFromLocal iterates them.
         */
        public void commit() throws FotaException {

            //步骤一：初始化安全库
            SecurityGuard.init(sCx);

            SDKConfig.init();

            mParams.apply(getParamsController());


            //步骤2：初始化下载库
            Logger.logFormat("OtaAgentPolicy", "%s%s%s", "--------------------------",
                    "init info",
                    "--------------------------");


            DownloadQueue.getInstance().init(sCx);

            MqttAgentPolicy.initMqtt();

            if (!hasMainConfig()) {
                // Guarantees at least one main product by appending the default main config when
                // none was registered.
                mConfigs.add(DefaultMainOtaConfig.gen());
            }

            for (OtaConfig config : mConfigs) {
                // A FotaException here stops the loop; entities already added stay in DataManager,
                // while restore, the queued start-up task and listener registration are skipped.
                OtaEntity entity = buildOtaEntity(config);
                DataManager.getInstance().addOtaEntity(entity);
            }

            restoreInfoFromLocal();

            //初始化时间不敏感的任务
            enqueueInitTask();

            // Registered last, after the start-up job has been queued.
            MqttStatusObserver.getInstance().registerListener();
        }
    }
}
