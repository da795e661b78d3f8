/*
 * Builds the OTA agent configuration and records in shared preferences that this has been done.
 * execute reads a device id from the block device CID file, or keeps AppConfig's mid if that file
 * cannot be read. It then reads model, product id and secret from a three-line file and picks
 * credentials. Next it commits the main project config with a recovery-based update engine and
 * registers custom policy parsers on the main entity's policy manager. The static methods share
 * one preference key: resetInitState clears it, markInitCompleted sets it only at the end of a
 * successful execute, and BootCompletedDispatcher polls isInitCompleted before acting.
 */
package com.selmero.fota_demo_iot.engine;

import android.content.Context;
import android.util.Log;

import com.selmero.fota_demo_iot.data.config.AppConfig;
import com.selmero.fota_demo_iot.data.config.DownloadPathConfig;
import com.selmero.fota_demo_iot.engine.policyParse.PolicyDLWifi;
import com.selmero.fota_demo_iot.engine.policyParse.PolicyForceDownload;
import com.selmero.fota_demo_iot.engine.policyParse.PolicyInstallForce;
import com.selmero.fota_demo_iot.gloable.App;
import com.selmero.fota_demo_iot.utils.DeviceUtils;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.constant.OtaConstants;
import com.selmero.iot_libs.data.local.CustomOtaConfig;
import com.selmero.iot_libs.data.local.OtaConfig;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.policy.PolicyManager;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.iot_libs.engine.thread.NamedRunnable;
import com.selmero.iot_libs.utils.SPFTool;
import com.selmero.log.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * OTAServer useful config
 */
public class FotaInitTask extends NamedRunnable {

    /**
     * Set by the constructor. execute uses only its application context, both for
     * OtaAgentPolicy.init and for the cast to App, so that context must be an App.
     */
    Context context = null;

    public FotaInitTask(Context context) {
        super("FotaInitTask");
        this.context = context;
    }


    public static void markInitCompleted() {
        SPFTool.putBoolean("sp_fota_init_completed", true);
    }

    /**
     * Calls SPFTool.init before writing, so it can run before any other SPFTool use.
     * markInitCompleted and isInitCompleted do not call init themselves.
     */
    public static void resetInitState(Context context) {
        SPFTool.init(context);
        SPFTool.putBoolean("sp_fota_init_completed", false);
    }

    /**
     * Returns false when the key was never written, so a fresh install reads as not initialized.
     */
    public static boolean isInitCompleted() {
        return SPFTool.getBoolean("sp_fota_init_completed", false);
    }

    @Override
    protected void execute() {
        String productId = null;
        String productSecret = null;
        String models = null;
        // This is the fallback id. If the CID file cannot be opened, mid keeps this value. If the
        // file opens but is empty, readLine returns null and mid becomes null.
        String mid = AppConfig.getInstance().mid;

        BufferedReader cidReader = null;
        try {
            cidReader = new BufferedReader(new FileReader("/sys/block/mmcblk0/device/cid"));
            mid = cidReader.readLine();
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                if (cidReader != null) {
                    cidReader.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }

        OtaAgentPolicy.Builder builder = OtaAgentPolicy.init(context.getApplicationContext())
                .setMid(mid)
                .isReportLog(true)
                .setKeepConnect(AppConfig.getInstance().keepConnect);
        try {
            CustomOtaConfig otaConfig = new CustomOtaConfig()
                    .setDownloadFilePath(DownloadPathConfig.getInstance().getDownloadFilePath());

            BufferedReader reader = null;
            try {
                // The file is read line by line: first the model, then the product id, then the
                // product secret. A missing file leaves all three null. A file with only one or
                // two lines leaves the later values null, and the check below then ignores the
                // file's credentials.
                reader = new BufferedReader(new FileReader("/data/tw/fota"));
                models = reader.readLine();
                productId = reader.readLine();
                productSecret = reader.readLine();
                Log.d("AAA", "fota models2="+models+" productId2="+productId);
            } catch (Exception e) {
                // ignore
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

            // Fills otaConfig from the device, including otaConfig.models, which the file's model
            // line is compared against below.
            DeviceUtils.fillOtaConfig(otaConfig);

            // File credentials are used only when the file's model equals the device model and
            // both the id and the secret were read. Otherwise the device model picks a fixed pair
            // from the chain below. For example, a file model CH_0190 on a device reporting
            // CHX_0190 falls through to the CHX_0190 branch. A device model that matches no branch
            // leaves the id and secret unset.
            if (models != null && models.equals(otaConfig.models)
                    && productId != null && productSecret != null) {
                // This list only adds a debug log. Credentials are set the same way whether or not
                // the model is listed here.
                if ("DoFunX_0000".equals(models) || "DoFunV6_0000".equals(models) ||
                        "DoFun_0000".equals(models) || "DoFunXL_0000".equals(models) ||
                        "DoFunV_0000".equals(models) || "CH_0190".equals(models) ||
                        "CHX_0190".equals(models) || "CHX2_0000".equals(models) ||
                        "DoFun2_0005".equals(models) || "DoFunX2_0005".equals(models) ||
                        "DoFun4_0000".equals(models) || "DoFunX4_0000".equals(models)) {
                    Log.d("AAA", "Fota BUGBUG: models2="+models+" productId2="+productId);
                }
                otaConfig.setProductId(productId)
                    .setProductSecret(productSecret);
            } else if ("DoFunX_0000".equals(otaConfig.models)) {
                otaConfig.setProductId("YOUR_PRODUCT_ID_DOFUNX_0000").setProductSecret("YOUR_PRODUCT_SECRET_DOFUNX_0000");
            } else if ("DoFunV6_0000".equals(otaConfig.models)) {
                otaConfig.setProductId("YOUR_PRODUCT_ID_DOFUNV6_0000").setProductSecret("YOUR_PRODUCT_SECRET_DOFUNV6_0000");
            } else if ("DoFun_0000".equals(otaConfig.models)) {
                otaConfig.setProductId("YOUR_PRODUCT_ID_DOFUN_0000").setProductSecret("YOUR_PRODUCT_SECRET_DOFUN_0000");
            } else if ("DoFunXL_0000".equals(otaConfig.models)) {
                otaConfig.setProductId("YOUR_PRODUCT_ID_DOFUNXL_0000").setProductSecret("YOUR_PRODUCT_SECRET_DOFUNXL_0000");
            } else if ("DoFunV_0000".equals(otaConfig.models)) {
                otaConfig.setProductId("YOUR_PRODUCT_ID_DOFUNV_0000").setProductSecret("YOUR_PRODUCT_SECRET_DOFUNV_0000");
            } else if ("CH_0190".equals(otaConfig.models)) {
                otaConfig.setProductId("YOUR_PRODUCT_ID_CH_0190").setProductSecret("YOUR_PRODUCT_SECRET_CH_0190");
            } else if ("CHX_0190".equals(otaConfig.models)) {
                otaConfig.setProductId("YOUR_PRODUCT_ID_CHX_0190").setProductSecret("YOUR_PRODUCT_SECRET_CHX_0190");
            } else if ("CHX2_0000".equals(otaConfig.models)) {
                otaConfig.setProductId("YOUR_PRODUCT_ID_CHX2_0000").setProductSecret("YOUR_PRODUCT_SECRET_CHX2_0000");
            } else if ("DoFun2_0005".equals(otaConfig.models)) {
                otaConfig.setProductId("YOUR_PRODUCT_ID_DOFUN2_0005").setProductSecret("YOUR_PRODUCT_SECRET_DOFUN2_0005");
            } else if ("DoFunX2_0005".equals(otaConfig.models)) {
                otaConfig.setProductId("YOUR_PRODUCT_ID_DOFUNX2_0005").setProductSecret("YOUR_PRODUCT_SECRET_DOFUNX2_0005");
            } else if ("DoFun4_0000".equals(otaConfig.models)) {
                otaConfig.setProductId("YOUR_PRODUCT_ID_DOFUN4_0000").setProductSecret("YOUR_PRODUCT_SECRET_DOFUN4_0000");
            } else if ("DoFunX4_0000".equals(otaConfig.models)) {
                otaConfig.setProductId("YOUR_PRODUCT_ID_DOFUNX4_0000").setProductSecret("YOUR_PRODUCT_SECRET_DOFUNX4_0000");
            }

            // Commits the builder with RecoveryUpdateEngine as the update engine. The DataManager
            // lookup below comes after this commit.
            builder.setMainProjectConfig(new OtaConfig()
                    .setOtaConfig(otaConfig)
                    .setUpdateEngine(new RecoveryUpdateEngine()))
                    .commit();

            Logger.debug("FotaInitTask", "Apk compile time: _2019.02.12T15:17_");

            App app = (App) context.getApplicationContext();
            // DataManager is taken from the App's provider. If getMainEntity throws FotaException,
            // execution jumps to the catch, skips markInitCompleted, and the flag stays false.
            DataManager otaEntityController = app.getProvider().getProvider().get(DataManager.class);
            OtaEntity mainEntity = otaEntityController.getMainEntity();
            PolicyManager manager = mainEntity.getPolicyManager();
            // Installs this app's parsers for three policy types: forced download, Wi-Fi-only
            // download and forced install. Battery request is turned off here.
            manager.getPolicyConfig()
                    // false for this build
                    .request_battery("Iot".equals("Car"))
                    .parsePolicyYourself(OtaConstants.PolicyType.TYPE_DOWNLOAD_FORCE, new PolicyForceDownload())
                    .parsePolicyYourself(OtaConstants.PolicyType.TYPE_DOWNLOAD_REQUEST_WIFI, new PolicyDLWifi())
                    .parsePolicyYourself(OtaConstants.PolicyType.TYPE_INSTALL_FORCE, new PolicyInstallForce());
            // Reached only when every step above finished without an exception. Any failure before
            // this point leaves the flag false, so the boot dispatcher's polling keeps waiting
            // until it times out.
            markInitCompleted();
        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
