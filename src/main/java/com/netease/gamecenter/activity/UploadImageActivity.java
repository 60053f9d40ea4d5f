/*
 * Lets the caller get an image from the album picker, the camera or a preset URI, optionally crop
 * it with the system crop activity and optionally upload it, then reports the outcome through the
 * result Intent. onCreate reads the launch extras and builds one Rx chain: a source code becomes
 * picked URIs, each URI may be swapped for a cropped copy, is turned into an existing File, and is
 * uploaded or mapped to null, and all results are gathered into a list. Three subjects bridge the
 * outside steps: pickSubject is fed by the picker listener and by onActivityResult for camera and
 * gallery results, cropSubject by onActivityResult for crop results, and uploadSubject by the
 * ImageCropper callbacks. Success goes to onListSelected and any error to onSelectError; both
 * record state that buildResultIntent reads, set the result and finish, showing a notification
 * popup first when enabled.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.ypw.android.business.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

import unnamed.ImageCropper;
import unnamed.DialogUtils;
import unnamed.MediaSelector;
import unnamed.NotificationPopup;
import unnamed.FileUtils2;
import unnamed.PageTraceZones;

public class UploadImageActivity extends BaseActivity implements ImageCropper.UploadCallback{

  /**
   * Request codes matched in onActivityResult to route camera, gallery and crop results to the
   * subject waiting for them.
   */
  private static final int RC_TAKE_PHOTO = 0x3ea;
  private static final int RC_PICK_PHOTO = 0x3e9;
  private static final int RC_CROP_IMAGE = 0x3eb;

  //预设状态值
  private static final int UPLOAD_ERROR_DEFAULT_VALUE = -999999;
  /**
   * Values of EXTRA_CHOOSE_PIC_TYPE; onCreate maps each to a picker hint, and any other value,
   * including the default 0, gets the all-pictures hint.
   */
  private static final int CHOOSE_PIC_TYPE_USER_ICON = 1;
  private static final int CHOOSE_PIC_TYPE_COMMUNITY_ICON = 2;
  private static final int CHOOSE_PIC_TYPE_USER_COMMUNITY_ICON = 3;

  //常量值
  private static final int TAKE_PHOTO = 1002;
  private static final int OPEN_ALBUM = 1001;

  /**
   * Launch extras read by readIntentExtras; with none set, only album picking of a single image
   * runs, with no crop, upload or popup.
   */
  private static final String EXTRA_ENABLE_TAKE_PHOTO = "enable_take_photo";
  private static final String EXTRA_ENABLE_CHOOSE_PIC = "enable_choose_pic";
  // Intent申请crop启动时附带
  private static final String EXTRA_ENABLE_CROP = "enable_crop";
  // 直接申请裁剪大小，适用于大小固定的pic区域
  private static final String EXTRA_CROP_X = "crop_x";
  private static final String EXTRA_CROP_Y = "crop_y";

  private static final String EXTRA_ENABLE_UPLOAD = "enable_upload";

  /**
   * When set, the crop output, and the camera output when cropping is off, goes to this path
   * instead of a timestamped cache file.
   */
  private static final String EXTRA_OUTPUT_FILE_PATH = "out_put_file_path";

  /**
   * String form of the URI used as the image when neither album nor camera is enabled.
   */
  private static final String EXTRA_PRESET_IMAGE_URI = "preset_image_uri";
  //完成popup
  private static final String EXTRA_ENABLE_POPUP = "enable_popup";
  private static final String EXTRA_SUCCESS_POPUP_TEXT = "success_popup_text";
  private static final String EXTRA_FAIL_POPUP_TEXT = "fail_popup_text";
  private static final String EXTRA_MAX_COUNT_OF_SELECTABLE_IMG = "max_count_of_selectable_img";
  private static final String EXTRA_CHOOSE_PIC_TYPE = "choose_pic_type";

  //调用activity返回值
  //UPLOAD结果
  public static final String EXTRA_UPLOAD_IMAGE_URL = "upload_image_url";
  public static final String EXTRA_UPLOAD_ERROR_CODE = "upload_error_code";
  /**
   * EXTRA_OUTPUT_IMAGE_URI holds only the last processed URI, while EXTRA_OUTPUT_IMAGE_URIS lists
   * every one in processing order.
   */
  public static final String EXTRA_OUTPUT_IMAGE_URI = "out_put_image_uri";
  public static final String EXTRA_OUTPUT_IMAGE_URIS = "output_image_uris";
  public static final String EXTRA_ERROR_INFO = "error_info";

  /**
   * File URI the camera is told to write to; onActivityResult emits this rather than the returned
   * Intent's data.
   */
  private Uri captureUri;
  /**
   * Destination given to the crop activity, emitted into cropSubject when the crop returns
   * RESULT_OK.
   */
  private Uri cropUri;
  private Uri presetUri;

  private boolean enableTakePhoto = false;
  private boolean enableChoosePic = true;
  private boolean enableCrop = false;
  private boolean enableUpload = false;

  private boolean enablePopup = false;

  private String outputFilePath = null;

  private String successPopupText = null;
  private String failPopupText = null;

  /**
   * Aspect values for the crop intent; only values above zero are passed, so the default -1 leaves
   * the aspect unset.
   */
  private int cropX = -1;
  private int cropY = -1;

  private int maxSelectableCount = 1;
  private int choosePicType = 0;
  private String pickerTitle;

  /**
   * Every URI that reached the map step, in order, for EXTRA_OUTPUT_IMAGE_URIS; lastOutputUri is
   * the most recent of them.
   */
  private List<Uri> outputUris = new ArrayList<>();
  private Uri lastOutputUri;
  private String uploadedUrl;
  /**
   * Set by onUploadFailed before the upload subject errors.
   */
  private int uploadErrorCode = UPLOAD_ERROR_DEFAULT_VALUE;

  private String errorMessage;

  //是否并未取消对话框
  private boolean dialogNotCancelled = true;
  private MediaSelector mediaPicker;

  @Override
  public String getScreenName() {
    return PageTraceZones.placeholder;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so it is already in place while the base class runs its own
    // onCreate.
    traceMode = TRACE_MODE_MANUAL;
    super.onCreate(savedInstanceState);

    // Must run before the switch and the chain below, which read choosePicType, the enable flags
    // and presetUri.
    readIntentExtras();

    switch (choosePicType) {
      case CHOOSE_PIC_TYPE_USER_ICON :
        pickerTitle = "选择用户封面";
      break;
      case CHOOSE_PIC_TYPE_COMMUNITY_ICON :
        pickerTitle = "选择小组封面";
      break;
      case CHOOSE_PIC_TYPE_USER_COMMUNITY_ICON :
        pickerTitle = "选择小组头像";
      break;
      default:
        pickerTitle ="所有图片";
        break;
    }

    //获取origin
    createImageSource()
            .flatMap(new Func1<Integer, Observable<Uri>>() {
              @Override
              public Observable<Uri> call(Integer source) {
                // Turns the source code into a stream of URIs: the album picker emits each
                // selected item then completes, the camera emits captureUri once via
                // onActivityResult, and the preset URI is used only when the source is -1 and
                // presetUri is set; anything else errors and ends in onSelectError.
                Observable<Uri> observable;
                if ( source == OPEN_ALBUM ) {
                  mediaPicker = new MediaSelector.Builder()
                          .setMode(20)
                          .setMaxCount(maxSelectableCount)
                          .setHint(pickerTitle)
                          .setListener(new MediaSelector.MediaSelectListener() {
                            @Override
                            public void onSelected(List<MediaInfo> list) {
                              // A null or empty selection is ignored; pickSubject receives no
                              // event from this call.
                              if(null == list || 0 == list.size()){
                                return;
                              }
                              for(MediaInfo ml : list) {
                                pickSubject.onNext(Uri.parse(ml.uri));
                              }
                              // Completing after the last item lets toList emit once every
                              // selected image has passed through crop and upload.
                              pickSubject.onCompleted();
                            }
                            @Override
                            public void onCancel() {
                              // Cancelling errors the chain, so onSelectError finishes with
                              // RESULT_CANCELED.
                              pickSubject.onError(new Throwable("选择图片取消"));
                            }
                          })
                          .build();
                  mediaPicker.startLoading(UploadImageActivity.this);
                  // The returned subject gets the picker's events later, once the user picks or
                  // cancels.
                  observable = pickSubject;
                } else if(source == TAKE_PHOTO) {
                  // launchCamera starts the capture activity; onActivityResult later pushes
                  // captureUri or an error into pickSubject.
                  launchCamera();
                  observable = pickSubject;
                } else if (source == -1 && presetUri != null ) {
                  observable = Observable.just(presetUri);
                } else {
                  observable = Observable.error(new Throwable("no picture source"));
                }
                return observable;
              }
            })
            //获取提供作输出来源的图片
            .concatMap(new Func1<Uri, Observable<Uri>>() {
              @Override
              public Observable<Uri> call(Uri origin) {
                Observable<Uri> observable;
                if ( enableCrop ) {
                  // A new ReplaySubject is made for this crop, so a result pushed by
                  // onActivityResult is kept until concatMap subscribes to it.
                  cropSubject = new SerializedSubject<>(ReplaySubject.<Uri>create());
                  startCrop(origin);
                  observable = cropSubject;
                }else {
                  // Without cropping the picked URI passes through unchanged.
                  observable = Observable.just(origin);
                }
                return observable;
              }
            })
            //提供作输出file
            .map(new Func1<Uri, File>() {
              @Override
              public File call(Uri outputImage) {
                // Recorded before the file check, so a URI whose file is missing still appears in
                // the result extras.
                outputUris.add(outputImage);
                lastOutputUri = outputImage;
                File file = FileUtils2.uriToFile(outputImage);
                if(file != null && file.exists()) {
                  return file;
                }else {
                  // Exceptions.propagate wraps the checked Throwable in a RuntimeException, so
                  // onSelectError sees the cause's toString as message, e.g. "java.lang.Throwable:
                  // no image file".
                  throw Exceptions.propagate(new Throwable("no image file"));
                }
              }
            })
            //进行图片上传
            .flatMap(new Func1<File, Observable<String>>() {
              @Override
              public Observable<String> call(File outputImageFile) {
                Observable<String> observable;
                if (enableUpload) {
                  // Returns uploadSubject, which the ImageCropper callbacks later complete with
                  // the URL or fail.
                  observable = uploadFile(outputImageFile);
                } else {
                  // Without upload each image maps to null, so the list holds nulls and
                  // uploadedUrl stays null.
                  observable = Observable.just(null);
                }
                return observable;
              }
            })
            .toList()
            .subscribe(onListSelected, onSelectError);
  }

  /**
   * Only the first list entry becomes uploadedUrl, while buildResultIntent still adds the output
   * URIs of every image; an empty list returns without setting a result or finishing.
   */
  Action1<List<String>> onListSelected = new Action1<List<String>>() {
    @Override
    public void call(List<String> strings) {
      handleList(strings);
    }

    public void handleList(List<String> uploadImages) {
      if ( null == uploadImages || uploadImages.size() == 0) {
        return;
      }
      uploadedUrl = uploadImages.get(0);
      setResult(Activity.RESULT_OK, buildResultIntent());
      if (enablePopup) {
        finishWithPopup(true);
      } else {
        finish();
        overridePendingTransition(-1, -1);
      }
    }
  };

  /**
   * Single-URL form of the success handler: stores the URL as given, even null, and finishes with
   * RESULT_OK.
   */
  Action1<String> onUrlSelected = new Action1<String>() {
    @Override
    public void call(String url) {
      handleUrl(url);
    }

    public void handleUrl(String url){
      uploadedUrl = url;
      setResult(Activity.RESULT_OK, buildResultIntent());
      if (enablePopup) {
        finishWithPopup(true);
      } else {
        finish();
        overridePendingTransition(-1, -1);
      }
    }
  };

  /**
   * Any failure in the chain, such as a cancel, missing source or file, crop or upload error, ends
   * here; the message goes into EXTRA_ERROR_INFO and is the fail popup text when none was
   * supplied.
   */
  Action1<Throwable> onSelectError = new Action1<Throwable>() {
    @Override
    public void call(Throwable e) {
      handleError(e);
    }

    public void handleError(Throwable e) {
      errorMessage = e.getMessage();
      // The result still carries any output URIs recorded before the failure.
      setResult(Activity.RESULT_CANCELED, buildResultIntent());
      if (enablePopup) {
        finishWithPopup(false);
      } else {
        finish();
        overridePendingTransition(-1,-1);
      }
    }
  };


  /**
   * Bridges returned activity results into the Rx chain: gallery and camera results feed
   * pickSubject, crop results feed the current cropSubject; each success emits one URI and
   * completes, anything else errors.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode,resultCode,data);
    switch (requestCode) {
      case RC_PICK_PHOTO:
        // A gallery result needs both RESULT_OK and a non-null data URI.
        if(resultCode == RESULT_OK && data != null && data.getData() != null) {
          pickSubject.onNext(data.getData());
          pickSubject.onCompleted();
        }else {
          pickSubject.onError(new Throwable("选择图片取消或出错"));
        }
      break;
      case RC_TAKE_PHOTO:
        // The camera result is checked against captureUri, set by launchCamera, not against the
        // returned data.
        if(resultCode == RESULT_OK && captureUri != null) {
          pickSubject.onNext(captureUri);
          pickSubject.onCompleted();
        } else {
          pickSubject.onError(new Throwable("拍照取消或出错"));
        }
      break;
      case RC_CROP_IMAGE:
        if(resultCode == RESULT_OK) {
          // cropUri was set by startCrop before the crop activity was launched.
          cropSubject.onNext(cropUri);
          cropSubject.onCompleted();
        } else {
          cropSubject.onError(new Throwable("取消裁剪"));
        }
      break;
      default:
      break;
    }
  }

  /**
   * A null Intent leaves every field at its initializer. An empty preset string leaves presetUri
   * null, so the -1 source then ends in the "no picture source" error.
   */
  private void readIntentExtras() {
    Intent intent = getIntent();
    if (intent != null) {

      choosePicType = intent.getIntExtra(EXTRA_CHOOSE_PIC_TYPE, 0);
      maxSelectableCount = intent.getIntExtra(EXTRA_MAX_COUNT_OF_SELECTABLE_IMG, 1);
      enableTakePhoto = intent.getBooleanExtra(EXTRA_ENABLE_TAKE_PHOTO, false);
      enableChoosePic = intent.getBooleanExtra(EXTRA_ENABLE_CHOOSE_PIC, true);
      enableCrop = intent.getBooleanExtra(EXTRA_ENABLE_CROP, false);
      enableUpload = intent.getBooleanExtra(EXTRA_ENABLE_UPLOAD, false);
      enablePopup = intent.getBooleanExtra(EXTRA_ENABLE_POPUP,false);

      cropX = intent.getIntExtra(EXTRA_CROP_X, -1);
      cropY = intent.getIntExtra(EXTRA_CROP_Y, -1);

      outputFilePath = intent.getStringExtra(EXTRA_OUTPUT_FILE_PATH);

      String presetUriStr = intent.getStringExtra(EXTRA_PRESET_IMAGE_URI);
      if (!TextUtils.isEmpty(presetUriStr)) {
        presetUri = Uri.parse(presetUriStr);
      }

      successPopupText = intent.getStringExtra(EXTRA_SUCCESS_POPUP_TEXT);
      failPopupText = intent.getStringExtra(EXTRA_FAIL_POPUP_TEXT);
    }
  }

  /**
   * Starts from a copy of the launching Intent, so the caller's extras return with the results,
   * and adds each result only when it has a value. Example: one cropped, non-uploaded pick yields
   * EXTRA_OUTPUT_IMAGE_URI, a one-element EXTRA_OUTPUT_IMAGE_URIS and the same URI as data, with
   * no upload URL or error code.
   */
  private Intent buildResultIntent() {
    Intent intent = new Intent(getIntent());
    if (errorMessage != null) {
      intent.putExtra(EXTRA_ERROR_INFO, errorMessage);
    }
    if (uploadErrorCode != UPLOAD_ERROR_DEFAULT_VALUE ) {
      intent.putExtra(EXTRA_UPLOAD_ERROR_CODE, uploadErrorCode);
    }
    //上传失败时无uploadImageUrl
    if(!TextUtils.isEmpty(uploadedUrl)) {
      intent.putExtra(EXTRA_UPLOAD_IMAGE_URL, uploadedUrl);
    }
    //只存入最后一个
    if (lastOutputUri != null) {
      intent.putExtra(EXTRA_OUTPUT_IMAGE_URI, lastOutputUri.toString());
      //setData 存的也是经过裁剪后的outputUri
      intent.setData(lastOutputUri);
    }

    if(outputUris.size() != 0) {
      ArrayList<String> uriStrings = new ArrayList<>(outputUris.size());
      for(Uri uri : outputUris) {
        uriStrings.add(uri.toString());
      }
      intent.putStringArrayListExtra(EXTRA_OUTPUT_IMAGE_URIS, uriStrings);
    }
    return intent;
  }

  /**
   * Emits one source code: with both album and camera enabled it shows a dialog and emits the
   * tapped option, camera listener first, album second, in the order of the R.array.avatar_select
   * strings; otherwise OPEN_ALBUM, TAKE_PHOTO, or -1 when neither is enabled.
   */
  Observable<Integer> createImageSource() {
    Observable<Integer> ret;
    if (enableChoosePic && enableTakePhoto) {
      ret = Observable.create(new Observable.OnSubscribe<Integer>() {
        @Override
        public void call(final Subscriber<? super Integer> subscriber) {
          List<String> values = Arrays.asList(getResources().getStringArray(R.array.avatar_select));
          List<View.OnClickListener> actions = new ArrayList<>();
          actions.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Cleared before emitting so the dismiss that follows a choice is not taken as a
              // cancel.
              dialogNotCancelled = false;
              subscriber.onNext(TAKE_PHOTO);
              subscriber.onCompleted();
            }
          });
          actions.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialogNotCancelled = false;
              subscriber.onNext(OPEN_ALBUM);
              subscriber.onCompleted();
            }
          });
          DialogUtils.showTitledListDialog(UploadImageActivity.this, "", values, actions)
                  .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                      // 前一次弹框选择完毕后，触发onDismiss回调，不视为取消
                      if (dialogNotCancelled) {
                        // Completing with no item makes toList deliver an empty list, which
                        // onListSelected ignores; the activity finishes here without setting a
                        // result.
                        subscriber.onCompleted();
                        UploadImageActivity.this.finish();
                      }
                    }
                  });
        }
      });
    } else if(enableChoosePic) {
      ret = Observable.just(OPEN_ALBUM);
    } else if(enableTakePhoto) {
      ret = Observable.just(TAKE_PHOTO);
    } else {
      ret = Observable.just(-1);
    }
    return ret;
  }

  /**
   * Fails pickSubject when the device lacks the camera feature or no activity resolves the capture
   * intent.
   */
  private void launchCamera() {
    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      //如果没有启用裁剪时，且intent指定了输出路径时，可使照片直接保存在指定的path
      if (intent.resolveActivity(getPackageManager()) != null) {
        // With cropping on, the photo goes to a timestamped cache file and only the crop output
        // uses outputFilePath, so the two steps never share a file; without cropping and with a
        // path, the photo is saved there directly.
        if(enableCrop || TextUtils.isEmpty(outputFilePath)) {
          File cacheDir = AppContext.getInstance().getExternalCacheDir();
          captureUri = Uri.fromFile(new File(cacheDir, "capture_cache_" + new Date().getTime()));
        } else {
          captureUri = Uri.fromFile(new File(outputFilePath));
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(intent, RC_TAKE_PHOTO);
      } else {
        pickSubject.onError(new Throwable("resolveActivity error"));
      }
    } else {
      pickSubject.onError(new Throwable("no camera permission"));
    }
  }

  /**
   * Launches the crop activity on source, writing JPEG output to cropUri instead of returning
   * bitmap data; the result arrives in onActivityResult under RC_CROP_IMAGE. A null source fails
   * cropSubject at once.
   */
  private void startCrop(Uri source) {
    if (source == null) {
      cropSubject.onError(new Throwable("crop image uri is null"));
      return;
    }
    File cacheDir = AppContext.getInstance().getExternalCacheDir();
    File cropCacheFile;

    // Without outputFilePath the crop goes to a cache file named with the current time in
    // milliseconds.
    if(TextUtils.isEmpty(outputFilePath)) {
      String cropCacheName = "crop_cache_" + new Date().getTime();
      cropCacheFile = new File(cacheDir, cropCacheName);
    } else {
      cropCacheFile = new File(outputFilePath);
    }
    cropUri = Uri.fromFile(cropCacheFile);
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(source, "image/*");
    intent.putExtra("crop", "true");

    // Aspect extras are added only for positive values; with the default -1 the crop activity gets
    // none.
    if (cropX > 0) {
      intent.putExtra("aspectX", cropX);
    }

    if (cropY > 0) {
      intent.putExtra("aspectY", cropY);
    }

    intent.putExtra("noFaceDetection", true);
    intent.putExtra("return-data", false);
    intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
    intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
    startActivityForResult(intent, RC_CROP_IMAGE);
  }

  /**
   * Starts the upload through ImageCropper with this activity as callback and tag 0, and returns
   * uploadSubject, whose value or error comes later from onUploadSuccess or onUploadFailed; a
   * missing file fails it at once.
   */
  private Observable uploadFile(File file) {
    if (file != null && file.exists()) {
      ImageCropper.getInstance().upload(file, this, this, 0);
    } else {
      uploadSubject.onError(new Throwable("待上传图片为空"));
    }
    return uploadSubject;
  }

  /**
   * Picks the popup text, waits for the popup's dismissal, then finishes. Success text gets a
   * default only when upload is on, and fail text falls back to errorMessage, so a non-upload
   * success with no custom text shows no popup.
   */
  private void finishWithPopup(final boolean success) {
    if(enableUpload && TextUtils.isEmpty(successPopupText)) {
      successPopupText = "图片上传成功";
    }

    if(TextUtils.isEmpty(failPopupText)) {
      failPopupText = errorMessage;
    }

    Observable.create(new Observable.OnSubscribe<Void>() {
      @Override
      public void call(final Subscriber<? super Void> subscriber) {
        String message;
        if (success) {
          message = successPopupText;
        } else {
          message = failPopupText;
        }
        // An empty message emits at once, so the activity finishes without showing a popup.
        if (TextUtils.isEmpty(message)) {
          subscriber.onNext(null);
          subscriber.onCompleted();
        } else {
          NotificationPopup.OnDismissListener onDismissListener = new NotificationPopup.OnDismissListener() {
            @Override
            public void onDismiss() {
              subscriber.onNext(null);
              subscriber.onCompleted();
            }
          };
          if (success) {
            NotificationPopup.showNotification(UploadImageActivity.this, message, onDismissListener);
          } else {
            NotificationPopup.showError(UploadImageActivity.this, message, onDismissListener);
          }
        }
      }
    }).subscribe(new Action1<Void>() {
      @Override
      public void call(Void aVoid) {
        done(aVoid);
      }
      public void done(Void aVoid) {
        finish();
        overridePendingTransition(-1, -1);
      }
    }, new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {
        fail(throwable);
      }
      public void fail(Throwable e) {
        finish();
        overridePendingTransition(-1, -1);
      }
    });
  }

  /**
   * SerializedSubject delivers calls from the picker listener and onActivityResult one at a time;
   * as a PublishSubject it passes on only events sent after subscription.
   */
  private Subject<Uri,Uri> pickSubject = new SerializedSubject<Uri, Uri>(PublishSubject.<Uri>create());

  /**
   * Replaced with a new instance each time a crop starts; onActivityResult writes to whichever
   * instance is current.
   */
  private Subject<Uri,Uri> cropSubject = new SerializedSubject<>(ReplaySubject.<Uri>create());

  /**
   * Created once and returned by every uploadFile call; as a ReplaySubject it hands any subscriber
   * the value or error already sent.
   */
  private Subject<String,String> uploadSubject =  new SerializedSubject<>(ReplaySubject.<String>create());

  @Override
  public void onUploadSuccess(int tag, String url) {
    uploadSubject.onNext(url);
    uploadSubject.onCompleted();
  }

  @Override
  public void onUploadFailed(int tag, int errorCode) {
    // Stored before the error so buildResultIntent, run from onSelectError, includes it; code 500
    // gives the message 上传图片失败[500].
    uploadErrorCode = errorCode;
    uploadSubject.onError(new Throwable("上传图片失败["+errorCode+"]"));
  }
}
