/*
 * Acts as the Android Application subclass that runs process start-up. In the app's main process,
 * onCreate reads manifest meta-data, creates the storage directories, loads fonts and sets up the
 * local store, networking, the image pipeline and many managers in a fixed order; other processes
 * only log, while ImManager init and the share platform config run in every process. Token setup
 * waits for the first activity creation through initRequest, and once a device token exists
 * afterTokenInit starts the loads that depend on it. Activity lifecycle callbacks keep a count of
 * started activities. That count turns a 30-second heartbeat on and off and decides how
 * retryGetToken recovers.
 */
package com.netease.gamecenter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.widget.Toast;

import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.netease.gamecenter.account.LoginActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.RequestHeaderToken;
import com.netease.gamecenter.data.DataControl;
import com.netease.oauth.URSOauth;
import com.netease.oauth.expose.QQAuthConfig;
import com.netease.oauth.expose.SinaWeiboAuthConfig;
import com.netease.oauth.expose.WXAuthConfig;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.qihoo360.replugin.RePluginApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AppConstants;
import unnamed.CrashHandler;
import unnamed.UrlRoutes;
import unnamed.NoOpErrorHandler;
import unnamed.ReportModuleProvider;
import unnamed.AccountManager;
import unnamed.GameDataManager;
import unnamed.RankedTextItem;
import unnamed.PaymentManager;
import unnamed.DownloadManager;
import unnamed.ImManager;
import unnamed.ApkManager;
import unnamed.FeatureManager;
import unnamed.AppSettings;
import unnamed.ShareHelper;
import unnamed.PlatformConfig;
import unnamed.TraceManager;
import unnamed.UpdateManager;
import unnamed.AccountManager2;
import unnamed.NetworkMonitor;
import unnamed.MarketChannel;
import unnamed.ConfigCache;
import unnamed.DeviceInfo;
import unnamed.NotificationPopup;
import unnamed.WidgetRegistry;
import unnamed.ContextHelper;
import unnamed.AppContext2;
import unnamed.FileUtils2;
import unnamed.DeviceUtils2;
import unnamed.LogManager;
import unnamed.Analytics;
import unnamed.RealmStore;
import unnamed.RealmStoreConfig;
import unnamed.SettingsHelper;
import unnamed.AnalyticsConfig;

public class AppContext extends RePluginApplication {
  public boolean extraFlagF;
  public boolean pendingFlagD = false;
  public boolean readyFlagE = false;

  /**
   * Set in onCreate, so getInstance returns null before the Application's onCreate has run.
   */
  private static AppContext instance = null;
  private String processName = null;
  /**
   * Starts at the default and is replaced by loadMetaData, which runs only in the main process;
   * other processes keep AppConstants.DEFAULT_SERVER.
   */
  private String serverHost = AppConstants.DEFAULT_SERVER;
  private String channelName = "YPW";
  private boolean initDone = true;
  private boolean deferredInitPending = false;
  public int ecommendAppId = 0;
  private boolean requestInitialized = false;
  /**
   * Number of started activities not yet stopped. It is raised in onActivityStarted and lowered in
   * onActivityStopped. A value above zero means some activity is visible, which turns on the
   * heartbeat and makes retryGetToken open the login screen.
   */
  private int activeActivityCount = 0;
  /**
   * Non-null only while the heartbeat interval is running; updateHeartbeat creates and clears it.
   */
  Subscription heartbeatSubscription;

  /**
   * Filled by the MemoryTrimmableRegistry passed to the image pipeline in initImagePipeline, and
   * walked by onTrimMemory.
   */
  private ArrayList<MemoryTrimmable> memoryTrimmables = new ArrayList<>();


  private ImagePipelineConfig imagePipelineConfig;

  public static AppContext getInstance() {
    return instance;
  }

  public String getServerHost() {
    return serverHost;
  }

  public String getChannelName() {
    return channelName;
  }

  public AppContext() {
    extraFlagF = false;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs before onCreate, so ContextHelper is given this application before any other setup in
    // this class.
    ContextHelper.attach(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    AppContext2.init(instance);
    processName = DeviceUtils2.getProcessName(this);

    LogManager.getDefaultLogConfig().setEnabled(false);

    LogManager.logInfo("Appcontext Oncreate");
    ImManager.getInstance().init(this);

    // A null process name is treated as the main process, so full initialization still runs when
    // the name cannot be found.
    if (processName == null || processName.equals(getPackageName())) {
      loadMetaData();
      initAnalytics();
      CrashHandler.getInstance().init(this);
      UrlRoutes.registerRoutes();
      TraceManager.getInstance().start();

      FileUtils2.createDirectory(AppConstants.ROOT_DIR);
      FileUtils2.createDirectory(AppConstants.CACHE_DIR);
      FileUtils2.createDirectory(AppConstants.DOWNLOAD_DIR);
      FileUtils2.createDirectory(AppConstants.IMAGE_DIR);
      FileUtils2.createDirectory(AppConstants.LOG_DIR);
      FileUtils2.createDirectory(AppConstants.TEMP_DIR);

      defaultFont = Typeface.DEFAULT;
      titleFont = Typeface.createFromAsset(getAssets(), "FjallaOne-Regular.ttf");
      ratingFont = Typeface.createFromAsset(getAssets(), "rating_font.ttf");

      // Runs before the network and manager setup below, so the local store configuration is in
      // place before those managers start.
      initDatabase();

      NetworkMonitor.getInstance().startMonitoring(this);
      ApiService.getInstance().init();
      ImManager.getInstance().registerObservers();
      // Must follow ApiService init, because the image pipeline reuses ApiService's imageHttpClient.
      initImagePipeline();
      AccountManager2.getInstance().init();
      setupOauth();
      UpdateManager.getInstance().init(this);
      GameDataManager.getInstance().init();
      ApkManager.getInstance().init();
      DownloadManager.getInstance().start();
      DataControl.getInstance().startTimer();
      DeviceInfo.getInstance().init();
      AppSettings.getInstance().loadSettings();
      // 2 = night mode on, 1 = night mode off
      SettingsHelper.setNightMode(ConfigCache.getBoolean("night_mode", false).booleanValue() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
      // Lifecycle callbacks are registered last. The first onActivityCreated then calls
      // initRequest only after ApiService, AccountManager2 and the other managers above are
      // initialized.
      WidgetRegistry.getInstance().setProvider(new ReportModuleProvider());
      registerActivityCallbacks();
    } else {
      if (processName.contains(":mixpush")) {
        LogManager.logInfo("Appcontext Oncreate at " + processName);
      } else if (processName.contains("vpn")) {
        LogManager.logInfo("Appcontext Oncreate at " + processName);
      } else {
        LogManager.logInfo("Appcontext Oncreate at " + processName);
      }
    }

    // Runs outside the process check, so the share platform config is set in every process,
    // including the secondary ones.
    initSocialConfig();

  }

  private void initSocialConfig() {
    PlatformConfig platformConfig = new PlatformConfig.Builder()
        .setWeixinAppId("YOUR_WECHAT_APP_ID")
        .setYixinAppId("YOUR_YIXIN_APP_ID")
        .setQqAppId("YOUR_QQ_APP_ID")
        .setWeiboAppId("YOUR_WEIBO_APP_ID").build();

    ShareHelper.setPlatformConfig(platformConfig);
  }


  /**
   * Passes the three social sign-in configs to URSOauth in one call. It is called only from the
   * main-process branch of onCreate, after AccountManager2 init.
   */
  private void setupOauth() {
    WXAuthConfig wxconfig = new WXAuthConfig("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
    QQAuthConfig qqAuthConfig = new QQAuthConfig("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    SinaWeiboAuthConfig sinaWeiboAuthConfig = new SinaWeiboAuthConfig("YOUR_WEIBO_APP_ID", "YOUR_WEIBO_APP_SECRET",
            "https://api.weibo.com/oauth2/default.html");
    URSOauth.setup(wxconfig, qqAuthConfig, sinaWeiboAuthConfig);
  }

  /**
   * These fonts are assigned only in the main-process branch of onCreate and stay null in other
   * processes.
   */
  public Typeface defaultFont;
  public Typeface titleFont;
  public Typeface ratingFont;

  /**
   * Called from each onActivityCreated, but the flag limits initToken to the first activity. The
   * flag is set even when device registration later fails, so a failed registration is not retried
   * from here; retryGetToken is the separate path.
   */
  public void initRequest() {
    LogManager.logInfo("initRequest");
    if (!requestInitialized) {
      initToken();
      requestInitialized = true;
    }
  }


  /**
   * Returns false whenever MAGIC_ID was not read as true, and that includes every non-main
   * process, since loadMetaData runs only in the main one. Otherwise it returns initDone.
   */
  public boolean isReady() {
    // only ready when the MAGIC_ID meta-data flag is set
    boolean ready = false;
    if (magicIdEnabled) {
      if (!deferredInitPending) {
        deferredInit();
      }
      ready = initDone;
    }
    return ready;
  }

  private void deferredInit() {
  }

  @Override
  public void onTrimMemory(int level) {
    for (MemoryTrimmable trimmable : memoryTrimmables) {
      trimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
    }
    super.onTrimMemory(level);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    // Fresco is initialized only in the main process, so this guard stops the cache clear from
    // running in other processes.
    if (Fresco.hasBeenInitialized()) {
      Fresco.getImagePipeline().clearMemoryCaches();
    }
  }

  public void closeDatabase() {
    // The handle comes from GameDataManager, so once closed any later use of it through
    // GameDataManager meets a closed database.
    SQLiteDatabase mDatabase = GameDataManager.getInstance().getWritableDatabase();
    if (mDatabase != null) {
      mDatabase.close();
    }
  }

  /**
   * Read from the MAGIC_ID manifest meta-data in loadMetaData and checked by isReady.
   */
  private boolean magicIdEnabled = false;

  private void loadMetaData() {
    try {
      serverHost = getPackageManager()
          .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("SERVER2");
      // A missing value, or the literal placeholder text left in the manifest, falls back to the
      // default server.
      if (serverHost == null || serverHost.equals("${YPW_SERVER2_VALUE}")) {
        serverHost = AppConstants.DEFAULT_SERVER;
      }
    } catch (PackageManager.NameNotFoundException e) {
      serverHost = AppConstants.DEFAULT_SERVER;
    }

    try {
      channelName = MarketChannel.getChannel(this, "YPW");
    } catch (Exception e) {
      channelName = "YPW";
    }

    try {
      ecommendAppId = MarketChannel.getChannelId(this, 0);
    } catch (Exception e) {
      ecommendAppId = 0;
    }

    // A zero channel id is kept as is. For a non-zero id, a value stored earlier under
    // ecommend_appid takes precedence, with the channel id as the default. The key is then written
    // back as 0. For example, channel id 7 with 12 stored gives 12, and the cache then holds 0.
    if (ecommendAppId != 0) {
      ecommendAppId = ConfigCache.getInt("ecommend_appid", ecommendAppId);
      ConfigCache.putInt("ecommend_appid", 0);
    }

    try {
      magicIdEnabled = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
          .getBoolean("MAGIC_ID");
    } catch (PackageManager.NameNotFoundException e) {
      magicIdEnabled = false;
    }
  }

  public ImagePipelineConfig getImagePipelineConfig() {
    return imagePipelineConfig;
  }

  /**
   * One instance is built in initImagePipeline and returned on every supplier call, so the cache
   * limits never change while the app runs.
   */
  private MemoryCacheParams memoryCacheParams;

  private void initDatabase() {
    try {
      // getDir with MODE_PRIVATE creates the directory when it is absent, so the exists check
      // normally passes.
      File dir = getDir("data", MODE_PRIVATE);
      if (dir.exists()) {
        RealmStore.init(this);
        RealmStoreConfig.Builder builder = new RealmStoreConfig.Builder();
        // deleteIfMigrationNeeded drops the stored data when the schema does not match rather than
        // migrating it, and the schema version is fixed at 0.
        builder.directory(dir).name("data").deleteIfMigrationNeeded();

        RealmStoreConfig config = builder.schemaVersion(0L).build();

        RealmStore.setConfiguration(config);
      }
    } catch (Exception e) {
      // Failures are only logged and onCreate goes on, so the app starts without a configured
      // store.
      LogManager.logInfo("initDb error:" + e.toString());
    }
  }

  private void initImagePipeline() {
    // With ByteConstants.MB equal to 1,048,576 bytes, the bitmap cache can hold up to 4,194,304
    // bytes in 100 entries and 2,097,152 bytes in 10 evicted entries. One entry may take the whole
    // 4 MB.
    memoryCacheParams = new MemoryCacheParams(
        4 * ByteConstants.MB, // Max total memory cache size
        100, // Max entries in the cache
        2 * ByteConstants.MB, // Max total memory cache size for evicted entries
        10, // Max cache entries for evicted entries
        4 * ByteConstants.MB); // Max size for any single entry in cache

    imagePipelineConfig = OkHttpImagePipelineConfigFactory.newBuilder(this, ApiService.getInstance().imageHttpClient)
        .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
          @Override
          public MemoryCacheParams get() {
            return memoryCacheParams;
          }
        })
        .setMemoryTrimmableRegistry(new MemoryTrimmableRegistry() {
          @Override
          public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
            memoryTrimmables.add(trimmable);
          }

          @Override
          public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
            memoryTrimmables.remove(trimmable);
          }
        })
        .build();

    // Must finish before any image view is inflated. It also makes Fresco.hasBeenInitialized true,
    // which onLowMemory checks.
    Fresco.initialize(this, imagePipelineConfig);
  }

  private void initAnalytics() {
    Analytics.init(this, new AnalyticsConfig());
  }

  private void initToken() {
    AccountManager.loadDeviceToken();
    // If a stored token exists, token-dependent setup runs at once on the calling thread.
    // Otherwise it waits for device registration.
    if (AccountManager.hasDeviceToken()) {
      afterTokenInit();
    } else {
      AccountManager2.getInstance().registerDevice().subscribe(new Action1<RequestHeaderToken>() {
        @Override
        public void call(RequestHeaderToken requestHeaderToken) {
          afterTokenInit();
        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
          LogManager.logError("初始化token失败");
          LogManager.logError(throwable.toString());
        }
      });
    }
  }

  private void afterTokenInit() {
    LogManager.logError("afterInitToken");
    // The token is applied first, so the requests started below, and any subscriber to
    // tokenReadySubject, run with it.
    ApiService.getInstance().applyToken();

    FeatureManager.getInstance().init();
    // Emits the current time in milliseconds as a signal that the token is ready.
    ApiService.getInstance().tokenReadySubject.onNext(System.currentTimeMillis());

    ApkManager.getInstance().onTokenReady();
    AppConstants.getInstance().refresh();
    GameDataManager.getInstance().loadMyUserInfo();

    UpdateManager.getInstance().checkForUpdate();

    loadConfigDoc("config_doc");
    // Runs on the io scheduler. Both success and error handlers are empty, so the result and any
    // failure are dropped here.
    GameDataManager.getInstance().loadPaidGames()
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<Set<Integer>>() {
      @Override
      public void call(Set<Integer> games) {
        onGamesLoaded(games);
      }

      public void onGamesLoaded(Set<Integer> games) {

      }
    }, new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {
        onLoadError(throwable);
      }

      public void onLoadError(Throwable throwable) {

      }
    });

    // Loads the first page of favorites and reserved games, with 0 as the start and 50 as the
    // count.
    GameDataManager.getInstance().loadFavoriteGames(0, 50, true);

    AccountManager.loadReservedGames(0, 50, true);

    PaymentManager.getInstance().clearPayToken();

    // Reached from initToken and again from each successful retry, so every step above can run
    // more than once per process.
    deferredInit();
  }

  public void retryGetToken() {
    // Results are observed on the main thread, so the Toast and LoginActivity launch are made from
    // the UI thread.
    AccountManager2.getInstance().registerDevice().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestHeaderToken>() {
      @Override
      public void call(RequestHeaderToken requestHeaderToken) {
        LogManager.logError("retryGetToken success");
        String msg = getInstance().getResources().getString(R.string.alert_error_token_invalid);
        Toast.makeText(AppContext.instance, msg, Toast.LENGTH_LONG).show();
        // With an activity visible, the user is sent to log in, and afterTokenInit waits for the
        // listener's onSuccess. With none visible, it runs at once.
        if (activeActivityCount > 0) {
          // The listener removes itself on success, failure or change, so it fires at most once.
          // Only success runs afterTokenInit.
          AccountManager2.getInstance().addListener(new AccountManager2.AccountListener() {
            @Override
            public void onSuccess() {
              afterTokenInit();
              AccountManager2.getInstance().removeListener(this);
            }

            @Override
            public void onFailure(int statusCode) {
              AccountManager2.getInstance().removeListener(this);
            }

            @Override
            public void onChanged() {
              AccountManager2.getInstance().removeListener(this);
            }
          });
          LoginActivity.startLoginActivity(AppContext.this);
        } else {
          afterTokenInit();
        }




      }
    }, new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {
        LogManager.logError("初始化token失败");
        LogManager.logError(throwable.toString());
      }
    });


  }

  private void loadConfigDoc(String position) {
    // The api call may return null, in which case nothing is requested and the cached config is
    // left as it was.
    Observable<ResponseList<RankedTextItem>> apiCall = ApiService.getInstance().api.getDocumentsByPosition(position);
    if (apiCall != null) {
      apiCall.subscribeOn(Schedulers.io())
          .unsubscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<ResponseList<RankedTextItem>>() {
            @Override
            public void call(ResponseList<RankedTextItem> list) {
              if (list != null && list.data != null) {

                Map<String, String> configs = new HashMap<>();
                String position;
                for (RankedTextItem item : list.data) {
                  position = item.position;
                  // Items are filtered on the literal "config_doc" whatever position was
                  // requested. Items with other positions or ranks outside 0 to 8 are ignored.
                  if ("config_doc".equals(position)) {
                    if (item.rank==0){
                      configs.put("social_qq_group", item.content);
                    } else if (item.rank==1){
                      configs.put("social_wechat", item.content);
                    } else if (item.rank==2){
                      configs.put("social_weibo", item.content);
                    } else if (item.rank==3){
                      configs.put("recommend_hint", item.content);
                    } else if (item.rank==4){
                      configs.put("recommend_game_title", item.title);
                      configs.put("recommend_game_content", item.content);
                    } else if (item.rank==5){
                      configs.put("recommend_subject_title", item.title);
                      configs.put("recommend_subject_content", item.content);
                    } else if (item.rank==6){
                      configs.put("recommend_suggest_title", item.title);
                      configs.put("recommend_suggest_content", item.content);
                    } else if (item.rank==7){
                      configs.put("invite_template", item.content);
                    } else if (item.rank==8){
                      configs.put("social_qq_group_key", item.content);
                    }
                  }

                }
                // All keys collected from this response are written in one call. If two items
                // share a rank, the later one in the list wins in the map. Errors go to
                // NoOpErrorHandler, so the cache is left unchanged on failure.
                ConfigCache.put(configs);
              }
            }
          }, new NoOpErrorHandler());
    }
  }

  private void registerActivityCallbacks() {
    registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each creation calls initRequest, whose flag lets only the first one start token setup.
        initRequest();
      }

      @Override
      public void onActivityStarted(Activity activity) {
        activeActivityCount++;
        updateHeartbeat();
      }

      @Override
      public void onActivityResumed(Activity activity) {
        ApkManager.getInstance().refresh();

        // Runs on every resume, so the night-mode setting is applied again to each activity that
        // comes to the front.
        applyUiMode(activity, SettingsHelper.getNightMode());

        AppContext2.setCurrentActivity(activity);
      }

      @Override
      public void onActivityPaused(Activity activity) {
      }

      @Override
      public void onActivityStopped(Activity activity) {
        activeActivityCount--;
        updateHeartbeat();

        // When the count reaches zero, no activity is recorded as current, so AppContext2 does not
        // hold the last stopped one.
        if (activeActivityCount <= 0) {
          AppContext2.setCurrentActivity((Activity) null);
        }
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        NotificationPopup.dismissFor(activity);
      }
    });
  }

  private void applyUiMode(Activity activity, int uiMode) {
    Configuration config = new Configuration(activity.getResources().getConfiguration());
    // The night bits are cleared first so that the OR sets only the requested mode and keeps the
    // other uiMode bits.
    config.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
    config.uiMode |= uiMode;
    // Passing null metrics keeps the activity's current display metrics.
    activity.getResources().updateConfiguration(config, null);
  }

  private void updateHeartbeat() {
    LogManager.logPlain("AppCount=" + activeActivityCount);
    if (activeActivityCount > 0) {
      // The null check stops a second interval from starting when more activities start while the
      // first is running.
      if (heartbeatSubscription == null) {
        heartbeatSubscription = Observable.interval(30000, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
          @Override
          public void call(Long sequence) {
            LogManager.logPlain("time=" + (System.currentTimeMillis() - ApiService.getInstance().lastResponseTime.get()));
            // The check fires only after more than 30,000 ms with no API response. For example, a
            // tick 45 s after the last response gives 45,000 > 30,000 and calls checkClient, while
            // one 20 s after it does nothing.
            if (System.currentTimeMillis() - ApiService.getInstance().lastResponseTime.get() > 30 * 1000) {
              checkClient();
            }
          }
        });
      }
    } else if (heartbeatSubscription != null) {
      heartbeatSubscription.unsubscribe();
      heartbeatSubscription = null;
    }
  }

  private void checkClient() {
    LogManager.logPlain("client check start");

    // Runs on the io scheduler. Both outcomes are only logged, and the request's effect is what
    // lastResponseTime records on a reply.
    ApiService.getInstance().api.clientCheck()
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .subscribe(new Action1<Response>() {
          @Override
          public void call(Response response) {
            LogManager.logPlain("client check success");
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            LogManager.logInfo("client check error:" + throwable.toString());
          }
        });
  }
}
