package com.example.gjb.itelxon;

import android.content.Context;
import android.provider.Settings;

public class gbDeviceInfo
{
    Context fContext;

    public gbDeviceInfo(Context inContext)
    {
        fContext = inContext;
    }

    public String getDeviceId()
    {
        return Settings.Secure.getString(fContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean getValidDevice()
    {
        /*
        The server grants the device with "!SET Device Activated 1" and takes it back with "!DEL Device Activated"
         */
        return new gbConfig(fContext).getIntValue("Device Activated", 0) == 1;
    }
}
