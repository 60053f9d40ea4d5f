/*
 * Service with no behaviour: onBind returns null, so binding yields no interface.
 */
package com.netease.gamecenter.mediaselect.image;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ImageSelectService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
