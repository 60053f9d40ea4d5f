/*
 * Describes one installable package of a game as read from JSON, plus local download state:
 * download ids and the downloadflag bit mask. The FLAG_ constants are OR-ed into downloadflag.
 * getDownloadSize counts only the selected parts, and getTotalSize counts the whole package. A
 * package uses expansion mode when its main expansion exists; then the expansion files take the
 * place of the data package in sizes and URIs. setUrls overwrites the download addresses from a
 * paid-URL response, and the expansion URI getters build file URIs under ApkManager's expansion
 * directory.
 */
package com.netease.gamecenter.data;

import android.net.Uri;
import android.os.Build;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.PaidUrlResponse;
import unnamed.ApkManager;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GamePack implements Serializable{

	private static final long	serialVersionUID				= 1L;
	//mask
	public static final int	FLAG_DOWNLOAD_NULL= 0x0;
	public static final int	FLAG_DOWNLOAD_APK	= 0x1;	// 下载安装包
	public static final int	FLAG_DOWNLOAD_DATA	= 0x2;	// 下载data包
	public static final int FLAG_DOWNLOAD_EXPANSION_MAIN = 0x4;	// 下载主扩展包
	public static final int FLAG_DOWNLOAD_EXPANSION_PATCH = 0x8;	// 下载补丁包
	public static final int	FLAG_NO_NOTICE		= 0x80;	// 下载成功后，不弹出安装提示
	public static final int	FLAG_NO_AUTO_INSTALL	= 0x100;	// 下载成功后，不自动安装
	public static final int FLAG_ISWIFIONLY= 0x200;	        //下载时已为wifi网络
	public static final int	FLAG_APK_CDN	= 0x400;	// 使用apk备用地址下载
	public static final int	FLAG_DATA_CDN	= 0x800;	// 使用data备用地址下载
	public static final int FLAG_EXPANSION_MAIN_CDN = 0x1000;	// 使用主扩展包备用地址下载
	public static final int FLAG_EXPANSION_PATCH_CDN = 0x2000;	// 使用补丁包备用地址下载
	public static final int FLAG_COPY_EXPANSION_MAIN = 0x4000;	// 拷贝主扩展包
	/**
	 * Copy plus download of the main expansion: 0x4000 | 0x4 = 0x4004.
	 */
	public static final int FLAG_REPLACE_EXPANSION_MAIN = FLAG_COPY_EXPANSION_MAIN|FLAG_DOWNLOAD_EXPANSION_MAIN;
    public static final int FLAG_COPY_EXPANSION_PATCH = 0x8000; // 拷贝补丁包
    /**
     * Copy plus download of the patch: 0x8000 | 0x8 = 0x8008.
     */
    public static final int FLAG_REPLACE_EXPANSION_PATCH = FLAG_COPY_EXPANSION_PATCH|FLAG_DOWNLOAD_EXPANSION_PATCH;

	@JsonProperty("id")
	public Integer mId;

	@JsonProperty("gid")
	public Integer mGid;

	@JsonProperty("ptype")
	public String mDisplayName;

	@JsonProperty("package_name")
	public String mPackageName;

	@JsonProperty("version_name")
	public String mVersionName;

	@JsonProperty("has_ad")
	public Boolean mIsHasAd = false;

	@JsonProperty("download_url")
	public String mApkDownloadUrl;

	@JsonProperty("data_url")
	public String mDataDownloadUrl;

	@JsonProperty("data_size")
	public Long mDataSize;

	@JsonProperty("expansion_main")
	public Expansion expansion_main;

	@JsonProperty("expansion_patch")
	public Expansion expansion_patch;

	@JsonProperty("fingerprint")
	public String mFingerprint = "";

	@JsonProperty("min_sdk")
	public Integer mMinSdkVersion = 0;

	@JsonProperty("need_vpn")
	public Boolean mIsNeedVPN = false;

	@JsonProperty("opengl_version")
	public Integer mOpenglVersion = -1;

	@JsonProperty("origin_fingerprint")
	public String mOriFingerprint = "";

	/**
	 * Defaults to 0xffff (65535) when the JSON has no priority.
	 */
	@JsonProperty("priority")
	public Integer mPriority = 0xffff;

	@JsonProperty("size")
	public Integer mApkSize = 0;

	@JsonProperty("tags")
	public List<String> mTags = new ArrayList<String>();

	@JsonProperty("version")
	public Integer mVersionCode = -1;

	@JsonProperty("warn_msg")
	public String mWarningMsg = "";
	@JsonProperty("updated_at")
	public Long updatedAt; // 据该值来判断游戏是否需要重新更新数据
	@JsonProperty("lang")
	public String mLanguage;    // 安装包的语言

	@JsonProperty("cdn_apk_url")
	public String mApkDownloadUrlCdn;	// apk备用下载地址

	@JsonProperty("cdn_data_url")
	public String mDataDownloadUrlCdn;	// data备用下载地址


	/**
	 * -1 means no download id is assigned; resetDownloadId returns these and both expansion ids to
	 * -1.
	 */
	public long apkDownloadId = -1;
	public long dataDownloadId = -1;

	public int downloadflag = 0;

	/**
	 * Sums only the parts selected in downloadflag. Example: APK|EXPANSION_MAIN with APK 30 and
	 * main 500 gives 530. A missing mDataSize or expansion size counts as 0.
	 */
	public long getDownloadSize() {
		long size = 0;
		if ((downloadflag & FLAG_DOWNLOAD_APK) != 0)
			size += mApkSize;
		if ((downloadflag & FLAG_DOWNLOAD_DATA) != 0)
			size += (mDataSize != null ? mDataSize : 0);
		if ((downloadflag & FLAG_DOWNLOAD_EXPANSION_MAIN) != 0 && expansion_main != null && expansion_main.size != null)
			size += expansion_main.size;
		if ((downloadflag & FLAG_DOWNLOAD_EXPANSION_PATCH) != 0 && expansion_patch != null && expansion_patch.size != null)
			size += expansion_patch.size;
		return size;
	}

	/**
	 * Expansion mode adds APK, main and patch sizes and ignores mDataSize. Otherwise it adds APK
	 * and data, e.g. APK 40 and data 300 give 340, with a missing data size counted as 0.
	 */
	public long getTotalSize(){
		long size = 0;
		if(isExpansionMode()){
			size = mApkSize;
			size += (expansion_main != null) ? expansion_main.size : 0;
			size += (expansion_patch != null && expansion_patch.size != null) ? expansion_patch.size : 0;
		}else
			size = mApkSize + (mDataSize != null ? mDataSize : 0);
		return size;
	}

	/**
	 * True only when a main expansion is present and its isExist() reports true; a patch alone
	 * does not count.
	 */
	public boolean isExpansionMode() {
		if (expansion_main != null && expansion_main.isExist())
			return true;
		return false;
	}

	public boolean isSupportSdkVersion(){
		// The default min_sdk of 0 accepts every device; min_sdk 21 on API 19 gives false.
		return Build.VERSION.SDK_INT >= mMinSdkVersion;
	}

	public void resetDownloadId(){
		apkDownloadId = -1;
		dataDownloadId = -1;
		if (expansion_main != null)
			expansion_main.downloadId = -1;
		if (expansion_patch != null)
			expansion_patch.downloadId = -1;
	}

	/**
	 * The APK and data URLs are always replaced; an expansion URL is set only when that expansion
	 * object exists.
	 */
	public void setUrls(PaidUrlResponse response) {
		mApkDownloadUrl = response.paidUrl.apkUrl;
		mDataDownloadUrl = response.paidUrl.dataUrl;

		if (expansion_main != null)
			expansion_main.url = response.paidUrl.obbMainUrl;
		if (expansion_patch != null)
			expansion_patch.url = response.paidUrl.obbPatchUrl;
	}

	/**
	 * Null when there is no main expansion. Otherwise it returns a file URI for the expansion
	 * directory plus "/" plus the expansion's name, whether or not that file exists yet.
	 */
	public  String getExpansionMainUri(){
		String uri = null;
		if(expansion_main == null){
			return null;
		}
		ApkManager.getInstance();
		String local_apk_expansion_path = ApkManager.getExpansionDir(mPackageName) + "/" + expansion_main.name;
		File main_file = new File(local_apk_expansion_path);
		if(main_file != null){
			uri = Uri.fromFile(main_file).toString();
		}
		return uri;
	}

	/**
	 * Same as getExpansionMainUri, but for the patch expansion.
	 */
	public  String getExpansionPatchUri(){
		String uri = null;
		if(expansion_patch == null){
			return null;
		}
		ApkManager.getInstance();
		String local_apk_expansion_path = ApkManager.getExpansionDir(mPackageName) + "/" + expansion_patch.name;
		File patch_file = new File(local_apk_expansion_path);
		if(patch_file != null){
			uri = Uri.fromFile(patch_file).toString();
		}
		return uri;
	}
}
