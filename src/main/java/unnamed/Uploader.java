/*
 * Uploads a file and reports progress as an RxJava stream. upload first requests an upload config.
 * When subscribed, Observable.create starts an UploadClient upload with it and turns the listener
 * callbacks into events: throttled progress items, then one finished item followed by completion,
 * or an error.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netease.gamecenter.api.ApiService;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class Uploader {
	public static int retryCount = 5;
	/**
	 * Minimum gap in milliseconds between forwarded progress events; shared by all uploads.
	 */
	public static long progressIntervalMs = 100;

	/**
	 * Progress items have finished false and no url; the final item has finished true, the url,
	 * zero byte counts, and the MIME type when the response could be parsed.
	 */
	public static class UploadProgress {
		public String url;
		public String mimeType;
		public int bytesSent;
		public int totalBytes;
		public boolean finished = false;
	}

	/**
	 * Unknown response fields are ignored, so only mime and fsize are read.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class UploadResponse {
		@JsonProperty("mime")
		public String mimeType;
		@JsonProperty("fsize")
		public long fileSize = 0;
	}

	public static Observable<UploadProgress> upload(final Context context, final File file) {
		ApiService service = ApiService.getInstance();
		return service.api.getFpToken().flatMap(new Func1<UploadConfig, Observable<UploadProgress>>() {
			@Override
			public Observable<UploadProgress> call(final UploadConfig config) {
				return Observable.create(new Observable.OnSubscribe<UploadProgress>() {
					@Override
					public void call(final Subscriber<? super UploadProgress> subscriber) {
						UploadClient client = new UploadClient(config.url);
						try {
							LogManager.logPlain("uploadFile upload start");
							client.upload(context, config.token, file, new UploadListener() {
								// Starting at 0 lets the first progress callback through at once.
								long lastProgressTime = 0;

								@Override
								public void onFailure(int code, String message, Throwable tr) {
									super.onFailure(code, message, tr);

									// A failure with no throwable is reported as a plain Throwable
									// built from the message.
									Throwable error = (tr == null) ? new Throwable(message) : tr;
									subscriber.onError(error);
								}

								@Override
								public void onProgress(int bytesSent, int totalBytes) {
									super.onProgress(bytesSent, totalBytes);
									UploadProgress progress = new UploadProgress();
									progress.bytesSent = bytesSent;
									progress.totalBytes = totalBytes;
									progress.finished = false;

									// 按 progressIntervalMs 限制进度通知频率
									long currentMs = System.currentTimeMillis();
									// Example: with a 100 ms interval, callbacks at 0, 60 and 150
									// ms forward only the first and the last; the gap must exceed
									// the interval, so exactly 100 ms is dropped.
									if (currentMs - lastProgressTime > progressIntervalMs) {
										subscriber.onNext(progress);
										lastProgressTime = currentMs;
									}
								}

								@Override
								public void onSuccess(int code, String resultOrMessage, Header[] headers, String responseBody) {
									super.onSuccess(code, resultOrMessage, headers, responseBody);
									UploadProgress progress = new UploadProgress();
									progress.url = resultOrMessage;
									progress.finished = true;
									// A missing or unparsable body only leaves mimeType null;
									// success is still reported.
									if (!TextUtils.isEmpty(responseBody)) {
										try {
											UploadResponse res = ApiService.getInstance().mapper.readValue(responseBody, UploadResponse.class);
											if (res != null) {
												progress.mimeType = res.mimeType;
											}
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									subscriber.onNext(progress);
									subscriber.onCompleted();
								}
							});
						} catch (Exception e) {
							// Exceptions thrown while starting the upload become an error on the
							// stream.
							LogManager.logInfo("error: " + e.toString());
							subscriber.onError(e);
						}
					}
				});
			}
		});
	}
}
