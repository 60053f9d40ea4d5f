// Stand-in for the NetEase IM SDK: a read receipt (none arrive in-process).
package com.netease.nimlib.sdk.msg.model;

public class MessageReceipt {
}
