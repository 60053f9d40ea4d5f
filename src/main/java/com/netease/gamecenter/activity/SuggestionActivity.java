/*
 * Collects a feedback report with a text description, a contact string and up to three pictures,
 * then sends it to the report API. Each picture slot has its own path, uploaded URL and upload
 * state, and all three sets use the index 1 to 3 (or 101 to 103 as picker request codes). Posting
 * starts an upload for each slot that still needs one. The upload callbacks recompute a combined
 * status, and only when nothing is in flight and nothing has errored do they call submitReport.
 * The draft (text and image paths) is restored from ConfigCache in onCreate, saved there on back,
 * and removed after a successful report.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.Response;
import com.netease.gamecenter.view.KzTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.TraceManager;
import unnamed.ImagePicker;
import unnamed.AccountManager;
import unnamed.ConfigCache;
import unnamed.TintUtil;
import unnamed.DeviceInfo;
import unnamed.ImageCropper;
import unnamed.FileUtil;
import unnamed.Logger2;
import unnamed.NotificationPopup;
import unnamed.ToastBuilder;
import unnamed.ErrorSubscriber;
import unnamed.ReportRequest;

public class SuggestionActivity extends SecondaryBaseActivity implements ImageCropper.UploadCallback {
    private ImageView image1, image2, image3, cancel1, cancel2, cancel3;
    private EditText descriptionInput, contactInput;
    private KzTextView postButton;
    private String imagePath1, imagePath2, imagePath3, contact, description;
    /**
     * Server URLs for the three slots. Each is set only by onUploadSuccess and cleared whenever
     * its slot gets a new picture, is cancelled or fails. A null URL is what ReportRequest
     * receives for an unused slot.
     */
    private String uploadUrl1, uploadUrl2, uploadUrl3;
    private TextView expandContent;
    private View expandPanel;
    private ImageView expandArrow;
    private TextView cautionText;
    /**
     * A new slot starts as UPLOAD_FAILURE, which here means nothing has been uploaded yet. It does
     * not mean an attempt failed.
     */
    private int uploadState1 = UPLOAD_FAILURE;
    private int uploadState2 = UPLOAD_FAILURE;
    private int uploadState3 = UPLOAD_FAILURE;
    /**
     * True means no submission is in flight and a new one may start. The post handler sets it
     * false, and it goes back to true only on report success, report error or a reported upload
     * error.
     */
    private boolean canSubmit = true;
    /**
     * One record per slot, at positions 0 to 2 for upload index 1 to 3. Before an upload its
     * "time_cost" holds the start time in milliseconds, and a callback replaces that with the
     * elapsed time.
     */
    private ArrayList<HashMap<String,String>> uploadRecords = new ArrayList<>();
    /**
     * Formats kilobytes to two decimals. A 1536-byte file gives 1536 / 1024.0 = 1.5, written as
     * "1.50".
     */
    private NumberFormat sizeFormat = new DecimalFormat("#0.00");

    @Override
    public String getPageName() {
        return "Suggestion";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        initAppBar(R.id.activity_suggestion_appbar, TintUtil.getTintedDrawable(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "问题与建议", null, null, null, null);
        appBarIcon.setOnClickListener(clickListener);

        View upload1 = findViewById(R.id.img1);
        image1 = (ImageView) upload1.findViewById(R.id.item_upload_img_main);
        image1.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_picture, R.color.ColorIconPrimary));
        cancel1 = (ImageView) upload1.findViewById(R.id.item_upload_img_cancel);
        View upload2 = findViewById(R.id.img2);
        image2 = (ImageView) upload2.findViewById(R.id.item_upload_img_main);
        image2.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_picture, R.color.ColorIconPrimary));
        cancel2 = (ImageView) upload2.findViewById(R.id.item_upload_img_cancel);
        View upload3 = findViewById(R.id.img3);
        image3 = (ImageView) upload3.findViewById(R.id.item_upload_img_main);
        image3.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_picture, R.color.ColorIconPrimary));
        cancel3 = (ImageView) upload3.findViewById(R.id.item_upload_img_cancel);

        descriptionInput = (EditText) findViewById(R.id.activity_suggestion_description);
        contactInput = (EditText) findViewById(R.id.activity_suggestion_contact);
        postButton = (KzTextView) findViewById(R.id.activity_suggestion_post_btn);
        expandPanel = findViewById(R.id.activity_suggestion_expan);
        expandArrow = (ImageView) findViewById(R.id.activity_suggestion_expan_arrow);
        expandContent = (TextView) findViewById(R.id.activity_suggestion_expan_content);

        TextView title = (TextView) findViewById(R.id.activity_suggestion_title);
        title.setText(ConfigCache.getString("recommend_suggest_title"));
        expandContent.setText(ConfigCache.getString("recommend_suggest_content"));

        cautionText = (TextView) findViewById(R.id.activity_suggestion_caution);

        // The watcher is attached before the draft text is set below. That setText therefore runs
        // updateSubmitState, so the post button starts out enabled or disabled to match the
        // restored text.
        descriptionInput.addTextChangedListener(textWatcher);
        expandPanel.setOnClickListener(clickListener);

        description = ConfigCache.getString("suggestion_text");
        imagePath1 = ConfigCache.getString("suggestion_upload_image");
        imagePath2 = ConfigCache.getString("suggestion_upload_image2");
        imagePath3 = ConfigCache.getString("suggestion_upload_image3");
        // The contact comes from the signed-in user's phone when there is one, and otherwise from
        // the value stored on the last post.
        if (FileUtil.isEmpty(contact) && (AccountManager.getCurrentUser() != null) && !FileUtil.isEmpty(AccountManager.getCurrentUser().phone)) {
            contact = AccountManager.getCurrentUser().phone;
        }
        if (FileUtil.isEmpty(contact)) {
            contact = ConfigCache.getString("gamefeedback_phone_text");
        }
        descriptionInput.setText(description);
        contactInput.setText(contact);
        // All cancel buttons start hidden, and showImage reveals one only when its stored path
        // still loads into the view.
        cancel1.setVisibility(View.GONE);
        cancel2.setVisibility(View.GONE);
        cancel3.setVisibility(View.GONE);
        showImage(image1, cancel1, imagePath1);
        showImage(image2, cancel2, imagePath2);
        showImage(image3, cancel3, imagePath3);

        postButton.setOnClickListener(clickListener);
        image1.setOnClickListener(clickListener);
        cancel1.setOnClickListener(clickListener);
        image2.setOnClickListener(clickListener);
        cancel2.setOnClickListener(clickListener);
        image3.setOnClickListener(clickListener);
        cancel3.setOnClickListener(clickListener);


        // Must run before any upload starts, because the post handler and both callbacks index
        // this list by slot.
        for (int i=0; i<3; i++) {
            uploadRecords.add(new HashMap<String, String>());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // inSampleSize 2 decodes the preview at half width and half height, a quarter of the
        // pixels. The upload itself reads the file at full size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        ContentResolver resolver = getContentResolver();

        // Codes 101 to 103 are the ones clickListener passes to ImagePicker.pick for image1 to
        // image3. A cancelled pick or a null URI leaves the slot unchanged.
        if (requestCode == 101 && resultCode == RESULT_OK && null != data) {
            Uri uri = data.getData();
            Logger2.log("dev: uri is " + (uri == null ? "null" : "not null"));
            if (uri == null) return;
            imagePath1 = uri.toString();
            // A new picture discards any earlier uploaded URL and marks the slot as not uploaded,
            // so the next post uploads this picture.
            uploadUrl1 = null;
            uploadState1 = UPLOAD_FAILURE;
            try {
                Bitmap mBitmap = decodeUri(resolver, uri, options);
                image1.setImageBitmap(mBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            cancel1.setVisibility(View.VISIBLE);
        }
        if (requestCode == 102 && resultCode == RESULT_OK && null != data) {
            Uri uri = data.getData();
            if (uri == null) return;
            imagePath2 = uri.toString();
            uploadUrl2 = null;
            uploadState2 = UPLOAD_FAILURE;
            try {
                Bitmap mBitmap = decodeUri(resolver, uri, options);
                image2.setImageBitmap(mBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            cancel2.setVisibility(View.VISIBLE);
        }
        if (requestCode == 103 && resultCode == RESULT_OK && null != data) {
            Uri uri = data.getData();
            if (uri == null) return;
            imagePath3 = uri.toString();
            uploadUrl3 = null;
            uploadState3 = UPLOAD_FAILURE;
            try {
                Bitmap mBitmap = decodeUri(resolver, uri, options);
                image3.setImageBitmap(mBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            cancel3.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens the URI through the resolver and decodes it with the given options. The stream is
     * closed in the finally block whether or not decoding succeeds. An unopenable URI throws
     * FileNotFoundException to the caller.
     */
    private Bitmap decodeUri(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The draft is written before super.onBackPressed, so it is stored before the activity
        // starts to finish.
        saveDraft();
        super.onBackPressed();
    }

    /**
     * Saves the description and the three image paths under the keys onCreate reads back. The
     * contact is not part of the draft; the post handler stores it separately.
     */
    private void saveDraft() {
        description = descriptionInput.getText().toString();
        // When the text and all three paths count as empty, any earlier draft is deleted rather
        // than overwritten with empty values.
        if (FileUtil.isEmpty(description) && FileUtil.isEmpty(imagePath1) && FileUtil.isEmpty(imagePath2) && FileUtil.isEmpty(imagePath3)) {
            clearDraft();
        } else {
            ConfigCache.putString("suggestion_text", description);
            ConfigCache.putString("suggestion_upload_image", imagePath1);
            ConfigCache.putString("suggestion_upload_image2", imagePath2);
            ConfigCache.putString("suggestion_upload_image3", imagePath3);
        }
    }

    private void clearDraft() {
        ConfigCache.remove("suggestion_text");
        ConfigCache.remove("suggestion_upload_image");
        ConfigCache.remove("suggestion_upload_image2");
        ConfigCache.remove("suggestion_upload_image3");
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };

    /**
     * Posting needs at least 10 characters. A 9-character description disables the button and
     * turns the caution text to the stronger colour.
     */
    private void updateSubmitState() {
        String s = descriptionInput.getText().toString();
        if (s == null || s.length() < 10) {
            postButton.setEnabled(false);
            cautionText.setTextColor(getResources().getColor(R.color.ColorTextSuperStrong));
        } else {
            postButton.setEnabled(true);
            cautionText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        }
    }

    /**
     * setImageURI leaves no drawable when the URI cannot be loaded. In that case the placeholder
     * icon comes back and the cancel button stays hidden.
     */
    private void showImage(ImageView image, ImageView cancel, String imagePath) {
        if (!FileUtil.isEmpty(imagePath)) {
            Uri uri = Uri.parse(imagePath);
            image.setImageURI(uri);
            if (image.getDrawable() == null) {
                image.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_picture, R.color.ColorIconPrimary));
            } else {
                cancel.setVisibility(View.VISIBLE);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all clickable views, and each branch compares the clicked view
            // by identity.
            if (v == appBarIcon) onBackPressed();
            if (v == image1) {
                ImagePicker.pick(SuggestionActivity.this, 101);
            }
            if (v == image2) {
                ImagePicker.pick(SuggestionActivity.this, 102);
            }
            if (v == image3) {
                ImagePicker.pick(SuggestionActivity.this, 103);
            }
            // Tapping post while a submission is in flight does nothing, so one report cannot be
            // sent twice.
            if (v == postButton) {
                if (!canSubmit) {
                    return;
                } else {
                    description = descriptionInput.getText().toString();
                    contact = contactInput.getText().toString();
                    canSubmit = false;
                    showLoadingView(null);
                    // Only slots with a path that have not already succeeded are uploaded. On a
                    // retry after an error, finished slots keep their URL and only failed ones are
                    // sent again.
                    boolean isUploading = false;
                    if (!FileUtil.isEmpty(imagePath1) && uploadState1 != UPLOAD_SUCCESSFUL) {
                        isUploading = true;
                        uploadState1 = UPLOAD_ING;
                        File f = FileUtil.getFile(imagePath1);
                        HashMap<String,String> record = uploadRecords.get(0);
                        record.put("file_size", sizeFormat.format(f.length() / 1024.));
                        record.put("time_cost", System.currentTimeMillis() + "");
                        // The last argument is the slot index that comes back in onUploadSuccess
                        // and onUploadFailed.
                        ImageCropper.getInstance().uploadFile(f, SuggestionActivity.this, SuggestionActivity.this, 1);
                    }
                    if (!FileUtil.isEmpty(imagePath2) && uploadState2 != UPLOAD_SUCCESSFUL) {
                        isUploading = true;
                        uploadState2 = UPLOAD_ING;
                        HashMap<String,String> record = uploadRecords.get(1);
                        File f = FileUtil.getFile(imagePath2);
                        record.put("file_size", sizeFormat.format(f.length() / 1024.));
                        record.put("time_cost", System.currentTimeMillis() + "");
                        ImageCropper.getInstance().uploadFile(f, SuggestionActivity.this, SuggestionActivity.this, 2);
                    }
                    if (!FileUtil.isEmpty(imagePath3) && uploadState3 != UPLOAD_SUCCESSFUL) {
                        isUploading = true;
                        uploadState3 = UPLOAD_ING;
                        HashMap<String,String> record = uploadRecords.get(2);
                        File f = FileUtil.getFile(imagePath3);
                        record.put("file_size", sizeFormat.format(f.length() / 1024.));
                        record.put("time_cost", System.currentTimeMillis() + "");
                        ImageCropper.getInstance().uploadFile(f, SuggestionActivity.this, SuggestionActivity.this, 3);
                    }
                    // When there is nothing to upload, the report goes out at once. Otherwise the
                    // last upload callback to finish sends it.
                    if (!isUploading) {
                        submitReport();
                    }
                    // The contact is stored as soon as the post starts, whatever the outcome.
                    // onCreate uses it when no account phone is found.
                    if (!FileUtil.isEmpty(contact)) {
                        ConfigCache.putString("gamefeedback_phone_text", contact);
                    }
                }
            }
            if (v == cancel1) {
                image1.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_picture, R.color.ColorIconPrimary));
                cancel1.setVisibility(View.GONE);
                uploadUrl1 = null;
                uploadState1 = UPLOAD_FAILURE;
                // An empty path makes saveDraft and the post handler skip this slot, and its null
                // URL leaves it out of the report.
                imagePath1 = "";
            }
            if (v == cancel2) {
                image2.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_picture, R.color.ColorIconPrimary));
                cancel2.setVisibility(View.GONE);
                uploadUrl2 = null;
                uploadState2 = UPLOAD_FAILURE;
                imagePath2 = "";
            }
            if (v == cancel3) {
                image3.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_picture, R.color.ColorIconPrimary));
                cancel3.setVisibility(View.GONE);
                uploadUrl3 = null;
                uploadState3 = UPLOAD_FAILURE;
                imagePath3 = "";
            }
            // Toggles the help text, and the arrow turns one way or the other to match its new
            // visibility.
            if (v == expandPanel) {
                if (expandContent.getVisibility() == View.VISIBLE) {
                    expandContent.setVisibility(View.GONE);
                    expandArrow.startAnimation(AnimationUtils.loadAnimation(SuggestionActivity.this, R.anim.arrow_rotate_down));
                } else {
                    expandContent.setVisibility(View.VISIBLE);
                    expandArrow.startAnimation(AnimationUtils.loadAnimation(SuggestionActivity.this, R.anim.arrow_rotate_up));
                }
            }
        }
    };

    /**
     * Only equality tests are made on these values, so their numeric order carries no meaning.
     */
    private static final int UPLOAD_SUCCESSFUL = 3;
    private static final int UPLOAD_FAILURE = 1;
    private static final int UPLOAD_ING = 2;
    private static final int UPLOAD_ERROR = 4;

    // An upload still in progress outranks an error, which outranks success.
    private int getUploadStatus() {
        // For example, states (SUCCESSFUL, ERROR, FAILURE) give ERROR, and (SUCCESSFUL, FAILURE,
        // FAILURE) give SUCCESSFUL. All three FAILURE means no slot was attempted.
        if (this.uploadState1 == UPLOAD_ING || uploadState2 == UPLOAD_ING || uploadState3 == UPLOAD_ING) {
            return UPLOAD_ING;
        }
        if (this.uploadState1 == UPLOAD_ERROR || this.uploadState2 == UPLOAD_ERROR || this.uploadState3 == UPLOAD_ERROR) {
            return UPLOAD_ERROR;
        }
        if (this.uploadState1 == UPLOAD_SUCCESSFUL || uploadState2 == UPLOAD_SUCCESSFUL || uploadState3 == UPLOAD_SUCCESSFUL) {
            return UPLOAD_SUCCESSFUL;
        }
        return UPLOAD_FAILURE;
    }

    private void submitReport() {
        // Uses whatever URLs are set at this moment, with null for slots that were never used or
        // were cancelled, along with the description and contact captured when post was tapped.
        ReportRequest request = new ReportRequest(uploadUrl1, uploadUrl2, uploadUrl3, DeviceInfo.getDeviceName(), FileUtil.getSystemInfo(), description, contact);
        // The request runs on the io scheduler and its results arrive on the main thread, where
        // the handlers below update views.
        ApiService.getInstance().api.submitReport(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                               @Override
                               public void call(Response result) {
                                   // On success the submit lock is released and the form and
                                   // stored draft are cleared, so leaving the page does not bring
                                   // the sent text back.
                                   SuggestionActivity.this.canSubmit = true;
                                   SuggestionActivity.this.closeLoadingView();
                                   // onExit closes the page once the notice is dismissed.
                                   NotificationPopup.showNotification(SuggestionActivity.this, "感谢您的建议", new NotificationPopup.OnDismissListener() {
                                       @Override
                                       public void onDismiss() {
                                           onExit();
                                       }
                                   });
                                   description = "";
                                   imagePath1 = "";
                                   imagePath2 = "";
                                   imagePath3 = "";
                                   contact = "";
                                   descriptionInput.setText(description);
                                   image1.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_picture, R.color.ColorIconPrimary));
                                   image2.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_picture, R.color.ColorIconPrimary));
                                   image3.setImageDrawable(TintUtil.getTintedDrawable(R.drawable.icon_72_picture, R.color.ColorIconPrimary));
                                   contactInput.setText("");
                                   clearDraft();
                               }
                           }, new ErrorSubscriber(this, true) {
                               @Override
                               public void onError(int errc) {
                                   // On failure only the lock and the loading view are reset. The
                                   // form, the draft and any uploaded URLs are kept, so the user
                                   // can post again.
                                   SuggestionActivity.this.canSubmit = true;
                                   SuggestionActivity.this.closeLoadingView();
                               }
                           }
                );
    }

    public void onExit() {
        // The isFinishing check stops finish and its transition from running twice, for example
        // when the page is already closing as the notice is dismissed.
        if(!isFinishing()){
            finish();
            overridePendingTransition(R.anim.anim_fragment_in, R.anim.anim_fragment_out);
        }
    }

    @Override
    public void onUploadSuccess(int index, String url){
        // The slot state and the status check are updated as one step under the activity's lock,
        // so two uploads finishing together cannot both see a completed set.
        synchronized (this){
            Logger2.debug("upload Success, url= "+url);
            if (index == 1) {
                uploadState1 = UPLOAD_SUCCESSFUL;
                uploadUrl1 = url;
            }
            if (index == 2) {
                uploadState2 = UPLOAD_SUCCESSFUL;
                uploadUrl2 = url;
            }
            if (index == 3) {
                uploadState3 = UPLOAD_SUCCESSFUL;
                uploadUrl3 = url;
            }
            // Nothing happens while another slot is still uploading. For example, with slots 1 and
            // 2 in flight, slot 1 finishing gives UPLOAD_ING and waits, and slot 2 finishing gives
            // UPLOAD_SUCCESSFUL, traces slot 2's record and sends the report.
            if (getUploadStatus() == UPLOAD_SUCCESSFUL) {
                HashMap<String,String> map = uploadRecords.get(index-1);
                String startTime = map.get("time_cost");
                // Replaces the stored start time with the elapsed milliseconds. A start of 1000
                // and a current time of 4500 store "3500".
                map.put("time_cost", (System.currentTimeMillis()-Long.parseLong(startTime)) + "");
                TraceManager.getInstance().traceStringMapFlagged(map, true);
                submitReport();
            } else if (getUploadStatus() == UPLOAD_ERROR) {
                this.canSubmit = true;
                this.closeLoadingView();
                String errorMsg = getResources().getString(R.string.alert_error_request);
                ToastBuilder.make((Activity) this).setText(errorMsg).setType(1).setDuration(1500).show();
            }
        }
    }

    @Override
    public void onUploadFailed(int index, int errorCode) {
        Logger2.debug("upload Fail, errorCode= "+errorCode);
        if (index == 1) {
            uploadUrl1 = null;
            uploadState1 = UPLOAD_ERROR;
        }
        if (index == 2) {
            uploadUrl2 = null;
            uploadState2 = UPLOAD_ERROR;
        }
        if (index == 3) {
            uploadUrl3 = null;
            uploadState3 = UPLOAD_ERROR;
        }
        // While another slot is still uploading, this failure only marks its slot. The error toast
        // and the unlock then happen in whichever callback finishes last.
        if (getUploadStatus() == UPLOAD_ERROR) {
            HashMap<String,String> map = uploadRecords.get(index-1);
            String startTime = map.get("time_cost");
            map.put("time_cost", (System.currentTimeMillis()-Long.parseLong(startTime)) + "");
            map.put("error_log", "Failed to upload recommend game image errorCode = " + errorCode);
            TraceManager.getInstance().traceStringMapFlagged(map, false);
            // Releasing the lock lets the next post retry the failed slots, while slots that
            // already succeeded keep their URLs.
            this.canSubmit = true;
            this.closeLoadingView();
            String errorMsg = getResources().getString(R.string.alert_error_request);
            ToastBuilder.make((Activity) this).setText(errorMsg).setType(1).setDuration(1500).show();
        }
    }
}
