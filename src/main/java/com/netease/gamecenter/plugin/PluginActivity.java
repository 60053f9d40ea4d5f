package com.netease.gamecenter.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.netease.gamecenter.R;
import com.qihoo360.replugin.RePlugin;

import unnamed.PluginContainer;
import unnamed.PluginRegistry;

/**
 * Forwards the Intent passed in the "intent" extra. Enabled plugins keep this activity open;
 * installed ones get the launch handed to RePlugin and this activity closes, once the plugin
 * answers when a request code asks for its result.
 */
public class PluginActivity extends Activity {

    private PluginContainer pluginHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin);
        int requestCode = getIntent().getIntExtra("requestCode", -1);
        Parcelable obj = getIntent().getParcelableExtra("intent");
        // A missing or non-Intent extra fails instanceof, so there is nothing to launch.
        if (!(obj instanceof Intent)) {
            finish();
            return;
        }
        Intent intent = (Intent) obj;
        ComponentName compName = intent.getComponent();
        if (compName == null) {
            finish();
            return;
        }
        // The target component's package name serves as the plugin name.
        String pluginName = compName.getPackageName();
        if (PluginRegistry.isPluginEnabled(pluginName)) {
            pluginHost = new PluginContainer() {

            };
            // Removed again in onDestroy.
            PluginRegistry.addListener(pluginHost);
        } else if (RePlugin.isPluginInstalled(pluginName)) {
            // -1 is the default when no "requestCode" extra is given, meaning no result is
            // expected.
            if (requestCode == -1) {
                RePlugin.startActivity(this, intent);
            } else if (RePlugin.startActivityForResult(this, intent, requestCode)) {
                // Stays open for the plugin's answer, which onActivityResult hands on to the caller.
                return;
            }
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pluginHost != null) {
            PluginRegistry.removeListener(pluginHost);
        }
    }
}
