/*
 * Turns numeric error codes from the login service and the URSAPI SDK into Chinese user-facing
 * messages, and keeps a semicolon-separated login history in ConfigCache for account suggestions.
 * Saving appends unseen accounts at the end of the string. The matching methods scan it from the
 * end, so the most recently added accounts come first. A small helper also picks the hint text
 * shown before the pay-password flow.
 */
package unnamed;

import android.text.TextUtils;

import com.netease.loginapi.expose.URSAPI;

import java.util.ArrayList;
import java.util.List;

public class LoginErrorHelper {
    /**
     * Maps a server status code to a message; codes 500, 501, 502 and 504 embed the code, 503 does
     * not, and unlisted codes give the generic message with the code.
     */
    public static String getErrorMessage(int code) {
        switch (code) {
            case 401:
                return "请求参数错误";
            case 412:
                return "尝试失败次数过多";
            case 414:
                return "IP登录失败次数过多";
            case 415:
                return "用户登录失败次数过多";
            case 416:
            case 417:
            case 418:
            case 419:
                return "登录次数过多，请稍后再试";
            case 420:
                return "用户不存在";
            case 422:
                return "帐号被锁定";
            case 427:
                return "初始化失败，请重新启动客户端";
            case 433:
                return "Referer受限";
            case 460:
                return "密码不正确";
            case 500:
            case 501:
            case 502:
            case 504:
                return "服务器错误[" + code + "]";
            case 503:
                return "服务器维护中";
            case 601:
                return "非手机帐号";
            case 602:
                return "帐号已被冻结";
            case 605:
                return "帐号已被回收";
            default:
                return "未知错误[" + code + "]";
        }
    }

    /**
     * Only SDK_INIT returns straight away; other cases fall through in order: LOGIN, then the SMS
     * checks, then the third-party checks, then default. Example: LOGIN with 413 matches none of
     * its own checks and returns the verification-code message from VERTIFY_SMS_CODE, while LOGIN
     * with 999 ends in default as an unknown error with 999.
     */
    public static String getLoginErrorMessage(URSAPI uRSAPI, int i) {
        switch(uRSAPI) {
            case SDK_INIT:
                return "初始化登录失败";
            case LOGIN:
                if(i == 401) {
                    return "账号格式错误";
                } else if(i == 412) {
                    return "登录失败次数过多";
                } else if(i != 412414 && i != 412415) {
                    if(i != 460416 && i != 460419) {
                        if(i != 460417 && i != 460418) {
                            if(i == 420) {
                                return "用户不存在";
                            } else if(i == 422) {
                                return "帐号被锁定";
                            } else if(i == 423) {
                                return "VIP或188帐号被冻结";
                            } else if(i == 460) {
                                return "密码不正确";
                            } else if(i == 500) {
                                return "服务器错误";
                            } else if(i == 503) {
                                return "服务器维护中，请稍后再试";
                            }
                        } else {
                            return "登录次数过多，请稍后再试";
                        }
                    } else {
                        return "登录太频繁，请稍后再试";
                    }
                } else {
                    return "登录失败次数过多，登录被限制";
                }
                // other login codes fall through to the SMS and third-party checks
            case AQUIRE_SMS_CODE:
                if(i == 401) {
                    return "手机格式错误";
                }
                // fall through
            case VERTIFY_SMS_CODE:
                if(i == 401) {
                    return "手机格式错误";
                } else if(i == 413) {
                    return "验证码不正确";
                } else if(i == 420) {
                    return "用户不存在";
                } else if(i == 422) {
                    return "帐号被锁定";
                } else if(i == 500) {
                    return "服务器错误";
                } else if(i == 635) {
                    return "账号处于换号考察期内，请改天再试";
                }
                // fall through
            case AUTH_WX:
            case AUTH_SINA_WEIBO:
            case AUTH_QQ:
                // Third-party codes; anything unmatched here drops into default with the code in
                // parentheses.
                if(i == 300) {
                    return "会话错误";
                } else if(i == 301) {
                    return "无效的token";
                } else if(i == 302) {
                    return "取消登录";
                } else if(i == 400) {
                    return "未安装微信应用";
                } else if(i == 409) {
                    return "内部请求异常";
                } else if(i == 410) {
                    return "无效的token";
                } else if(i == 411) {
                    return "获取token失败";
                } else if(i == 500) {
                    return "无法执行登录请求";
                } else if(i == 501) {
                    return "无效的token";
                } else if(i == 502) {
                    return "取消登录";
                } else if(i == -2) {
                    return "取消登录";
                } else if(i == -4) {
                    return "拒绝授权";
                }
            default:
                return "未知错误（" + i + "）";
        }
    }

    public static String getErrorMessageWithDetail(URSAPI uRSAPI, int i, Object data) {
        // For -1 the message embeds data when it is a String, and the code otherwise.
        if(i == -1) {
            return data instanceof String ? "内部异常（" + data + "）" : "内部异常（" + i + "）";
        } else if(i == 2002) {
            return "网络异常（网络不可用）" + "，请检查网络后重试";
        } else if(i == 2003) {
            return "网络异常（连接超时）" + "，请检查网络后重试";
        } else if(i == 2004) {
            return "网络异常（无法连接）" + "，请检查网络后重试";
        } else if(i == 2005) {
            return "网络异常（连接中断）" + "，请检查网络后重试";
        } else if(i == 2006) {
            return "网络异常（无法解析服务器地址）" + "，请检查网络后重试";
        } else if(i == 2010) {
            return "HTTPS证书异常";
        } else if(i == 2011) {
            return "HTTPS连接异常";
        } else if(i == 2012) {
            return "SSL协议异常";
        } else if(i == 2013) {
            return "SSL握手异常";
        } else if(i == 2014) {
            return "SSL连接异常";
        } else if(i == 2015) {
            return "HTTP请求任务意外终止";
        } else if(i == 2016) {
            return "HTTP状态码异常";
        } else if(i == 2030) {
            return "SDK使用非法";
        } else if(i == 1003) {
            // Code 1003 is the only one whose text depends on which API failed.
            switch(uRSAPI) {
                case LOGIN:
                    return "账号格式错误";
                case AQUIRE_SMS_CODE:
                    return "手机号格式错误";
                case VERTIFY_SMS_CODE:
                    return "手机验证码错误";
                default:
                    return "数据格式错误[" + i + "]";
            }
        } else {
            // Codes 1001 to 1023 are reported as data format errors with the code; for example
            // 1010 gives the format message with 1010, while 1024 gives the unknown-error message.
            return i >= 1001 && i <= 1023 ? "数据格式错误" + "（" + i + "）" : "未知错误（" + i + "）";
        }
    }

    public static void saveLoginHistory(String str) {
        // Empty input leaves the history untouched; with no stored history the account alone
        // becomes the whole string.
        if(!TextUtils.isEmpty(str)) {
            String history = ConfigCache.getString("login_history");
            if(!TextUtils.isEmpty(history)) {
                String[] split = history.split(";");
                boolean found = false;
                for(String entry : split) {
                    if(entry.equals(str)) {
                        found = true;
                    }
                }
                // An account already present by exact match is not stored twice, and a new one is
                // appended after the existing entries.
                if(!found) {
                    str = history + ";" + str;
                } else {
                    str = history;
                }
            }
            ConfigCache.putString("login_history", str);
        }
    }

    public static ArrayList<String> getMatchingPlainAccounts(String str) {
        ArrayList<String> accounts = new ArrayList<>();
        String history = ConfigCache.getString("login_history");
        if(!TextUtils.isEmpty(history) && !TextUtils.isEmpty(str)) {
            String[] split = history.split(";");

            // Scanning from the end lists the newest accounts first; the exact typed text and
            // entries containing "@" are left out, so only longer plain-account completions
            // remain.
            for(int i = split.length - 1; i >= 0; --i) {
                String account = split[i];
                if(account.startsWith(str) && !account.equals(str) && !account.contains("@")) {
                    accounts.add(account);
                }
            }
        }

        return accounts;
    }

    public static List<String> getMatchingEmailAccounts(String str) {
        List<String> list = new ArrayList<>();
        String history = ConfigCache.getString("login_history");
        if(!TextUtils.isEmpty(history) && !TextUtils.isEmpty(str)) {
            String[] split = history.split(";");

            for(int i = split.length - 1; i >= 0; i--) {
                String account = split[i];
                // Mirrors the plain-account scan but keeps only entries containing "@".
                if(account.startsWith(str) && !account.equals(str) && account.contains("@")) {
                    list.add(account);
                }
            }
        }

        return list;
    }

    public static String getPayPasswordHint(int i) {
        if(i == 0) {
            return "设置支付密码需要再次登录以验证身份";
        } else if(i == 1) {
            return "您尚未设置支付密码，需要再次登录以验证身份";
        } else {
            // Codes 0, 1 and 2 each have a hint; any other value yields an empty string.
            return i == 2 ? "重设密码前，请确认您的身份" : "";
        }
    }
}
