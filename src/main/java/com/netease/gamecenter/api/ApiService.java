/*
 * Builds and holds the app's shared networking setup: an OkHttp client whose interceptors add
 * identity headers, sign JSON bodies, gzip bodies on request, report 401 responses and retry GET
 * calls that hit SSL errors. It also builds a Jackson mapper with custom deserializers and the
 * Retrofit service interfaces made from both. init must run before any api field, the mapper or
 * either client is used. Three Rx subjects drive token recovery: an invalid-token report newer
 * than the last token refresh clears the stored token and asks the app to fetch a new one. Device
 * details from OpenGL and system utilities are posted, and on success the returned token is copied
 * into the account store.
 */
package com.netease.gamecenter.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.UnknowData;
import com.netease.gamecenter.data.source.CommentDataSource;
import com.netease.gamecenter.data.source.ThreadDataSource;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.im.CustomMessage.FollowAttachment;
import com.netease.gamecenter.im.CustomMessage.LifeExtendAttachment;
import com.netease.gamecenter.im.CustomMessage.LikeAttachment;
import com.netease.gamecenter.plugin.PluginApi;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.source.DanmukuDataSource;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.opengles.GL10;
import javax.net.ssl.SSLException;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import retrofit.JacksonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

import unnamed.AccountManager;
import unnamed.CommentInfoDeserializer;
import unnamed.DeviceInfo;
import unnamed.DeviceUtils2;
import unnamed.FeedItem;
import unnamed.GameDeserializer;
import unnamed.LogManager;
import unnamed.NetworkInitializer;
import unnamed.SignUtils;
import unnamed.TypedData;
import unnamed.UserActivity;

public class ApiService {

    /**
     * Retrofit-generated main service; null until init has run.
     */
    public Api api;
    private static ApiService instance;
    public ThreadDataSource threadDataSource;
    public CommentDataSource commentDataSource;
    public DanmukuDataSource danmukuDataSource;
    public PluginApi pluginApi;

    private WeixinApi weixinApi;
    private WeiboApi weiboApi;
    /**
     * Carries the interceptor chain built in init. imageHttpClient gets no interceptors, only its
     * own cache.
     */
    public OkHttpClient httpClient;
    public OkHttpClient imageHttpClient;
    public ObjectMapper mapper;
    private RequestUserAgent userAgent = new RequestUserAgent();

    /**
     * Epoch milliseconds of the most recent network response; stays 0 until the first one arrives.
     */
    public AtomicLong lastResponseTime = new AtomicLong(0);

    /**
     * Receives the current time whenever a request finds no device token or the server answers
     * 401.
     */
    public Subject<Long, Long> invalidTokenSubject;
    /**
     * Receives the time a token was last applied; init seeds it with 0.
     */
    public Subject<Long, Long> refreshSubject;
    public Subject<Long, Long> tokenReadySubject;


    /**
     * Lazily creates the single instance on first call.
     */
    public static ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    public void init() {

        List<Interceptor> mNetInterceptors = new ArrayList<>();

        // For paths starting with /pay, adds the token, user id and device id headers. Any
        // exception while building them is printed and the unmodified request goes ahead. This
        // list goes to NetworkInitializer, not to httpClient below.
        mNetInterceptors.add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                com.squareup.okhttp.Request request = chain.request();
                try {
                    if (chain.request().uri().getPath().startsWith("/pay")) {
                        request = chain.request().newBuilder().addHeader("X-Ypw-Token", AccountManager.getDeviceToken().getBase64Value()).addHeader("UserID", AccountManager.getDeviceId()).addHeader("DevID", AccountManager.getDeviceIdBase64()).build();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return chain.proceed(request);
            }
        });

        NetworkInitializer.initNetwork(AppContext.getInstance(), true, true, AppContext.getInstance().getServerHost(), mNetInterceptors);

        // Serialized wrappers let onNext be called from several OkHttp threads at once.
        invalidTokenSubject = new SerializedSubject<>(PublishSubject.<Long>create());
        refreshSubject = new SerializedSubject<>(PublishSubject.<Long>create());
        tokenReadySubject = new SerializedSubject<>(PublishSubject.<Long>create());

        // combineLatest fires on every emission from either subject once both have a value. Its
        // result is the last refresh time when the invalid report is newer, otherwise -1. Example:
        // applyToken at 5000, then a 401 at 7000, gives 5000, which triggers recovery. A second
        // 401 at 8000 gives 5000 again, which distinct drops, so there is only one retry per
        // refresh. After applyToken at 9000 the pair (8000, 9000) gives -1, and a later report at
        // 9500 gives the new value 9000.
        Observable.combineLatest(invalidTokenSubject, refreshSubject,
                new Func2<Long, Long, Long>() {
                    @Override
                    public Long call(Long invalidTokenSubjectDate, Long refreshSubjectDate) {
                        if (invalidTokenSubjectDate <= refreshSubjectDate) {
                            return -1l;
                        }
                        return refreshSubjectDate;
                    }
                })
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long refreshSubjectDate) {
                        // Drops both -1 and the seeded 0, so reports made before the first
                        // applyToken trigger nothing.
                        return refreshSubjectDate > 0;
                    }
                })
                .distinct()
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        AccountManager.clearToken();
                        AppContext.getInstance().retryGetToken();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

        // The seed gives combineLatest a refresh value to pair with the first invalid-token
        // report.
        refreshSubject.onNext(0l);


        // Sends the request with identity headers only to the registration URL or when a token
        // exists. Otherwise it reports an invalid token and fails the call before it reaches the
        // network. InvalidTokenException is an IOException, so it reaches callers through the
        // normal error path.
        Interceptor mHeaderTokenInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                if (chain.request().url().toString().endsWith("/api/v2/registeration") || AccountManager.hasDeviceToken()) {
                    return chain.proceed(chain.request().newBuilder().addHeader("Content-Type", "application/json").addHeader("UserID", AccountManager.getDeviceId()).addHeader("DevID", AccountManager.getDeviceIdBase64()).addHeader("X-Ypw-Token", AccountManager.getDeviceToken().getBase64Value()).addHeader("User-Agent", userAgent.getUrlEncodedValue()).build());
                } else {
                    invalidTokenSubject.onNext(System.currentTimeMillis());
                    RequestHeaderToken token = AccountManager.getDeviceToken();
                    throw new InvalidTokenException(chain.request().url() + ":" + "Invalid header: devid: " + token.strNewDevId + " token " + token.strToken);
                }
            }
        };


        // Adds a timestamp and a signature to JSON object bodies. An empty body becomes {}, and a
        // body that is not valid JSON makes readTree throw an IOException that fails the call.
        Interceptor mSignInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                com.squareup.okhttp.Request request = chain.request();
                if (request.body() != null) {
                    Buffer buffer = new Buffer();
                    request.body().writeTo(buffer);
                    MediaType mediaType = request.body().contentType();
                    ObjectMapper mapper = new ObjectMapper();

                    // 获取requestbody参数的jsonnode，参数为空时创建空的jsonnode
                    JsonNode jsonNode;
                    if (buffer.size() <= 0) {
                        jsonNode = mapper.createObjectNode();
                    } else {
                        jsonNode = mapper.readTree(buffer.readUtf8());
                    }

                    // 生成时间戳和签名
                    long timeStamp = System.currentTimeMillis();
                    // Only field names are signed, not values. Example: body {"b":1,"a":2} at time
                    // 1700 gives the sign string "a|b|1700". JSON arrays and other non-object
                    // bodies are re-sent without a signature.
                    if (jsonNode.isObject()) {
                        ArrayList<String> keys = new ArrayList<>();
                        Iterator<String> iterator = jsonNode.fieldNames();
                        while (iterator.hasNext()) {
                            keys.add(iterator.next());
                        }
                        // 对参数和时间戳进行签名
                        Collections.sort(keys);
                        String signString = "";
                        for (String key : keys) {
                            signString = signString + key + "|";
                        }
                        signString = signString + String.valueOf(timeStamp);
                        String signature = SignUtils.sign(signString);
                        ((ObjectNode) jsonNode).put("timestamp", timeStamp);
                        ((ObjectNode) jsonNode).put("signature", signature);
                    }

                    // The rebuilt body is attached only for POST, DELETE and PATCH. For any other
                    // method the original request, and its original body, goes through.
                    RequestBody body = RequestBody.create(mediaType, mapper.writeValueAsString(jsonNode));
                    if (request.method().equals("POST")) {
                        request = request.newBuilder().post(body).build();
                    } else if (request.method().equals("DELETE")) {
                        request = request.newBuilder().delete(body).build();
                    } else if (request.method().equals("PATCH")) {
                        request = request.newBuilder().patch(body).build();
                    }
                }


                return chain.proceed(request);
            }
        };

        // A notHandleTokenErr header marks calls whose 401 must not trigger token recovery. The
        // marker is stripped before sending, and the response is returned unchanged either way.
        Interceptor mInvalidTokenAutoHandleInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                boolean toHandleTokenErr = true;
                com.squareup.okhttp.Request request = chain.request();
                Headers headers = request.headers();

                if (headers.get("notHandleTokenErr") != null) {
                    Headers newHeaders = headers.newBuilder().removeAll("notHandleTokenErr").build();
                    request = request.newBuilder().headers(newHeaders).build();
                    LogManager.logPlain("notHandleTokenErr, newHeaders: " + newHeaders.names());
                    toHandleTokenErr = false;
                }

                Response response = chain.proceed(request);

                if (response.code() == 401 && toHandleTokenErr) {
                    LogManager.logPlain("token失效");
                    invalidTokenSubject.onNext(System.currentTimeMillis());
                }
                return response;
            }
        };

        // Registered as a network interceptor, so responses served from the cache do not update
        // the time.
        Interceptor mLastResponseTimeSetter = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                lastResponseTime.set(System.currentTimeMillis());
                return response;
            }
        };

        // Acts only when the caller set Content-Encoding: gzip and there is a body. streamBody
        // compresses as it writes, and its length is unknown. bufferBody runs that write once into
        // memory, so the sent body has a known Content-Length.
        Interceptor mGzipEncodingInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                com.squareup.okhttp.Request orginRequest = chain.request();
                String value = orginRequest.header("Content-Encoding");
                if (orginRequest.body() == null || value == null || !value.equals("gzip")) {
                    return chain.proceed(orginRequest);
                }
                com.squareup.okhttp.Request request = orginRequest.newBuilder()
                        .header("Content-Encoding", "gzip")
                        .method(orginRequest.method(), bufferBody(streamBody(orginRequest.body())))
                        .build();
                return chain.proceed(request);
            }

            private RequestBody bufferBody(final RequestBody body) throws IOException {
                final Buffer buffer = new Buffer();
                body.writeTo(buffer);

                return new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return body.contentType();
                    }

                    @Override
                    public long contentLength() {
                        return buffer.size();
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // snapshot copies without draining the buffer, so the body can be written
                        // again, for example on a retry.
                        sink.write(buffer.snapshot());
                    }
                };
            }

            private RequestBody streamBody(final RequestBody body) {
                return new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return body.contentType();
                    }

                    @Override
                    public long contentLength() {
                        return -1;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                        body.writeTo(gzipSink);
                        // Closing the gzip sink flushes the remaining data and writes the gzip
                        // trailer.
                        gzipSink.close();
                    }
                };
            }
        };

        // Only GET calls are retried, only on SSLException, for at most 3 attempts. Example: fail,
        // fail, succeed returns the third response, while a third failure rethrows. Any other
        // IOException propagates at once, and non-GET calls get one attempt.
        Interceptor mRetryInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                com.squareup.okhttp.Request request = chain.request();

                int retryCount = 0;
                Response response = null;

                if (request.method().equals("GET")) {
                    boolean hasResponse = false;
                    while (!hasResponse && retryCount < 3) {
                        retryCount++;
                        try {
                            response = chain.proceed(request);
                            hasResponse = true;

                        } catch (SSLException e) {
                            LogManager.logInfo("RetryInterceptor", e.getMessage());
                            LogManager.logInfo("RetryInterceptor", e.getLocalizedMessage());
                            if (retryCount == 3) {
                                throw e;
                            }
                        }
                    }
                } else {
                    response = chain.proceed(request);
                }

                return response;
            }
        };


        // Application interceptors run in the order added. Headers are added first, then the body
        // is signed, then gzipped, then checked for 401, and the retry wraps only the network
        // call. A retried GET therefore re-sends the same signed request.
        httpClient = new OkHttpClient();
        imageHttpClient = new OkHttpClient();

        httpClient.interceptors().add(mHeaderTokenInterceptor);
        httpClient.interceptors().add(mSignInterceptor);
        httpClient.interceptors().add(mGzipEncodingInterceptor);
        // token无效处理
        httpClient.interceptors().add(mInvalidTokenAutoHandleInterceptor);
        // GET请求遇到SSLException时重试
        httpClient.interceptors().add(mRetryInterceptor);
        // 记录最后响应时间
        httpClient.networkInterceptors().add(mLastResponseTimeSetter);

        // The deserializers that take the mapper get this same instance. It has the module
        // registered by the time parsing happens, so nested values use the custom deserializers
        // too.
        mapper = new ObjectMapper();
        SimpleModule module = new SimpleModule();
        module.addDeserializer(Game.class, new GameDeserializer());
        module.addDeserializer(CommentInfo.class, new CommentInfoDeserializer());
        module.addDeserializer(LikeAttachment.LikeData.class, new LikeAttachment.LikeDataDeserializer());
        module.addDeserializer(LifeExtendAttachment.LifeExtend.class, new LifeExtendAttachment.LifeExtendDeserializer());
        module.addDeserializer(FollowAttachment.FollowData.class, new FollowAttachment.FollowDataDeserializer());
        module.addDeserializer(UserActivity.class, new UserActivity.ActivityDeserializer(mapper));
        module.addDeserializer(FeedItem.class, new FeedItem.FeedItemDeserializer(mapper));
        module.addDeserializer(TypedData.class, new TypedData.TypedDataDeserializer(mapper));
        module.addDeserializer(UnknowData.class, new UnknowData.UnknowDataDeserializer(mapper));
        mapper.registerModule(module);

        // JSON conversion uses the configured mapper, and calls are returned as Observables.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppContext.getInstance().getServerHost()).client(httpClient).addConverterFactory(JacksonConverterFactory.create(mapper)).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
        initApis(retrofit);

        //init cache
        File cache = AppContext.getInstance().getCacheDir();
        // Without a cache directory neither client gets a disk cache. Otherwise responses get 10
        // MiB and images 100 MiB.
        if (cache != null) {
            httpClient.setCache(new Cache(new File(cache, "HttpResponseCache"), 10 * 1024 * 1024));
            imageHttpClient.setCache(new Cache(new File(cache, "HttpImageCache"), 100 * 1024 * 1024));
        }
    }

    /**
     * Called once a device token is in place: invalid-token reports up to now count as handled.
     */
    public void applyToken() {
        refreshSubject.onNext(System.currentTimeMillis());
    }

    /**
     * Built lazily with a plain client, so none of the app headers, signing or token handling
     * apply. It reuses mapper, so it must be called after init. getWeiboApi works the same way.
     */
    public WeixinApi getWeixinApi() {
        if (weixinApi == null) {
            OkHttpClient client = new OkHttpClient();
            Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.weixin.qq.com").client(client).addConverterFactory(JacksonConverterFactory.create(mapper)).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();

            weixinApi = retrofit.create(WeixinApi.class);
        }
        return weixinApi;
    }

    public WeiboApi getWeiboApi() {
        if (weiboApi == null) {
            OkHttpClient client = new OkHttpClient();
            Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.weibo.com").client(client).addConverterFactory(JacksonConverterFactory.create(mapper)).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();

            weiboApi = retrofit.create(WeiboApi.class);
        }
        return weiboApi;

    }

    /**
     * All five interfaces share the one Retrofit instance and therefore the intercepted
     * httpClient.
     */
    private void initApis(Retrofit retrofit) {
        api = retrofit.create(Api.class);
        danmukuDataSource = retrofit.create(DanmukuDataSource.class);
        threadDataSource = retrofit.create(ThreadDataSource.class);
        commentDataSource = retrofit.create(CommentDataSource.class);
        pluginApi = retrofit.create(PluginApi.class);
    }

    /**
     * If init found no cache directory, getCache returns null. The exception is caught and
     * printed, and the image cache is not cleared either.
     */
    public void clearCache() {
        try {
            httpClient.getCache().evictAll();
            imageHttpClient.getCache().evictAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any pending device payload with a fresh one built from GL strings and system
     * values, then posts it immediately.
     */
    public void collectDeviceInfo(GL10 gl) {
        deviceInfo = new Request();
        deviceInfo.addProperties("OpenGL Version", DeviceInfo.safeString(gl.glGetString(GL10.GL_VERSION)));
        deviceInfo.addProperties("OpenGL Renderer", DeviceInfo.safeString(gl.glGetString(GL10.GL_RENDERER)));
        deviceInfo.addProperties("OpenGL Vendor", DeviceInfo.safeString(gl.glGetString(GL10.GL_VENDOR)));
        deviceInfo.addProperties("OpenGL ES Extensions", DeviceInfo.safeString(gl.glGetString(GL10.GL_EXTENSIONS)));
        deviceInfo.addProperties("OpenGL Max Texture Size", DeviceInfo.getMaxTextureSize());
        deviceInfo.addProperties("SDK", DeviceUtils2.getSdkVersion());
        deviceInfo.addProperties("Model", DeviceUtils2.getModel());
        deviceInfo.addProperties("Device", DeviceUtils2.getDevice());
        deviceInfo.addProperties("Fingerprint", DeviceUtils2.getFingerprint());
        deviceInfo.addProperties("ABI", DeviceUtils2.getSupportedAbis());
        deviceInfo.addProperties("Android_id", DeviceInfo.getAndroidId());
        deviceInfo.addProperties("ID", DeviceUtils2.getBuildId());
        deviceInfo.addProperties("Manufacturer", DeviceUtils2.getManufacturer());

        deviceInfo.addProperties("Display", DeviceUtils2.getDisplay());
        deviceInfo.addProperties("Hardware", DeviceUtils2.getHardware());
        deviceInfo.addProperties("Board", DeviceUtils2.getBoard());
        deviceInfo.addProperties("Product", DeviceUtils2.getProduct());
        deviceInfo.addProperties("Serial", DeviceUtils2.getSerial());

        deviceInfo.addProperties("Total RAM", DeviceInfo.getTotalRam());
        deviceInfo.addProperties("Kernel Architecture", DeviceInfo.getKernelArchitecture());
        deviceInfo.addProperties("Java VM Name", DeviceInfo.getJavaVmName());
        deviceInfo.addProperties("System Features", DeviceInfo.getSystemFeatures());
        deviceInfo.addProperties("Screen Density", DeviceInfo.getScreenDensity());
        deviceInfo.addProperties("Screen DPI", DeviceInfo.getScreenDpi());
        deviceInfo.addProperties("Screen Resolution", DeviceInfo.getScreenResolution());
        deviceInfo.addProperties("Screen Size", DeviceInfo.getScreenSize());
        deviceInfo.addProperties("Screen Layout", DeviceInfo.getScreenLayout());
        deviceInfo.addProperties("IMEI", DeviceInfo.getImei());
        deviceInfo.addProperties("IMSI", DeviceInfo.getImsi());
        deviceInfo.addProperties("OpenGL ES Version", DeviceInfo.getOpenGlEsVersion());
        postDeviceInfo();
    }

    public boolean deviceSent = false;

    /**
     * The pending device payload. It is cleared only after a successful post, so a failed post
     * leaves it for a later postDeviceInfo call.
     */
    Request deviceInfo = null;

    /**
     * Does nothing when no payload is pending. The call runs on the io scheduler and results
     * arrive on the main thread, where a success copies the returned token into AccountManager.
     */
    public void postDeviceInfo() {
        if (deviceInfo != null) {
            api.postDevices(deviceInfo).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestHeaderToken>() {
                @Override
                public void call(RequestHeaderToken token) {
                    AccountManager.copyDeviceToken(token);
                    deviceInfo = null;
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    LogManager.logInfo("post device error:" + throwable.toString());
                }
            });
        }
    }

    /**
     * The body always carries incre 1, whatever count is; count is passed to the api call
     * separately. The response is only logged.
     */
    public void addVideoCount(int count) {
        Request para = new Request();
        para.addProperties("incre", 1);

        api.addVideoCount(count, para).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<com.netease.ypw.android.business.data.dto.Response>() {
            @Override
            public void call(com.netease.ypw.android.business.data.dto.Response response) {
                LogManager.logObject(response);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LogManager.logInfo("AddVideoCount error:" + throwable.toString());
            }
        });
    }


    /**
     * Extends IOException so OkHttp and Retrofit report it like any other failed call.
     */
    public static class InvalidTokenException extends IOException {
        public InvalidTokenException(String detailMessage) {
            super(detailMessage);
        }

        public InvalidTokenException() {
            super();
        }
    }
}
