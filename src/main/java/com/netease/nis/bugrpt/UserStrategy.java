/*
 * Holds crash-report settings: app id, version, scene, user id, tags, channel, a track log, and
 * custom key/value pairs. Plain setters and getters fill and read these fields. The track log and
 * tags are appended to on each set rather than replaced. addUserDefinedParam enforces limits on
 * key, value and count. getUserDefineParam turns the pairs into JSON object text.
 */
package com.netease.nis.bugrpt;

import android.content.Context;

import com.netease.gamecenter.kzhotfix.Hotfix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UserStrategy
{
    private String appId = null; //游戏ID号
    private String appVersion; //程序版本号
    private String scene = null; //场景
    private String userId = null; //用户ID
    private String userTag = null; //用户标签
    private String channel = null; //发布渠道
    private String trackLog = null; //程序关键步骤记录日志
    /**
     * Filled only through addUserDefinedParam, which keeps it at nine entries or fewer.
     */
    private HashMap userDefinedParams = null; //自定义键值对(参数名和参数值)

    /**
     * The context argument is not stored.
     */
    public UserStrategy(Context mcontext)
    {
        userDefinedParams = new HashMap();
        if (Boolean.FALSE)
        {
            System.out.println(Hotfix.class);
        }
    }


    /**
     * 添加自定义键值对
     *
     * @param key   自定义键值对的key，只能包含字母和数字，不能为null
     * @param value 自定义键值对的value，不能为null
     */
    public void addUserDefinedParam(String key, String value)
    {
        if (key == null || value == null)
        {
            return;
        }
        if (key.length() > 50) //最多50个字符
        {
            return;
        }
        // The count check ignores the key, so once nine pairs exist, even replacing an existing
        // key is rejected.
        if (userDefinedParams.size() >= 9) //最多9个自定义键值对
        {
            return;
        }
        // The class [a-zA-Z[0-9]] is a union of letters and digits, so "abc1" passes while "a_b"
        // or "" is rejected.
        if (key.matches("[a-zA-Z[0-9]]+") == false)
        {
            return;
        }
        // A long value is cut, not rejected: a 250-character value keeps its first 200 characters.
        if (value.length() > 200) //最多200个字符
        {
            value = value.substring(0, 200);
        }
        userDefinedParams.put(key, value);
    }


    public String getAppId()
    {
        return appId;
    }


    public String getAppVersion()
    {
        return this.appVersion;
    }


    public String getChannel()
    {
        return this.channel;
    }


    public String getScene()
    {
        return this.scene;
    }


    public String getTrackLog()
    {
        return this.trackLog;
    }


    /**
     * Each pair becomes a JSON member, and an empty map gives "{}". Member order follows HashMap
     * iteration, not insertion order. The finally block sets the result again, so after a caught
     * failure the object built so far is still returned.
     */
    public String getUserDefineParam()
    {
        String ret = "";
        JSONObject outJson = new JSONObject();
        try
        {
            if (userDefinedParams != null)
            {
                for (Iterator it = userDefinedParams.entrySet().iterator(); it.hasNext(); )
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    new StringBuilder().append("Key = ").append((String) entry.getKey()).append(", Value = ").append((String) entry.getValue());
                    outJson.put((String) entry.getKey(), entry.getValue());
                }
            }
            ret = outJson.toString();
        }
        catch (Exception e)
        {
        }
        catch (Throwable e)
        {
        }
        finally
        {
            ret = outJson.toString();
        }
        return ret;
    }


    public String getUserId()
    {
        return this.userId;
    }


    public String getUserTag()
    {
        return this.userTag;
    }


    public void setAppId(String appId)
    {
        this.appId = appId;
    }


    public void setAppVersion(String version)
    {
        this.appVersion = version;
    }


    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public void setScene(String scene)
    {
        this.scene = scene;
    }


    /**
     * Appends rather than replaces, and adds a newline after each entry: setting "a" then "b"
     * gives "a\nb\n".
     */
    public void setTrackLog(String log)
    {
        if (this.trackLog == null)
        {
            this.trackLog = log;
        }
        else
        {
            this.trackLog += log;
        }
        this.trackLog += "\n";
    }


    public void setUserId(String userId)
    {
        this.userId = userId;
    }


    /**
     * Tags are space-separated. A tag is skipped when it already appears as a whole tag in the
     * string, so adding abc twice keeps one copy.
     */
    public void setUserTag(String usertag)
    {
        // The first call stores the value as given, even null; after that, a null tag is ignored.
        if (this.userTag == null)
        {
            this.userTag = usertag;
        }
        else if (usertag != null && !(" " + userTag + " ").contains(" " + usertag + " "))
        {
            this.userTag += " " + usertag;
        }
    }
}
