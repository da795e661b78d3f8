/*
 * Base model that fetches the shared RepositoryManager when constructed and drops it in onDestroy.
 * Subclasses can use mRepositoryManager between the two.
 */
package com.selmero.fota_demo_iot.mvvm;

import android.app.Application;

import com.selmero.fota_demo_iot.data.repository.RepositoryManager;
import com.selmero.fota_demo_iot.data.locator.RepositoryLocator;

public class BaseModel implements IModel {

    protected RepositoryManager mRepositoryManager;

    /**
     * 通过单例 {@link RepositoryLocator} 获取RepositoryManager
     * @param  application
     */
    public BaseModel(Application application) {
        // Looks up the repository for this application through the RepositoryLocator singleton and
        // takes its provider.
        this.mRepositoryManager = RepositoryLocator.INSTANCE.getRepository(application).getProvider();

    }

    @Override
    public void onDestroy() {
        // After this, mRepositoryManager is null, so subclasses must not use it once destroyed.
        this.mRepositoryManager = null;
    }
}
