/*
 * Second creation step: the user picks and crops a square avatar, toggles a verification switch
 * and chooses a permission, then the host's complete button uploads the avatar and creates the
 * team. The cropped image is written to one fixed file in the external cache. The crop result
 * handler previews that file, uploadAvatar uploads it, and onCreateView deletes it on a fresh
 * start. After the upload, the callback sends name, description, avatar URL, verify and permit in
 * one create request. On success it returns name, avatar and id to the activity's caller before
 * finishing.
 */
package com.netease.gamecenter.team;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.fragment.BaseFragment;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.team.bean.ResponseCreateTeam;
import com.netease.gamecenter.view.KzTintableImageView;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.data.dto.Request;

import java.io.File;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DialogUtils;
import unnamed.ImageCropper;
import unnamed.ImageUtils;
import unnamed.MediaSelector;
import unnamed.NoOpErrorHandler;
import unnamed.NotificationPopup;

public class CreateTeamFragment2 extends BaseFragment {

    /**
     * Name and description come from the first step's arguments.
     */
    private String name;
    private String desc;
    private String avatarUrl; //裁剪上传后的头像url
    private View imageLayout;
    private ImageView placeholderImage;
    private SimpleDraweeView avatarView;
    private KzTintableImageView switchButton;
    private TextView avatarHintView;
    private TextView permitText;

    private MediaSelector mediaPicker;
    /**
     * Sent as the verify property; mirrors the switch's selected state.
     */
    private boolean verify = false;
    /**
     * Permission code sent with the request. Its values are 0, 1 or 2, as getPermitText labels
     * them, and it starts at 2.
     */
    private int permit = 2;
    /**
     * Set once a cropped image decodes into the preview, before any upload happens; it gates the
     * complete button.
     */
    private boolean avatarUploaded = false;
    /**
     * Filled from the create response and returned to the caller in the result intent.
     */
    private int teamId;


    @Override
    public String getTraceName() {
        return "group_create2";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Relies on arguments set by step one; getString gives null for a missing key.
        Bundle b = getArguments();
        name = b.getString("name");
        desc = b.getString("desc");

        // Only a fresh start removes an old cropped file; after recreation the file is kept.
        if (savedInstanceState == null) {
            deleteTempPhoto();
        }

        final View root = inflater.inflate(R.layout.fragment_create_team_2, container, false);
        imageLayout = root.findViewById(R.id.imageLayout);
        placeholderImage = root.findViewById(R.id.imageView1);
        avatarView = root.findViewById(R.id.imageView2);
        ImageUtils.tintWithMask(avatarView);
        switchButton = root.findViewById(R.id.switch_btn);

        avatarHintView = root.findViewById(R.id.textView1);
        permitText = root.findViewById(R.id.textView2);

        // Opens a picker limited to one item, and the chosen item goes straight to cropping.
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择图片
                mediaPicker = new MediaSelector.Builder()
                        .setMode(20)
                        .setMaxCount(1)
                        .setHint("选择小组头像")
                        .setListener(new MediaSelector.MediaSelectListener() {
                            @Override
                            public void onSelected(List<MediaInfo> media) {
                                // A null or empty selection leaves the current avatar unchanged.
                                if (media == null || media.size() == 0) {
                                    return;
                                }
                                MediaInfo mediaInfo = media.get(0);
                                startCrop(Uri.parse(mediaInfo.uri));
                            }

                            @Override
                            public void onCancel() {

                            }
                        })
                        .build();
                mediaPicker.startLoading(getActivity());

            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips based on the view's own selected state and writes that back, so verify and
                // the switch always match.
                if (v.isSelected()) {
                    verify = false;
                    switchButton.setSelected(verify);
                } else {
                    verify = true;
                    switchButton.setSelected(verify);
                }


            }
        });


        // Opens a list dialog of permissions; tapping a row stores its code, refreshes the label
        // and closes the dialog.
        permitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.dialog_lists, null);
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();

                TextView title = dialogView.findViewById(R.id.dialog_title);
                title.setText("设置小组权限");

                ListView permitListView = dialogView.findViewById(R.id.dialog_pack_list);
                permitListView.setAdapter(new PermitAdapter(getActivity()));
                permitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PermitAdapter adapter = (PermitAdapter) parent.getAdapter();
                        // The adapter maps row position to code, so row 0 sets 2 and row 1 sets 1.
                        permit = adapter.getPermitAt(position);
                        updatePermitText();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        // Sets the host's button for this step; it stays grey until an avatar is in place.
        updateCompleteButton();
        updatePermitText();

        return root;
    }

    /**
     * The three helpers below all resolve the same path, so the crop output, the preview and the
     * upload refer to one file.
     */
    private File getTempPhotoFile() {
        File externalCacheDir = AppContext.getInstance().getExternalCacheDir();
        return new File(externalCacheDir, "team_photo.jpg");
    }

    private Uri getTempPhotoUri() {
        File externalCacheDir = AppContext.getInstance().getExternalCacheDir();
        return Uri.fromFile(new File(externalCacheDir, "team_photo.jpg"));
    }

    /**
     * A missing file is skipped, and the result of delete is not checked.
     */
    private void deleteTempPhoto() {
        File externalCacheDir = AppContext.getInstance().getExternalCacheDir();
        File file = new File(externalCacheDir, "team_photo.jpg");
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * The label is the same in both cases; only its color follows avatarUploaded.
     */
    private void updateCompleteButton() {
        if (avatarUploaded) {
            ((CreateTeamActivity) getActivity()).updateCompleteButton("完成", true);
        } else {
            ((CreateTeamActivity) getActivity()).updateCompleteButton("完成", false);
        }
    }

    /**
     * Unknown codes, such as -1 from getPermitAt, give an empty label.
     */
    private String getPermitText(int p) {
        String text = "";
        if (p == 0) {
            text = "禁止非小组成员浏览和评论";
        } else if (p == 1) {
            text = "禁止非小组成员评论";
        } else if (p == 2) {
            text = "允许所有人浏览和评论";
        }
        return text;
    }

    private void updatePermitText() {
        permitText.setText(getPermitText(permit));
    }

    /**
     * Lists the permission choices in the dialog and marks the current one.
     */
    public class PermitAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        Context context;
        private int[] permitValues;

        public PermitAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            // Rows run from most open to most closed: position 0 holds 2, position 1 holds 1 and
            // position 2 holds 0.
            permitValues = new int[3];
            permitValues[0] = 2;
            permitValues[1] = 1;
            permitValues[2] = 0;


        }

        /**
         * Positions past the array give -1.
         */
        private int getPermitAt(int position) {
            if (position < permitValues.length) {
                return permitValues[position];
            } else {
                return -1;
            }
        }

        /**
         * The loop walks the values and uses each one as an index. With the array 2, 1, 0 this
         * returns 0 for 2, 1 for 1 and 2 for 0, which is the matching row each time.
         */
        public int indexOfPermit(int val) {
            for (Integer x : permitValues) if (permitValues[x] == val) return x;
            return -1;
        }


        @Override
        public int getCount() {
            // Two rows are shown, positions 0 and 1, so the dialog offers codes 2 and 1.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a row only when none is recycled, and caches its two child views in the
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_dialog_list,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
                viewHolder.checkView = (KzTintableImageView) convertView.findViewById(R.id.check);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            int p = getPermitAt(position);
            viewHolder.textView.setText(getPermitText(p));
            // The check mark goes on the row whose code equals the current permit; with permit 2
            // that is row 0.
            int permitIndex = indexOfPermit(permit);
            viewHolder.checkView.setSelected(position == permitIndex);
            return convertView;
        }

        class ViewHolder {
            TextView textView;
            KzTintableImageView checkView;
        }

    }

    /**
     * Called by the host's complete button. Without an avatar it turns the hint red and asks for
     * one; otherwise it starts the upload, which leads to team creation.
     */
    public void onLoadMore() {
        if (!avatarUploaded) {
            avatarHintView.setTextColor(getResources().getColor(R.color.skin_color_10));
            avatarHintView.setText("请上传头像来完成创建");
            updateCompleteButton();
        } else {
            uploadAvatar();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 101 is the crop started by startCrop; code 100 crops an image URI returned in the
        // result data.
        switch (requestCode) {
            case 100: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();

                    startCrop(uri);
                }
                break;
            }
            case 101: {
                if (resultCode == Activity.RESULT_OK) {
                    // Decoding confirms that the crop wrote a readable file; if it did not, the
                    // state is left as it was.
                    Bitmap bitmap = ImageUtils.decodeUri(getActivity(), getTempPhotoUri());
                    if (bitmap == null) {
                        return;
                    }

                    placeholderImage.setVisibility(ImageView.INVISIBLE);
                    avatarView.setVisibility(SimpleDraweeView.VISIBLE);
                    // The same path is reused for every crop, so the cached image for this URI is
                    // evicted first, or the old picture would show.
                    Fresco.getImagePipeline().evictFromCache(getTempPhotoUri());
                    avatarView.setImageURI(getTempPhotoUri());
                    avatarUploaded = true;
                    updateCompleteButton();
                }
                break;
            }
        }
    }

    private void startCrop(Uri uri) {

        // A null URI starts nothing.
        if (uri != null) {
            Uri outputUri = getTempPhotoUri();
            // Asks the system crop action for a 1:1 crop scaled to 312 by 312. The crop is written
            // as JPEG to the temp file instead of being returned in the intent, and the result
            // arrives with code 101.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 312);
            intent.putExtra("outputY", 312);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Shows the loading view, then uploads the temp file tagged 102, which the callback checks. If
     * the file is gone, the preview resets and the button greys out, so another image must be
     * picked.
     */
    private void uploadAvatar() {

        ((BaseActivity) getActivity()).showLoadingView(null);
        File photoFile = getTempPhotoFile();
        if (photoFile.exists()) {
            ImageCropper.getInstance().upload(photoFile, uploadCallback, getActivity(), 102);
        } else {
            NotificationPopup.showError(getActivity(), "图片文件不存在，请重新选择");
            placeholderImage.setVisibility(ImageView.VISIBLE);
            avatarView.setVisibility(SimpleDraweeView.INVISIBLE);
            avatarView.setImageBitmap(null);
            avatarUploaded = false;
            updateCompleteButton();
        }

    }

    /**
     * Both callbacks ignore any image type other than 102, the tag that uploadAvatar passes.
     */
    private ImageCropper.UploadCallback uploadCallback = new ImageCropper.UploadCallback() {
        @Override
        public void onUploadSuccess(int imgType, String url) {
            if (imgType == 102) {
                avatarUrl = url;

                // desc is sent under the key intro, and verify and permit hold whatever the user
                // set last.
                Request request = new Request();
                request.addProperties("name", name);
                request.addProperties("intro", desc);
                request.addProperties("avatar", avatarUrl);
                request.addProperties("verify", verify);
                request.addProperties("permit", permit);

                ApiService.getInstance().api.createTeam(request)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(new Action1<ResponseCreateTeam>() {
                            @Override
                            public void call(ResponseCreateTeam response) {
                                onCreateTeamResult(response);
                            }

                            private void onCreateTeamResult(ResponseCreateTeam r) {
                                ((BaseActivity) getActivity()).closeLoadingView();
                                // retCode 0 is success. 1 shows a dialog whose only button ends
                                // the activity. Any other code shows the server's errorDesc and
                                // leaves the screen open for another try.
                                if (r.retCode == 0) {
                                    teamId = r.teamId;
                                    // The result is set and the activity finished only after the
                                    // notification is dismissed.
                                    NotificationPopup.showNotification(getActivity(), "创建小组成功", new NotificationPopup.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {

                                            Intent intent = new Intent();
                                            intent.putExtra("name", name);
                                            intent.putExtra("avatar", avatarUrl);
                                            intent.putExtra("id", teamId);


                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                        }
                                    });
                                } else if (r.retCode == 1) {
                                    DialogUtils.showSingleButtonDialog(r.errorDesc, "放弃创建", false, getActivity(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getActivity().finish();
                                        }
                                    });

                                } else {
                                    NotificationPopup.showError(getActivity(), r.errorDesc);
                                }
                            }

                        }, new NoOpErrorHandler() {
                            @Override
                            public void onErrorFinished(int action) {
                                ((BaseActivity) getActivity()).closeLoadingView();
                                NotificationPopup.showError(getActivity(), "未知错误");
                            }
                        });
            }
        }

        // A failed upload closes the loading view and shows an error. avatarUploaded stays true,
        // so pressing complete again repeats the upload.
        @Override
        public void onUploadFailed(int imgType, int code) {
            if (imgType == 102) {
                ((BaseActivity) getActivity()).closeLoadingView();
                NotificationPopup.showError(getActivity(), "上传图片失败");
            }
        }
    };

}
