package com.evrinor.videa;

import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.evrinor.commonutilities.AppBootstrap;

/** The app on a television: the system reports the television UI mode before the app starts. */
public class TelevisionApp extends AppBootstrap
{
    @Override
    public void onCreate()
    {
        shadowOf((UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        super.onCreate();
    }
}
