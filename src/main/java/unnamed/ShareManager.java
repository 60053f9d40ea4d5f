/*
 * Runs peer-to-peer app sharing over a Wi-Fi hotspot: one device hosts an access point and an HTTP
 * server, and others scan for it, join it, register with it, then poll it for users and their
 * shared apps. A host calls startAp, and WifiApStateReceiver starts the server once the AP reports
 * enabled; a guest calls startScan and connect, and WifiStateReceiver starts a local server on a
 * free port and registers with the host. After a successful register, a one-second timer posts to
 * handler, which polls user info; onSuccess merges each reply into sharedUsers and refetches app
 * lists whose shareAppVersion changed. Server events arriving through onEvent keep sharedUsers and
 * pendingApps in step, and listeners are told of each change. stop tears everything down and is
 * reached by explicit calls, by the last listener leaving, by Wi-Fi or AP shutdown, or after more
 * than ten consecutive failed polls.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.appshare.NanoHTTPD;
import com.netease.gamecenter.data.DataControl;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ShareManager implements ShareApiClient.ShareCallback, ShareHttpServer.ShareEventListener {
	/**
	 * Callbacks for UI observers; every method defaults to a no-op, so implementers override only
	 * what they need. The code is mostly 0 for success and -1 for failure, though onConnected and
	 * onUsersChanged also receive a userId from onError.
	 */
	public interface TransferListener{
		default void onApStarted(int code,Object userData) {}
		default void onScanResult(int code,Object userData) {}
		default void onConnected(int code,Object userData) {}
		default void onDisconnected(int code,Object userData) {}
		default void onPendingAppsChanged(int code,Object userData) {}
		default void onUsersChanged(int code,Object userData) {}
	}
	/**
	 * A participant in the share session; the local user is currentUser and remote ones live in
	 * sharedUsers.
	 */
	public static class ShareUser {
		public int userId = -1;
		public String deviceName = null;
		public String userName = null;
		public String serverUrl = null;
		public List<DownloadInfo> apps = null;
		public boolean isHost = false;
		public int status = 0;
		public int shareAppVersion = -1;
		/**
		 * Not touched anywhere in this class.
		 */
		public int missedHeartbeats = 0;

		/**
		 * Only the version, id, name and server URL go over the wire; apps, deviceName, isHost and
		 * status stay local. Returns null if any put throws.
		 */
		public JSONObject toJson(){
			JSONObject object = new JSONObject();
			try{
				object.put("shareAppVersion",shareAppVersion);
				object.put("userID", userId);
				object.put("UserName", userName);
				object.put("serverURL", serverUrl);
			}catch (Exception e){
				return null;
			}
			return object;
		}
		/**
		 * Returns null unless all four keys are present with the right types, so callers must
		 * null-check; key case must match toJson exactly, e.g. "userID" and not "userId".
		 */
		public static ShareUser fromJson(JSONObject jsonObject){
			ShareUser ws = new ShareUser();
			try {
				ws.userId = jsonObject.getInt("userID");
				ws.userName = jsonObject.getString("UserName");
				ws.serverUrl = jsonObject.getString("serverURL");
				ws.shareAppVersion = jsonObject.getInt("shareAppVersion");
			}catch (Exception e){
				ws = null;
			}
			return ws;
		}
	}
	/**
	 * One shareable or transferring app: the same type describes local shared apps, apps listed by
	 * peers, pending outgoing transfers and saved download records.
	 */
	public static class DownloadInfo{
		public String packageName;//应用包名
		public String name;//应用名称
		public Drawable icon;//应用图标
		public String iconPath;//图标路径
		public String apkPath;//apk路径
		public String localUri;//本地文件路径
		public int appId = -1;
		public long size;
		public boolean shared = false;

		public String fromUserName;
		public int fromUserId;
		public String senderName;
		public int senderId;
		public long[] downloadIds = new long[] {};
		/**
		 * Held weakly so a pending entry does not keep the HTTP session alive after the server
		 * drops it.
		 */
		public WeakReference<NanoHTTPD.ClientHandler> sessionRef;
		public FileNode expansion;
		public ArrayList<Long> downloadIdList;

		public DataControl.DataStatus status = new DataControl.DataStatus();

		/**
		 * localUri takes the first reported local file, or the empty string when there is no
		 * status or no file yet.
		 */
		public void updateStatus(DownloadManager.DownloadTaskInfo downloadStatus){
			status.updateDownloadStatus(downloadStatus);
			if(downloadStatus != null && downloadStatus.localUris != null && downloadStatus.localUris.size() > 0) {
				localUri = downloadStatus.localUris.get(0);
			}else{
				localUri = "";
			}
		}

		/**
		 * Errors are swallowed, so a partly filled object can be returned; expansion is written
		 * only when present.
		 */
		public JSONObject toJson(){
			JSONObject jsonObject = new JSONObject();
			try{
				jsonObject.put("packagename",packageName);
				jsonObject.put("name",name);
				jsonObject.put("iconpath",iconPath);
				jsonObject.put("apkpath",apkPath);
				jsonObject.put("size", size);

				if(expansion != null) {
					jsonObject.put("appExpansion", expansion.toJson());
				}
			}catch (Exception e){
			}
			return jsonObject;
		}
		/**
		 * The five base keys are required and any missing one yields null; appExpansion is
		 * optional.
		 */
		public static DownloadInfo fromJson(JSONObject jsonObject){
			DownloadInfo appInfo = new DownloadInfo();
			try{
				appInfo.packageName = jsonObject.getString("packagename");
				appInfo.name = jsonObject.getString("name");
				appInfo.iconPath = jsonObject.getString("iconpath");
				appInfo.apkPath = jsonObject.getString("apkpath");
				appInfo.size = jsonObject.getLong("size");

				if(jsonObject.has("appExpansion")){
					appInfo.expansion = FileNode.fromJson(jsonObject.getJSONObject("appExpansion"));
				}
			}catch (Exception e){
				appInfo = null;
			}
			return appInfo;
		}
		/**
		 * CONFLICT_REPLACE means saving a row that clashes with an existing one replaces it
		 * instead of failing. appid is left out while it is -1 so the stored value falls back to
		 * the column's own default. The transaction is committed only if setTransactionSuccessful
		 * is reached; any exception is printed and rolled back in finally.
		 */
		public void saveToDb(){
			SQLiteDatabase db = AppContext2.getInstance().getWritableDatabase();
			try {
				db.beginTransaction();
				ContentValues cv = new ContentValues();

				if(appId != -1){
					cv.put("appid", appId);
				}
				cv.put("packagename", packageName);
				cv.put("icon", iconPath);
				cv.put("fromUserId", fromUserId);
				cv.put("fromUserName", fromUserName);
				cv.put("localuri", localUri);
				cv.put("size", size);
				cv.put("name", name);

				db.insertWithOnConflict("download_app", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

				db.setTransactionSuccessful();
			}catch (Exception e){
				e.printStackTrace();
			}finally {
				db.endTransaction();
			}
		}
	}
	public ShareUser currentUser;
	/**
	 * Shared apps of the local user, keyed by package name; the same map is handed to every
	 * ShareHttpServer built here, so the server sees additions and removals.
	 */
	public Map<String,DownloadInfo> downloadApps;
	public String ssid;//热点的ssid
	private Context context;
	/**
	 * Consecutive failed get_user_info polls; reset by any successful poll, by stop and by
	 * resetUser.
	 */
	private int failCount = 0;
	private WifiHelper wifiHelper;
	private List<TransferListener> listeners;
	private ShareApiClient registerClient;
	private ShareApiClient userClient;
	private ShareHttpServer server;
	private BroadcastReceiver wifiApReceiver;
	private BroadcastReceiver wifiStateReceiver;
	private BroadcastReceiver scanReceiver;
	private Timer heartbeatTimer;
	public List<ShareUser> sharedUsers;//不包含本地用户
	public List<DownloadInfo> pendingApps;//需要传输的
	/**
	 * Only ever reset to 0 here.
	 */
	private int pendingCount = 0;
	private static ShareManager instance = null;
	/**
	 * Fires on heartbeatTimer's background thread and only posts message 0, so the actual poll
	 * runs on handler's thread.
	 */
	public class RegisterTimerTask extends TimerTask{

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Messages 0 and 2 are handled on the Looper of the thread that created this instance. Clients
	 * and requestSharedApps are then always driven from that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				userClient.getUserInfo(currentUser);
			}
			if(msg.what == 2){
				ShareUser currentUser = (ShareUser) msg.obj;
				requestSharedApps(currentUser);
			}
		}
	};
	/**
	 * Host side: starts the HTTP server once the hotspot is up and tears down when it goes down.
	 */
	class WifiApStateReceiver extends BroadcastReceiver{
		private boolean apEnabled = false;
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")){
				int tmpState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				// AP state values may arrive offset by 10; subtracting maps them onto the ordinary
				// Wi-Fi state constants, e.g. 13 becomes 3, which is WIFI_STATE_ENABLED. Values
				// below 10 pass through unchanged.
				int state = tmpState >= 10 ? tmpState - 10 : tmpState;
				switch (state){
					case WifiManager.WIFI_STATE_ENABLED:
						try{
							server.start();
							apEnabled = true;

							for(TransferListener listener : listeners){
								listener.onApStarted(0, null);
							}

						}catch (IOException e){
							for(TransferListener listener : listeners){
								listener.onApStarted(-1, null);
							}
						}
						break;
					case WifiManager.WIFI_STATE_DISABLED:
						// apEnabled ensures only a hotspot this receiver saw come up triggers
						// disconnect and stop, not a disabled broadcast received before enabling.
						if(apEnabled){
							for(TransferListener listener : listeners){
								listener.onDisconnected(0, null);
							}

							stop();
						}
						break;
					case WifiManager.WIFI_STATE_UNKNOWN:
						for(TransferListener listener : listeners){
							listener.onApStarted(-1, null);
						}
						break;
				}

			}
			if(intent.getAction().equals("android.net.wifi.STATE_CHANGE")){
				NetworkInfo info = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			}
		}

	}
	/**
	 * Passes on only access points whose SSID carries the prefix startAp puts in front of the
	 * host's user name, so listeners see share hosts only.
	 */
	class ScanResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			List<ScanResult> scanResults = wifiHelper.getScanResults();

			List<ScanResult> resultsList = new ArrayList<>();
			for(int i=0; i< scanResults.size(); i++){
				ScanResult result = scanResults.get(i);
				if(result.SSID.startsWith("YPW###")){
					resultsList.add(result);
				}
			}

			for(TransferListener listener : listeners){
				listener.onScanResult(0, resultsList);
			}
		}		
	}
	/**
	 * Guest side: reacts to joining the host's network and to Wi-Fi being turned off.
	 */
	class WifiStateReceiver extends BroadcastReceiver{
		boolean connected = false;
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.net.wifi.STATE_CHANGE")){
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				WifiInfo wInfo = (WifiInfo)intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
				String ip = IpUtil.intToIp(wifiHelper.getConnectionInfo().getIpAddress());
				// Requires all of: connected, an IP in the 192.168.43 range that the host URL in
				// startAp uses, and the SSID chosen in connect; WifiInfo reports SSIDs wrapped in
				// double quotes, hence the added quotes.
				if(info.getState() == NetworkInfo.State.CONNECTED && wInfo != null && ip.startsWith("192.168.43") && wInfo.getSSID().equals("\""+ssid+"\"")){
					if (server != null) {
						server.stop();
					}
					boolean ipv4 = false;
					for (int i = 0; i < 20; i++) {
						try {
							currentUser.serverUrl = "http://" + ip + ":" + String.valueOf(i + 6001);
							server = new ShareHttpServer(null,downloadApps,currentUser,null,null,false, ShareManager.this, 6001 + i);
							server.start();
							ipv4 = true;
							connected = true;
							// Registration only after the local server is listening; its success
							// is handled in onSuccess under /register/, which starts the
							// heartbeat.
							registerClient.register(currentUser);
							break;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (!ipv4){
						for(TransferListener listener : listeners){
							listener.onConnected(-1, null);
						}
					}			
				}else {
					 // Any other non-connected state is ignored; only an explicit FAILED state
					 // reports a connect failure.
					 if(info.getDetailedState() == NetworkInfo.DetailedState.FAILED){
						Logger3.log("TransferManager","connect fail! state_disconnected");
						for(TransferListener listener : listeners){
							listener.onConnected(-1, null);
						}
					}
				}
			}
			if(intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")){
				switch(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)){
					case WifiManager.WIFI_STATE_ENABLED:
						break;
					case WifiManager.WIFI_STATE_DISABLED:
						// connected is set only after a local server started, so turning Wi-Fi off
						// before that does not call stop.
						if(connected){
							for(TransferListener listener : listeners){
								listener.onDisconnected(0,null);
							}
							stop();
						}
						break;
					case WifiManager.WIFI_STATE_UNKNOWN:
						break;
				}
			}
		}
	}
	/**
	 * Private: instances come from getInstance. registerClient handles register, unregister and
	 * app-list requests, while userClient handles only the heartbeat poll; both report back to
	 * this object.
	 */
	private ShareManager(Context context,int userId,String userName)
	{
		wifiHelper = new WifiHelper(context);
		listeners = new ArrayList<TransferListener>();
		downloadApps = new HashMap<>();
		currentUser = new ShareUser();
		currentUser.userName = userName;
		currentUser.userId = userId;
		currentUser.apps = new ArrayList<>();
		currentUser.shareAppVersion = 0;
		this.context = context;
		registerClient = new ShareApiClient(this);
		userClient = new ShareApiClient(this);
		pendingApps = new ArrayList<>();
	}
	
	public void addListener(TransferListener listener){
		if(listener != null){
			listeners.add(listener);
		}			
	}
	
	/**
	 * Removing the last listener shuts the whole session down through stop.
	 */
	public void removeListener(TransferListener listener){
		listeners.remove(listener);
		if(listeners.isEmpty()){
			stop();			
		}
	}
	
	/**
	 * Resets identity and local lists for a new user and drops all listeners, but does not stop
	 * servers, clients or receivers; call stop first if a session is running.
	 */
	public void resetUser(int userId,String userName){
		wifiHelper.reset();
		currentUser.userName = userName;
		currentUser.userId = userId;
		currentUser.apps.clear();
		currentUser.shareAppVersion = 0;
		downloadApps.clear();
		pendingApps.clear();
		listeners.clear();
		failCount = 0;
	}
	
	public void addShareApp(DownloadInfo downloadInfo){
		// File names come from the package name with dots replaced, e.g. "com.a.b" gives
		// "com_a_b.png" and "com_a_b.apk". The icon, whatever drawable it is, is drawn into a bitmap
		// at its own size and written only once.
		String appIconName = downloadInfo.packageName.replace(".", "_") + ".png";
		String apkName = downloadInfo.packageName.replace(".", "_") + ".apk";
		
		File file = new File(AppConstants.iconDir+appIconName);
		if(!file.exists() && downloadInfo.icon != null){
			Bitmap bitmap = Bitmap.createBitmap(downloadInfo.icon.getIntrinsicWidth(), downloadInfo.icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Rect bounds = downloadInfo.icon.copyBounds();
			downloadInfo.icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			downloadInfo.icon.draw(new Canvas(bitmap));
			downloadInfo.icon.setBounds(bounds);
			FileUtil.saveBitmap(file, bitmap);
		}
		// Call only after serverUrl is set by startAp or a successful connect; otherwise these
		// paths begin with the text null.
		downloadInfo.iconPath = currentUser.serverUrl + "/geticon/" + appIconName;
		downloadInfo.apkPath = currentUser.serverUrl + "/getappapk/" + apkName;
		
		if(downloadInfo != null){
			currentUser.apps.add(downloadInfo);
			downloadApps.put(downloadInfo.packageName, downloadInfo);
			downloadInfo.shared = true;
			downloadInfo.fromUserId = currentUser.userId;
			// Bumping shareAppVersion makes peers polling user info see a change and refetch this
			// user's apps.
			currentUser.shareAppVersion++;
			// The host also bumps the server's own version counter, which guests' polls compare.
			if(currentUser.isHost){
				if(server != null)
					server.incrementVersion();
			}
		}
		
		// Listeners receive the remote user list even though only local data changed, prompting a
		// refresh.
		for(TransferListener listener : listeners){
			listener.onUsersChanged(0, sharedUsers);
		}
	}

	/**
	 * Does nothing when the package is not currently shared. On the host, server must be non-null
	 * here, so call only while a session is running.
	 */
	public void removeShareApp(DownloadInfo info){
		if(downloadApps.containsKey(info.packageName)){
			downloadApps.remove(info.packageName);
			currentUser.apps.remove(info);

			info.shared = false;
			currentUser.shareAppVersion++;
			if(currentUser.isHost){
				server.incrementVersion();
			}

			for(TransferListener listener : listeners){
				listener.onUsersChanged(0, sharedUsers);
			}
		}
	}

	/**
	 * Marks the local user as host at port 6001 and builds the server now, but the server is
	 * started only by WifiApStateReceiver once the AP reports enabled. The receiver is registered
	 * once and reused on later calls. Returns 0 when the hotspot was created and 1001 otherwise.
	 */
	public int startAp(int channel){
		currentUser.isHost = true;
		currentUser.serverUrl = "http://" + "192.168.43.1" + ":" + String.valueOf(6001);
		if(wifiApReceiver == null){
			IntentFilter apStateFilter = new IntentFilter();
			apStateFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
			apStateFilter.addAction("android.net.wifi.STATE_CHANGE");

			wifiApReceiver = new WifiApStateReceiver();
			context.registerReceiver(wifiApReceiver, apStateFilter);
		}
		if(server != null){
			server.stop();
		}

		server = new ShareHttpServer(null,downloadApps,currentUser,null,null,true,ShareManager.this, 6001);

		ssid = "YPW###" + currentUser.userName;
		boolean apCreated = wifiHelper.createWifiAp(ssid,"xnmbyy600999", channel);
		if(apCreated){
			wifiHelper.enableAp();
		}
		return apCreated? 0:1001;
	}
	/**
	 * Order matters: the heartbeat is cancelled first so no further polls are posted, a guest
	 * unregisters from the host, the code pauses 100 ms, and then clients, the server, shared
	 * data, Wi-Fi configuration and all three receivers are released. Also clears every
	 * DownloadManager task. Safe to call repeatedly because each resource is null-checked or
	 * cleared; always returns 0.
	 */
	public int stop(){
		if(heartbeatTimer != null){
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		if(!currentUser.isHost){
			registerClient.unregister(currentUser);
		}

		try {
			Thread.currentThread();
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		registerClient.close();
		userClient.close();
		if(server != null) {
			server.stop();
			server = null;
		}
		downloadApps.clear();
		currentUser.apps.clear();

		wifiHelper.disconnect();
		wifiHelper.closeWifiAp();
		wifiHelper.removeNetworks();
		wifiHelper.restoreWifiState();
		if(wifiApReceiver != null){
			context.unregisterReceiver(wifiApReceiver);
			wifiApReceiver = null;
		}
		if(wifiStateReceiver != null){
			context.unregisterReceiver(wifiStateReceiver);
			wifiStateReceiver = null;
		}
		if(scanReceiver != null){
			context.unregisterReceiver(scanReceiver);
			scanReceiver = null;
		}
		pendingCount = 0;
		failCount = 0;
		pendingApps.clear();
		if(sharedUsers != null){
			sharedUsers.clear();
			sharedUsers = null;
		}
		DownloadManager.getInstance().clearAll();
		
		return 0;
	}
	
	/**
	 * The scan receiver is registered once and then reused; results arrive asynchronously through
	 * ScanResultReceiver. Returns 0 if the scan was started and -1 otherwise.
	 */
	public int startScan(){
		IntentFilter scanFilter = new IntentFilter();
		scanFilter.addAction("android.net.wifi.SCAN_RESULTS");
		if(scanReceiver == null){
			scanReceiver = new ScanResultReceiver();
			context.registerReceiver(scanReceiver,scanFilter);
		}
		wifiHelper.closeWifiAp();
		wifiHelper.openWifi();
		return wifiHelper.startScan()?0:-1;
	}
	
	/**
	 * The receiver is registered before connecting so that no state broadcasts are missed; if the
	 * connect request itself fails, it is unregistered again and -1 is returned. A return of 0
	 * only means the request was issued, and the outcome comes later through onConnected.
	 */
	public int connect(String ssid){
		this.ssid = ssid;
		currentUser.isHost = false;
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		if(wifiStateReceiver == null){
			wifiStateReceiver = new WifiStateReceiver();
			context.registerReceiver(wifiStateReceiver, filter);
		}
		boolean connected = wifiHelper.connect(ssid,"xnmbyy600999",19);
		if(!connected){
			context.unregisterReceiver(wifiStateReceiver);
			wifiStateReceiver =null;
			return -1;
		}else{
			return 0;
		}

	}
	
	/**
	 * The reply arrives in onSuccess or onError under /getsharedapps/ with the user's id.
	 */
	public void requestSharedApps(ShareUser user){
		registerClient.getSharedApps(user);
	}
	
	/**
	 * Lazily creates one shared instance with a placeholder identity of -1 and "non_User";
	 * resetUser sets the real one. There is no locking, so first use should happen on a single
	 * thread.
	 */
	public static ShareManager getInstance()
	{
		if(instance == null)
		{
			instance = new ShareManager(AppContext.getInstance(),-1, "non_User");
		}
		return instance;
	}

	/**
	 * Rebuilds DownloadInfo objects from every saved row; each one gets download status 4 and
	 * receives neither an icon nor package paths. The cursor is closed on both branches.
	 */
	public List<DownloadInfo> loadDownloadRecords() {
		List<DownloadInfo> list = new ArrayList<>();
		Cursor cursor = AppContext2.getInstance().getWritableDatabase().rawQuery("SELECT * FROM download_app", new String[]{});
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				DownloadInfo info = new DownloadInfo();
				info.packageName = cursor.getString(cursor.getColumnIndex("packagename"));
				info.iconPath = cursor.getString(cursor.getColumnIndex("icon"));
				info.fromUserId = cursor.getInt(cursor.getColumnIndex("fromUserId"));
				info.fromUserName= cursor.getString(cursor.getColumnIndex("fromUserName"));
				info.localUri= cursor.getString(cursor.getColumnIndex("localuri"));
				info.size = cursor.getLong(cursor.getColumnIndex("size"));
				info.appId = cursor.getInt(cursor.getColumnIndex("appid"));
				info.name = cursor.getString(cursor.getColumnIndex("name"));
				info.status.setDownloadStatus(4, true);
				list.add(info);
				cursor.moveToNext();
			}
			cursor.close();
		}else{
			cursor.close();
		}
		return list;
	}

	public void removeDownloadApp(DownloadInfo info){
		AppContext2.getInstance().getWritableDatabase().delete("download_app", "packagename = ?", new String[]{info.packageName});
	}

	public void clearDownloadRecords(){
		AppContext2.getInstance().getWritableDatabase().delete("download_app",null,null);
	}

	@Override
	public void onEvent(int msg, int userid,Object...params) {
		// 用户列表更新
		if(msg == 2001)
		{
			// Rebuilds sharedUsers from the server's client list minus its first entry, then drops
			// pending transfers whose sender is no longer listed. For example, with pending
			// entries from users 3 and 5 and clients now listing only 5, the entry from 3 is
			// removed.
			int size = server.clients.size();
			sharedUsers = new ArrayList(server.clients.subList(1,size));
			synchronized (this) {
				Iterator<DownloadInfo> iterator = pendingApps.iterator();
				while(iterator.hasNext()){
					DownloadInfo downpair = iterator.next();
					boolean isRemove = true;
					for(ShareUser info : sharedUsers){
						if(downpair.senderId == info.userId){
							isRemove = false;
							break;
						}
					}
					if(isRemove){
						iterator.remove();
					}
				}
			}
			for(TransferListener listener : listeners){
				listener.onUsersChanged(0, sharedUsers);
			}
		}

		// 重新获取该用户的共享应用
		if(msg == 2006 && params[0] != null){
			Message obtain = Message.obtain();
			obtain.what = 2;
			obtain.obj = params[0];
			handler.sendMessage(obtain);
		}
		
		// 有用户请求下载
		if(msg == 2002){
			String appKey = (String)params[0];
			NanoHTTPD.ClientHandler session=(NanoHTTPD.ClientHandler) params[1];
			// A request is queued only when the key is one of the local shared apps and the
			// requesting user is in sharedUsers; otherwise nothing happens.
			DownloadInfo tmpAppInfo = appKey == null ? null : downloadApps.get(appKey);
			
			for(ShareUser info : sharedUsers){
				if(tmpAppInfo == null){
					break;
				}
				if(info.userId == userid){
					DownloadInfo downpair = new DownloadInfo();
					downpair.name = tmpAppInfo.name;
					downpair.packageName = appKey;
					downpair.icon = tmpAppInfo.icon;
					downpair.senderName = info.userName;
					downpair.senderId = userid;
					downpair.sessionRef = new WeakReference<NanoHTTPD.ClientHandler>(session);
					synchronized (this) {
						pendingApps.add(downpair);
					}
					for(TransferListener listener : listeners){
						listener.onPendingAppsChanged(0, pendingApps);
					}	
					break;
				}
			}
		}
		
		// 下载进度更新，进度为-1时移除
		if (msg == 2005) {
			DownloadInfo pair = null;
			int progress;
			int status;
			try {
				progress = Integer.parseInt((String) params[1]);
				status = Integer.parseInt((String)params[2]);
			} catch (NumberFormatException e) {
				return;
			}
			synchronized (this) {
				for(DownloadInfo info : pendingApps){
					if(info.senderId == userid && info.packageName.equals((String)params[0])){
						pair = info;
						if(progress != -1){
							pair.status.setDownloadStatus(status, false);
							pair.status.setDownloadPercent(progress, true);
						}
						break;
					}
				}
			}
			
			// A progress of -1 marks the transfer finished: the matching entry is removed and
			// listeners are told; other progress values update status without notifying.
			if(progress == -1 && pair != null){
				synchronized (this) {
					pendingApps.remove(pair);
				}
				for(TransferListener listener : listeners){
					listener.onPendingAppsChanged(0, pendingApps);
				}
			}
		}	
	}

	@Override
	public void onSuccess(String url, String path, Object result,
			int userId) {
		// A successful register restarts the heartbeat: polling begins at once and repeats every
		// 1000 ms on a daemon timer.
		if(path.equals("/register/")){
			for(TransferListener listener : listeners){
				listener.onConnected(0, null);
			}			
			if(heartbeatTimer != null){
				heartbeatTimer.cancel();
			}
			heartbeatTimer = new Timer(true);
			heartbeatTimer.schedule(new RegisterTimerTask(), 0, 1000);
		}
		// Merges the polled user list into sharedUsers. The local user is removed from the list
		// and only remote users are kept. A known user's app list is refetched only when its
		// shareAppVersion changed; a new user, or any user while sharedUsers is still null, is
		// always fetched.
		if(path.equals("/get_user_info/")){
			failCount = 0;
			if(result != null){
				List<ShareUser> serverInfo = (ArrayList<ShareUser>) result;
				ShareUser localInfo = null;
				for(ShareUser serverUser : serverInfo){
					if(serverUser.userId == currentUser.userId){//当前用户不存入sharedUsers
						localInfo = serverUser;
						continue;
					}
					if(sharedUsers != null) {
						boolean containsOld = false;
						for (ShareUser oldUser : sharedUsers) {
							if (oldUser.userId == serverUser.userId) {
								// A known user keeps its previous app list until a refetch
								// replaces it. The list is refetched only when shareAppVersion changed
								// or the user is new. If sharedUsers is still null, every user is
								// fetched.
								serverUser.apps = oldUser.apps;
								if (oldUser.shareAppVersion != serverUser.shareAppVersion) {
									requestSharedApps(serverUser);	//版本变化时重新获取共享应用
								}
								containsOld = true;
								break;
							}
						}
						if(!containsOld){
							requestSharedApps(serverUser);
						}
					}else{
						requestSharedApps(serverUser);
					}
				}
				serverInfo.remove(localInfo);
				sharedUsers = serverInfo;
				for(TransferListener listener : listeners){
					listener.onUsersChanged(0, sharedUsers);
				}
			}

		}
		// Merges a fetched app list into the matching user. Known packages keep their existing
		// object and its transfer status, new ones are added, and missing ones are dropped. For
		// example, old A and B with new B and C gives the old B plus the new C, in HashMap order.
		if(path.equals("/getsharedapps/")){
			List<DownloadInfo> infos =  (List<DownloadInfo>) result;
			for(ShareUser info : sharedUsers){
				if(info.userId == userId){									
					if(infos != null && info.apps != null){
						Map<String, DownloadInfo> map = new HashMap<String, DownloadInfo>();
						for(DownloadInfo tmp : infos){
							map.put(tmp.packageName, tmp);
						}
						for(DownloadInfo tmp : info.apps){
							if(map.containsKey(tmp.packageName)){
								map.put(tmp.packageName, tmp);
							}
						}
						info.apps = new ArrayList<DownloadInfo>(map.values());

					}else{
						info.apps = infos;
					}
					for(TransferListener listener : listeners){
						listener.onUsersChanged(0, sharedUsers);
					}
				}
			}			
		}
	}

	@Override
	public void onError(String url, String path, int userId) {
		// For a register failure, listeners receive the userId as the onConnected code.
		if(path.equals("/register/")){
			for(TransferListener listener : listeners){
				listener.onConnected(userId, null);
			}			
		}
		if(path.equals("/getsharedapps/")){
			for(TransferListener listener : listeners){
				listener.onUsersChanged(userId, null);
			}
		}
		if(path.equals("/get_user_info/")){
			// After the eleventh consecutive poll failure the session is stopped and listeners
			// hear onDisconnected.
			failCount++;
			if(failCount > 10){
				stop();
				for(TransferListener listener : listeners){
					listener.onDisconnected(0, null);
				}
			}
		}
	}

}
