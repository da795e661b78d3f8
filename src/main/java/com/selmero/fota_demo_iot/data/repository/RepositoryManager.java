/*
 * Registry of shared objects keyed by string. It is filled once in the constructor and afterwards
 * only read, with a cast to the requested type.
 */
package com.selmero.fota_demo_iot.data.repository;

import android.app.Application;

import com.selmero.fota_demo_iot.data.config.AppConfig;
import com.selmero.fota_demo_iot.data.db.ClientDb;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.otaStatus.OtaStatusMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's repositories, each one instance: the SDK's DataManager and OtaStatusMgr singletons,
 * the AppConfig and the ClientDb (named by its TAG).
 */
public class RepositoryManager {

    private final Map<String, Object> repositories = new HashMap<>();

    RepositoryManager(Application application, AppConfig config) {
        repositories.put(DataManager.class.getName(), DataManager.getInstance());
        repositories.put(OtaStatusMgr.class.getName(), OtaStatusMgr.getInstance());
        repositories.put(AppConfig.class.getName(), config);
        repositories.put(ClientDb.TAG, new ClientDb(application));
    }

    /**
     * Looks up by the class's full name, which matches the first three entries. ClientDb is stored
     * under its TAG, so it needs getNamed instead.
     */
    public <T> T get(Class<T> clazz) {
        return getNamed(clazz, clazz.getName());
    }

    public <T> T getNamed(Class<T> clazz, String name) {
        // Returns null for an unknown name; cast throws ClassCastException when the stored object
        // is not a clazz.
        return clazz.cast(repositories.get(name));
    }
}
