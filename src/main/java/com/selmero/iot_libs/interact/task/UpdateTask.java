/*
 * Gives upgrade installation one entry point. It forwards install requests, result reports, status
 * resets and custom-agent upgrades to the Installer singleton. The class holds no state besides
 * its lazily created instance, and no method here is synchronized, so any order between starting
 * an update, reporting its result and resetting status is up to the callers and Installer.
 */
package com.selmero.iot_libs.interact.task;

import com.selmero.log.Logger;
import com.selmero.iot_libs.engine.install.Installer;
import com.selmero.iot_libs.interact.callback.IRebootUpgradeCallBack;
import com.selmero.iot_libs.interact.callback.IUpdateAgent;
import com.selmero.iot_libs.interact.callback.InstallListener;

import java.util.List;

/**
 * 升级
 */
public class UpdateTask {
    private static final String TAG = "UpdateTask";
    private static UpdateTask mInstance = null;

    public static UpdateTask getInstance() {
        if (mInstance == null) {
            synchronized (UpdateTask.class) {
                // A re-check under the class lock keeps two threads that both saw null from each
                // creating an instance.
                if (mInstance == null) {
                    mInstance = new UpdateTask();
                }
            }
        }

        return mInstance;
    }

    /**
     * 触发执行升级
     */
    public void install(String productId, InstallListener listener) {
        Logger.log(TAG,"install() start");
        // productId and listener go to Installer unchanged, and no argument is checked here.
        Installer.getInstance().startUpdate(productId, listener);
    }

    /**
     * 触发指定版本执行升级
     */
    public void installByLocal(String version,String productId, InstallListener listener) {
        Logger.log(TAG,"installByLocal() start");
        // The argument order differs: this method takes version first, but Installer receives
        // productId before version.
        Installer.getInstance().startUpdateWithVersion(productId,version,listener);
    }

    /**
     * 升级完成后，重置升级状态
     */
    public void setAllUpdateFinish() {
        // Unlike setUpdateResult, this passes no product id, so nothing in this call limits the
        // reset to one product.
        Installer.getInstance().resetStatus();
    }

    /**
     * 通知升级结果
     *
     * @param upgradeResult 升级结果,true为成功，false为失败
     */
    public void setUpdateResult(String productId, boolean upgradeResult) {

        // productId is forwarded unchanged alongside the result flag.
        Installer.getInstance().completeUpdate(productId, upgradeResult);
    }

    /**
     * 执行自定义升级
     */
    public void updateWithCustomAgent(List<String> productIds, IUpdateAgent updateAgent,IRebootUpgradeCallBack callBack) {
        // The product id list and both callbacks are passed through as given, with no check or
        // copy here.
        Installer.getInstance().updateWithCustomAgent(productIds, updateAgent,callBack);
    }
}
