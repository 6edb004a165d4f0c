package com.bravotec.mosaic.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
* This class can be used to trigger behaviour from receiving a campaign referral.
* */
public class CampaignTrackerReceiver extends BroadcastReceiver {
    private static final String TAG = CampaignTrackerReceiver.class.toString();
    /**
     * Receives the campaign broadcast and takes no action on it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
