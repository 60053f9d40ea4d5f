/*
 * Lets page script call into the hosting Activity through one JSON entry point: dispatch parses a
 * method name and an optional string argument, and invokeByName uses reflection to run the
 * matching method of this class. The two callable handlers either save a new mobile binding and
 * close the Activity with a result, or just close it. Both use the Activity and page URL given at
 * construction and do nothing once the Activity is finishing.
 */
package com.netease.mpay.app.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorReporter;
import unnamed.MobileBindSession;

/**
 * Java端定义的JS接口
 */
public class InjectedBridgeApi {

    private Activity activity;
    private String pageUrl;

    public InjectedBridgeApi(Activity activity, String pageUrl) {
        this.activity = activity;
        this.pageUrl = pageUrl;
    }

    /**
     * Matches only methods declared on this class that are public, non-static and not dispatch, so
     * this private helper can't be reached from script. A null argument selects a no-arg call;
     * otherwise one String is passed. A wrong argument count raises IllegalArgumentException,
     * which is reported, and the scan goes on. Returns true only when a call completes without
     * throwing.
     */
    private boolean invokeByName(String methodName, String firstArg) {
        Method[] methodList = this.getClass().getDeclaredMethods();
        boolean invoked = false;
        for (int i = 0; i < methodList.length; i++) {
            try {
                if (methodName.equals(methodList[i].getName())
                        && Modifier.isPublic(methodList[i].getModifiers())
                        && !Modifier.isStatic(methodList[i].getModifiers())
                        && !"dispatch".equals(methodList[i].getName())) {
                    if (null == firstArg) {
                        methodList[i].invoke(this);
                    } else {
                        methodList[i].invoke(this, firstArg);
                    }
                    invoked = true;
                    break;
                }
            } catch (IllegalAccessException e) {
                ErrorReporter.report(e);
            } catch (IllegalArgumentException e) {
                ErrorReporter.report(e);
            } catch (InvocationTargetException e) {
                ErrorReporter.report(e);
            }
        }
        return invoked;
    }

    /**
     * JS方法分发接口
     *
     * @param jsonString 包含JS要执行的方法的JSON字符串
     * @return true表示成功找到该方法并执行，否则返回false
     */
    public boolean dispatch(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            String methodName = json.getString("method");
            // An absent arg1 yields null, so {"method":"onWindowClose"} runs onWindowClose() while
            // {"method":"onMobileChanged","arg1":"c"} runs onMobileChanged("c"); a missing method
            // key throws and dispatch returns false.
            String arg1 = json.optString("arg1", null);
            return invokeByName(methodName, arg1);
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
        return false;
    }

    /**
     * 手机号绑定成功事件
     */
    public void onMobileChanged(String cookie) {
        if (null != activity && !activity.isFinishing()) {
            MobileBindSession session = new MobileBindSession(activity, pageUrl);
            MobileBindSession.AccountInfo info = MobileBindSession.AccountInfo.parse(session.getAccountData());
            if (null != info) {
                session.saveMobile(cookie, info.getUid(), info.getToken(), info.getAccountName());
            }

            // The result is set and the Activity finished even when the account data fails to
            // parse and nothing is saved; the cookie is returned under key "10" with result code
            // 8.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("10", cookie);
            intent.putExtras(bundle);
            activity.setResult(8, intent);
            activity.finish();
        }
    }

    /**
     * 关闭当前窗口
     */
    public void onWindowClose() {
        if (null != activity && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
