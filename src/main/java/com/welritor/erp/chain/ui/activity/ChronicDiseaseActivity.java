/*
 * Input-flow activity that acts as its own login client: getClientContext returns this instance
 * and getClientInitiator returns its class. In onCreate, after the base setup, it calls
 * UserDiseaseCreator.createUserDisease with itself and a result callback whose body does nothing.
 */
package com.welritor.erp.chain.ui.activity;

import android.content.Context;
import android.os.Bundle;

import com.welritor.android.network.request.RObject;
import com.welritor.erp.chain.disease.UserDiseaseCreator;
import com.welritor.erp.library.auth.LoginCallbacks;
import com.welritor.erp.library.ui.input.StepByStepInputActivity;
import com.welritor.erp.library.ui.input.b.InputItem;

import java.util.LinkedHashMap;

public class ChronicDiseaseActivity extends StepByStepInputActivity implements LoginCallbacks.ConnectClient {

    private final LinkedHashMap<String, InputItem> optionMap = new LinkedHashMap<>();

    @Override
    public Context getClientContext() {
        return this;
    }

    @Override
    public Class<?> getClientInitiator() {
        return ChronicDiseaseActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserDiseaseCreator.createUserDisease(this, new LoginCallbacks.ResultCallback() {
            @Override
            public void onResult(RObject rObject) {

            }
        });
    }
}
