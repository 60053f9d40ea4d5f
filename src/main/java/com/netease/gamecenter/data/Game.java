/*
 * Models one game for the client: server metadata, its install packs in mPacks, and the per-game
 * APK, data package and download state held in mDataStatus. Sizes, version text and the
 * fingerprints used for update checks all come from m_defaultPack, while setDownloadPack picks the
 * pack to download and refuses one the device SDK cannot run. The ignore-update choice is kept as
 * JSON in the runtime column of the game table through GameDataManager's writable database, and
 * initGameState reads it back before recomputing the APK status. unpackData passes dataLocalUri to
 * ApkManager with this object as listener, and the two callbacks update mDataStatus and, on
 * success, may install the game and write data_status.
 */
package com.netease.gamecenter.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.netease.ypw.android.business.trace.TraceZone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppItem;
import unnamed.GameDataManager;
import unnamed.DownloadManager;
import unnamed.ApkManager;
import unnamed.FileUtils;
import unnamed.LogManager;

/**
 * ApkManager reports data unpack progress and the final result back through OnDataUnpackPercent
 * and OnDataUnpackResult below.
 */
public class Game implements ApkManager.DataUnpackListener, Serializable {

    private static final long serialVersionUID = 1L;

    public static final int    DOWNLOAD_TYPE_FORBIDDEN       =  -1;    //禁止下载
    public static final int    DOWNLOAD_TYPE_INAPP           =   0;    //内部下载
    public static final int    DOWNLOAD_TYPE_THIRDPARTY      =   1;    //第三方下载

    // 分包的情况下，data的状态
    public static final int		DATAPACKAGE_NULL     = 0;		// 该分包的状态初始
    public static final int		DATAPACKAGE_DOWNLOADING   = 1;		// 该分包的状态下载中
    public static final int		DATAPACKAGE_UNPACKING    = 2;		// 该分包的状态解包中
    public static final int		DATAPACKAGE_UNPACKED = 3;		// 该分包的状态解包完成
    public static final int		DATAPACKAGE_ERROR = 4;		// 该分包的状态解包发生错误
    
    
    // 新游公测状态
    public static final int BETA_STATUS_NOT_TEST = 0;       //0 不是新游公测
    public static final int BETA_STATUS_TESTING = 1;	//正在测试中
    public static final int BETA_STATUS_COMING_SOON = 2;	//测试结束即将上市中
    public static final int BETA_STATUS_FINISHED = 3;	//上市

    public User recommendUser = null;//安利人

    /**
     * Stays -1 until assigned; it is the row key in every SQL statement here and the input to
     * FileUtils.buildTempName and ApkManager.unpackData.
     */
    public int id = -1;
    /**
     * setName ignores null and this starts as "", so getName never returns null.
     */
    private String mName = "";
    public String hotlist_brief;
    public long hotlist_publist_time;
    public String       hotlist_feature;
    public int          comment_count;
    public boolean		isShowRating = true;	// 是否显示评级且评级有效
    public String		category = "";	// 类型
	
    public String		mBetaDescription;	// 公测描述
    public int			mBetaStatus = BETA_STATUS_NOT_TEST;	// 公测状态
    public String		mBetaTypeString = null;	// 公测方案
    public int			mQuota = -1;	// 公测名额
	
    public boolean		mIsIOS = false;	// 是否是iOS游戏
	
    /* download*/
    public int downloadType;//下载类型，对应上面的DOWNLOAD_TYPE常数
    public int downloadTimes = 0;
    public long[] download_ids;
    public String download_url;
    public long publish_time;//数据结构定义预留字段
    public long updateTime;//数据结构定义预留字段
    public float       downloadSpeed			= 0.0f;	// 下载速度
    public String      apkLocalUri				= "";	// 已下拉下来的本地APK文件
    public String      dataLocalUri				= "";	// 已下载在本地的DATA文件

    public String      advice;//数据结构定义预留字段  游戏推荐语
    public String      shareUrl;//数据结构定义预留字段
    public String      topic_brief;//数据结构定义预留字段
    public String      editorComment;

    public float score = 0.0f;
    public String		awards;//数据结构定义预留字段
    public String		updateInfo;//数据结构定义预留字段
    public String		detail;
    public int reservationCount = 0;
    
    public boolean isVertical = false;
    
    /**
     * Packed ARGB ints; the leading 0xff makes both default grays fully opaque.
     */
    public int startColor = 0xff666666;
    public int endColor = 0xff999999;
    
    public String      mShortReview			= "";
    public int		   hot_id = -1;
    public String	   hotlist_tagimg	= "";
    public String mHotImage;
    public String mImageIcon;
    public String mImageCover;//cateogry优化
    public String      	BgImgUrl;
    public String		bigPoster;//数据结构定义预留字段
    /**
     * Null until setTags is called; GetTags hands back this same list object.
     */
    private ArrayList<String> mTags;
    public String developer;

    public String mShareContent = null;

    public User			editor = null;

    public boolean isPublished = true;

    public int pauseReason;

    // 综合评分
    public float ratingAvarage = 0.0f;

    // 专家评分
    public float expertRatingAvarage = 0.0f;

    //每天应用评分的统计数据
    public Map<Integer, Integer> ratingMap;

    /**
     * A TreeMap, so entries iterate in ascending key order; it may be null, and getPackNum and
     * isInstalledVersionMismatch treat null as no packs.
     */
    public TreeMap<Integer, GamePack> mPacks;		// 安装包
    public GamePack m_defaultPack;			// 后台返回的默认包
    /**
     * OnDataUnpackResult reads downloadflag from this pack on its install path.
     */
    public GamePack m_downloadPack;		// 后台返回的默认包或选定的下载包

    public ArrayList<GameVideo> mVideos;

    //付费
    public boolean isPaidGame = false;
    public boolean isAuthorizedGame = false;
    public GamePayExtendInfo payExtendInfo;

    private String mDownloadUuid = "";

    /**
     * setUpdateAt compares a new timestamp with this one to decide isNeedUpdate.
     */
    private long        	 updateAt = 0;
    private boolean			isNeedUpdate = true;

    public boolean isHot=false;
    public boolean isNew=false;
    public boolean is2x = false;
    public boolean is3x = false;

    // 设置忽略更新的时的点击状态，1为忽略更新，2为取消忽略更新
    private int       mIgnoreUpdate = 0;

    /**
     * 每个游戏的三个分项数据的状态
     * 1. 游戏APK的状态
     * 2. 游戏数据包的状态
     * 3. 下载包的状态
     */
    public DataControl.DataStatus mDataStatus = new DataControl.DataStatus();	    // 该游戏所有包的状态信息

    /**
     * True only when the download status equals 7, the same value OnDataUnpackResult requires
     * before it installs.
     */
    public boolean isDownloadVerified(){
        return 	mDataStatus.getDownloadStatus() == 7;
    }

    // 游戏截屏
    public ArrayList<ImageFile> mScreens = new ArrayList<ImageFile>();
    public MagicInfo magicInfo;
    public ArrayList<ImageFile> mHotImageList = new ArrayList<ImageFile>();
    public ArrayList<ImageFile> mHotImageDetailList = new ArrayList<ImageFile>();

    /**
     * Asks GameDataManager by id and does not read the isPaidGame field.
     */
    public boolean isPaid() {
        return GameDataManager.getInstance().isPaidGame(id);
    }


    /**
     * Null is accepted and clears the pack. A pack that needs a newer SDK is refused and the
     * previous pack is kept, e.g. min_sdk 21 on API 19 returns false.
     */
    public boolean setDownloadPack(GamePack pack) {
        if (pack != null && !pack.isSupportSdkVersion()) {
            return false;
        }
        m_downloadPack = pack;
        return true;
    }

    /**
     * The constant-first equals makes a null category count as not "tool".
     */
    public boolean canDetail() {
        return isPublished && !mIsIOS && !"tool".equals(category);
    }

    /**
     * Exact negation of isBetaGame: only a "beta" category cannot be collected.
     */
    public boolean canBeCollected() {
        return !"beta".equals(category);
    }

    public boolean isBetaGame() {
        return "beta".equals(category);
    }

    public boolean isReservationGame(){
        return "reservation".equals(category);
    };

    /**
     * The name is built from id, so id must be set first.
     */
    public void createDownloadUuid() {
        mDownloadUuid = FileUtils.buildTempName(id);
    }

    public String getDownloadUuid() {
        return mDownloadUuid;
    }

    public void setDownloadUuid(String str) {
        mDownloadUuid = str;
    }

    public int getPackNum() {
        return mPacks == null ? 0 : mPacks.size();
    }

    // 获取默认包的大小
    public long getDefaultPackageSize() {
        return m_defaultPack == null ? 0 : m_defaultPack.getTotalSize();
    }

    // 获取默认包需要下载的大小
    public long getUpdatePackageSize() {
        // Zero when there is no default pack or the APK status is 4; otherwise the APK size plus
        // any extra data still to fetch.
        if (m_defaultPack == null || mDataStatus.getAPKStatus() == 4) {
            return 0;
        }

        long update_apk_size = m_defaultPack.mApkSize;

        // In expansion mode the data size is never counted, only the expansion files ApkManager
        // says are still needed. Example: APK 50, main 200 needed, patch 10 not needed gives 250.
        // Otherwise a missing mDataSize counts as 0.
        if (m_defaultPack.isExpansionMode()) {
            String local_expansion_path = ApkManager.getExpansionDir(m_defaultPack.mPackageName);
            if (ApkManager.isExpansionNeeded(m_defaultPack.expansion_main, local_expansion_path))
                update_apk_size += m_defaultPack.expansion_main.size;
            if (ApkManager.isExpansionNeeded(m_defaultPack.expansion_patch, local_expansion_path) && m_defaultPack.expansion_patch.size != null)
                update_apk_size += m_defaultPack.expansion_patch.size;
        } else
            update_apk_size += (m_defaultPack.mDataSize != null ? m_defaultPack.mDataSize : 0);

        return update_apk_size;
    }

    /* Public Interface */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        if (name != null) {
            this.mName = name;
        }
    }

    /**
     * Null when there is no default pack, unlike the two fingerprint getters below, which require
     * m_defaultPack to be non-null.
     */
    public String GetDefaultPackageName() {
        return m_defaultPack == null ? null : m_defaultPack.mPackageName;
    }

    public String GetDefaultPackageFingerprint() {
        return m_defaultPack.mFingerprint;
    }

    public String GetDefaultPackageOriFingerprint() {
        return m_defaultPack.mOriFingerprint;
    }

    public int GetDefaultPackageVersionCode() {
        return m_defaultPack == null ? 0 : m_defaultPack.mVersionCode;
    }

    // 获取默认包的版本号
    public String GetDefaultPackageVersion() {
        // Shows the placeholder "无" when no default pack is known.
        return m_defaultPack == null ? "无" : m_defaultPack.mVersionName;
    }

    /**
     * Uses the description of the installed app under the default package name; stays "无" when the
     * app is absent or its item is not initialized.
     */
    public String getCurrentPackageVersion() {
        String current_package_version = "无";
        if (m_defaultPack != null) {
            AppItem app_item = ApkManager.getInstance().getInstalledApp(m_defaultPack.mPackageName);
            if (app_item != null && app_item.initialized) {
                current_package_version = app_item.getDescription();
            }
        }
        return current_package_version;
    }

    /**
     * A reservation game always gets the reservation title, whatever its rating. Otherwise a
     * usable rating is printed to one decimal: 7.84 with 1200 downloads gives "（7.8分 1200人下载）".
     */
    public String getShareTitle() {
        if (isReservationGame()) {
            return String.format(Locale.CHINA,
                    "%s（预约进行中）-游品位，发现你的游戏品位。",
                    getName());
        }
        // NaN, infinity, negatives and anything below 0.001, including 0, fall back to the
        // no-rating title.
        if (Float.isNaN(ratingAvarage) || Float.isInfinite(ratingAvarage) || ratingAvarage < 0 || (ratingAvarage - 0.f) < 0.001f) {
            return String.format(Locale.CHINA,
                    "%s（暂无评分 %d人下载）-游品位，发现你的游戏品位。",
                    getName(), downloadTimes);

        } else {
            return String.format(Locale.CHINA,
                    "%s（%.1f分 %d人下载）-游品位，发现你的游戏品位。",
                    getName(), ratingAvarage, downloadTimes);
        }
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    /**
     * Flags an update only for a strictly later time, but always stores the new value. Example:
     * stored 100, at 150 gives true; at 100 again gives false; at 80 gives false and moves the
     * stored time back to 80.
     */
    public void setUpdateAt(long at) {
        isNeedUpdate = at > this.updateAt ? true : false;
        this.updateAt = at;
    }

    public String GetIconURI() {
        return mImageIcon;
    }

    public void SetIconURI(String icon) {
        if (icon != null) {
            mImageIcon = icon;
        }
    }

    public String GetCategoryURI() {
        return mImageCover;
    }

    public int getDownloadCount() {
        return downloadTimes;
    }

    public ArrayList<String> GetTags() {
        return mTags;
    }

    public void setTags(ArrayList<String> tags) {
        mTags = tags;
    }



    /* Internal: Read/Write/Sync data */
    public void initGameState() {
        // Loading comes first so the stored ignore-update choice is in place before the APK status
        // is recomputed.
        loadFromDatabase();
        updateApkStatus();
    }

    public void updateApkStatus() {
        int apkstatus = ApkManager.getInstance().getApkStatus(this);
        mDataStatus.setAPKStatus(apkstatus, true);
    }

    /**
     * The meaning of the stored value flips. Normally 1 means ignore, but when the installed build
     * is a different pack of this game only 2 counts. The initial 0 gives false in both cases.
     */
    public boolean isIgnoreUpdate() {
        if (isInstalledVersionMismatch()) {
            return mIgnoreUpdate == 2;
        } else {
            return mIgnoreUpdate == 1;
        }
    }
    /**
     * 已安装的包属于本游戏的其他安装包，而不是默认包
     */
    private boolean isInstalledVersionMismatch() {
        // True only when all of these hold: a default pack exists, the installed app is
        // initialized and has a non-null key, that key equals the fingerprint of some pack in
        // mPacks, and it matches neither the default pack's fingerprint nor its origin
        // fingerprint.
        if(m_defaultPack==null)return false;
        AppItem item = ApkManager.getInstance().getInstalledApp(m_defaultPack.mPackageName);
        if (item == null || !item.initialized) {
            return false;
        }
        if(mPacks == null || mPacks.size()<=0){
            return false;
        }
        if(item.getKey()==null){
            return false;
        }

        boolean hasPack = false;
        for (Map.Entry<Integer, GamePack> entry : mPacks.entrySet()) {
            GamePack pack = entry.getValue();
            if (item.getKey().equals(pack.mFingerprint))
                hasPack = true;
        }

        if(hasPack == false){
            return false;
        }
        return  !item.getKey().equals(this.GetDefaultPackageFingerprint())
                &&!item.getKey().equals(this.GetDefaultPackageOriFingerprint());

    }

    public void ignoreUpdate(boolean bIgnore) {
        // true maps to 1 and false to 2. An unchanged value returns early, so the status refresh,
        // save and notify run only on a real change, in that order.
        int i = bIgnore == true ? 1 : 2;
        if (mIgnoreUpdate != i) {
            mIgnoreUpdate = i;
            updateApkStatus();
            saveToDatabase();
            GameDataManager.getInstance().onApkStatusChanged(this);
        }
    }

    // 开始外层的数据下载
    public void startDataPackageDownload() {
        // Resets the in-memory data status and sets the unpack percent to -1, then writes
        // DATAPACKAGE_NULL to this game's data_status column with bound arguments.
        mDataStatus.setDataPackageStatus(DATAPACKAGE_NULL, false);
        mDataStatus.setDataUnpackPercent(-1, true);
        String sql = "UPDATE game SET data_status = ? WHERE id = ?";
        String[] bindArgs = new String[]{String.valueOf(DATAPACKAGE_NULL), String.valueOf(id)};
        GameDataManager.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
    }

    @Override
    public void OnDataUnpackPercent(int id, int percent) {
        // The id argument is ignored; progress always applies to this game.
        mDataStatus.setDataUnpackPercent(percent, true);
    }

    @Override
    public void OnDataUnpackResult(int id, int result, String error_msg) {
        // Only result 0 counts as success. Any other code sets DATAPACKAGE_ERROR in memory and
        // does not write data_status.
        switch (result) {
            case 0://数据包解压成功
                mDataStatus.setDataUnpackPercent(100, false);
                mDataStatus.setDataPackageStatus(DATAPACKAGE_UNPACKED, true);
                // Installs only when the download status is 7, the APK status is not 4 and the
                // download pack lacks FLAG_NO_AUTO_INSTALL. The game is saved through
                // DownloadManager before install is called.
                if (mDataStatus.getDownloadStatus() == 7)
                    if (mDataStatus.getAPKStatus() != 4 &&
                            mDataStatus.getDataPackageStatus() == DATAPACKAGE_UNPACKED &&
                            (m_downloadPack.downloadflag & GamePack.FLAG_NO_AUTO_INSTALL) == 0) { // 如果安装包和数据包都下载好了，而且没有设置不自动安装，则安装该游戏
                        m_downloadPack.downloadflag &= (~GamePack.FLAG_NO_AUTO_INSTALL); // 同时取消不自动安装的标记
                        DownloadManager.getInstance().saveGame(this);
                        ApkManager.getInstance().install(this, null);
                    }
                String sql = "UPDATE game SET data_status = ? WHERE id = ?";
                // Records the current status, which is DATAPACKAGE_UNPACKED at this point.
                String[] bindArgs = new String[]{String.valueOf(mDataStatus.getDataPackageStatus()), String.valueOf(id)};
                GameDataManager
                        .getInstance()
                        .getWritableDatabase()
                        .execSQL(sql, bindArgs);
                break;
            default://解包失败
                mDataStatus.setDataPackageStatus(DATAPACKAGE_ERROR, true);
                break;
        }
    }

    public void unpackData() {
        // UNPACKING is set before the call, so a later result callback replaces it with UNPACKED
        // or ERROR.
        mDataStatus.setDataPackageStatus(DATAPACKAGE_UNPACKING, true);
        ApkManager.getInstance().unpackData(id, dataLocalUri, this);
    }

    public void resetDownloadState() {
        // Returns the download ids to -1, zeroes speed, bytes, percent and status, and clears both
        // local paths. Nothing is written to the database here.
        if (m_downloadPack != null)
            m_downloadPack.resetDownloadId();
        downloadSpeed = 0;
        mDataStatus.setDownloadBytesSoFar(0, false);
        mDataStatus.setDownloadPercent(0, false);
        mDataStatus.setDownloadStatus(0, true);
        apkLocalUri = "";
        dataLocalUri = "";
    }

    /**
     * The runtime JSON carries only the ignore-update value, e.g. {"ignoreUpdate":1}.
     */
    private String buildRuntimeJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("ignoreUpdate", mIgnoreUpdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    private void loadRuntimeJson(String str) {
        try {
            JSONObject jo = new JSONObject(str);
            // A missing or null key leaves mIgnoreUpdate as it was; malformed text is printed and
            // also leaves it unchanged.
            if (!jo.isNull("ignoreUpdate")) mIgnoreUpdate = jo.getInt("ignoreUpdate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only id and runtime go into the values, so other columns of the row are left alone.
     */
    static private void putRuntimeValues(Game g, ContentValues values) {
        values.put("id", g.id);
        values.put("runtime", g.buildRuntimeJson());
    }

    private void saveToDatabase() {
        SQLiteDatabase db = GameDataManager.getInstance().getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            Game.putRuntimeValues(this, values);
            String whereClause = "id = ?";
            String[] whereArgs = { String.valueOf(id) };
            // The insert adds a row unless it conflicts, and is then ignored. The update then
            // writes runtime to every row with this id, so an existing row is refreshed too.
            db.insertWithOnConflict("game", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.update("game", values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFromDatabase() {
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("game");
            String[] projections = { "runtime" };
            String selection = "id=?";
            String[] arg = { Integer.toString(id) };
            // Reads runtime from the first matching row only. Any error is logged and the fields
            // keep their values, and the finally block closes the cursor on every path.
            cursor = builder.query(GameDataManager.getInstance().getWritableDatabase(), projections, selection,
                    arg, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    String str = cursor.getString(cursor.getColumnIndex("runtime"));
                    loadRuntimeJson(str);
                }
            }
        } catch (Throwable e) {
            LogManager.logInfo("db error:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates zone.gamelist on first use, then appends one entry with this id and the tag.
     * Duplicates are not checked, so repeated calls add repeated entries.
     */
    public void addToTraceZone(TraceZone zone,final int tag){
        if(zone.gamelist==null){
            zone.gamelist = new ArrayList<TraceZone.TraceGameInfo>();
        }
        TraceZone.TraceGameInfo gameInfo = new TraceZone.TraceGameInfo();
        gameInfo.id=id;
        gameInfo.tag = tag;
        zone.gamelist.add(gameInfo);
    }
}
