package com.ixnetia.initmanager;

import android.app.Activity;
import android.os.Bundle;

import com.ixnetia.sdk.CylaNexSDK;

import java.util.HashMap;

/** Launcher: the channel opens the game and finishes this activity. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new CylaNexSDK().init(this, new HashMap<String, Object>());
    }
}
