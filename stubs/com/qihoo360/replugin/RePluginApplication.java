// Stand-in for RePlugin's host application: a plain Application.
package com.qihoo360.replugin;

import android.app.Application;

public class RePluginApplication extends Application {
}
