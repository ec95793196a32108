package com.ixnetia.initmanager.parse.channel;

import android.app.Activity;

import java.util.HashMap;

/** A channel: set up by initChannel() when made, then started with init(). */
public abstract class Channel {

    public Channel() {
        initChannel();
    }

    protected abstract void initChannel();

    public abstract void init(Activity activity, HashMap<String, Object> param);

    public abstract String getChannelID();
}
