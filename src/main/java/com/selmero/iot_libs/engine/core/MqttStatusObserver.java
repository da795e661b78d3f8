/*
 * Keeps the MQTT connection matched to the push setting by listening for property changes on the
 * main OTA entity's product info. registerListener must run once the entity controller can return
 * a main entity; until then no change is observed. After that, each "mqttStatus" change, when the
 * params' keepConnect flag is set, connects or disconnects depending on DataManager's
 * shouldUsePush.
 */
package com.selmero.iot_libs.engine.core;

import com.selmero.iot_libs.MqttAgentPolicy;
import com.selmero.iot_libs.OtaAgentPolicy;
import com.selmero.iot_libs.data.local.OtaEntity;
import com.selmero.iot_libs.engine.DataManager;
import com.selmero.iot_libs.engine.security.FotaException;
import com.selmero.log.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class MqttStatusObserver implements PropertyChangeListener{

    /**
     * Created lazily by getInstance under a class lock; the same observer is what registerListener
     * attaches.
     */
    private static MqttStatusObserver instance;

    public static MqttStatusObserver getInstance(){
        if (instance == null) {
            synchronized (MqttStatusObserver.class){
                if (instance == null){
                    instance = new MqttStatusObserver();
                }
            }
        }
        return instance;
    }

    public void registerListener(){
        OtaEntity otaEntity = null;
        try {
            otaEntity = OtaAgentPolicy.getOtaEntityController().getMainEntity();
        } catch (FotaException e) {
            ThrowableExtension.printStackTrace(e);
            // When no main entity can be fetched, the listener is never attached, so later status
            // changes go unseen until this is called again.
            return;
        }
        otaEntity.getProductInfo().addPropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()){
            case "mqttStatus":{
                //mqtt状态发生变化
                Logger.d("DataObserver", "propertyChange() mqttStatus change: old value:"+evt.getOldValue()+" new value:"+evt.getNewValue());
                // With keepConnect false, control falls through into the empty default, so the
                // change is only logged.
                if (OtaAgentPolicy.getParamsController().getParams().keepConnect){
                    if (DataManager.getInstance().shouldUsePush())
                        MqttAgentPolicy.connect();
                    else
                        MqttAgentPolicy.disConnect();
                    return;
                }
            }

            default:{

            }
        }

    }
}
