/*
 * Shows a group's info screen by chaining three requests: the group info, then the current user's
 * setting for that group, then the linked game's detail if the group has one. Each request starts
 * from the previous one's success handler, and updateViews runs once at the end of the chain. The
 * loaded teamInfo and teamSetting fields are shared by every handler below. teamInfo is changed in
 * place by results from child screens (request codes 201–205) and by successful modify requests.
 * Its latest values go back to the caller in the result Intent when the user leaves with back or
 * after quitting the group.
 */
package com.netease.gamecenter.team;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.activity.UploadImageActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.CommonResponse;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.team.bean.ResponseModifyTeam;
import com.netease.gamecenter.view.GameItemView;
import com.netease.gamecenter.view.KzTintableImageView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Request;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DeviceUtils2;
import unnamed.DialogUtils;
import unnamed.FrescoImageLoader;
import unnamed.GroupInfo2;
import unnamed.ImageUtils;
import unnamed.NoOpErrorHandler;
import unnamed.NotificationPopup;
import unnamed.TeamSetting;

public class TeamInfoActivity extends SecondaryBaseActivity {
    private GameItemView gameView;
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView postCountView;
    private TextView descView;
    private View checkButton;
    private LinearLayout scrollLayout;
    private TextView permissionView, adminView, creatorView;
    private View editLayout, gameLayout, descLayout, adminLayout, permissionLayout, adminNameLayout, creatorNameLayout, quitButton;
    private TextView membersTitle;
    private TextView membersCount;
    private MemberAdapter memberAdapter;
    /**
     * Taken from the "id" extra; it is -1 when the extra is absent, and that value is still sent
     * in every request.
     */
    private int groupId;
    private SimpleDraweeView bgImage;
    private View maskView;
    private View divider;
    /**
     * Null until the second request succeeds. updateViews reads it without a check, so updateViews
     * must only run after loadTeamSetting has succeeded.
     */
    private TeamSetting teamSetting;
    /**
     * Null until the first request succeeds. The member panel and onBackPressed check it; the
     * management handlers assume it is set because they are only wired from updateViews.
     */
    private GroupInfo2 teamInfo;
    /**
     * Stays null when the group has no game or the game detail request fails. updateViews then
     * hides the game row.
     */
    private Game game;

    @Override
    public String getScreenName() {
        return "group_info";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // groupId is read before super.onCreate, so it is already set while the base class runs
        // its setup and when the zone property below is added.
        groupId = getIntent().getIntExtra("id", -1);
        super.onCreate(savedInstanceState);
        // Attaches the group id as a property of this screen's zone.
        getZone().addProperties("group_id", groupId);
        setContentView(R.layout.activity_team_info);
        gameView = (GameItemView) findViewById(R.id.game_view);
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        ImageUtils.tintWithMask(avatarView);
        nameView = (TextView) findViewById(R.id.name);
        postCountView = (TextView) findViewById(R.id.post_count);
        descView = (TextView) findViewById(R.id.desc_textView);
        checkButton = findViewById(R.id.check_btn);
        permissionView = (TextView) findViewById(R.id.permissionTextview);
        adminView = (TextView) findViewById(R.id.adminTextview);
        editLayout = findViewById(R.id.layout1);
        gameLayout = findViewById(R.id.layout2);
        descLayout = findViewById(R.id.layout3);
        adminLayout = findViewById(R.id.layout4);
        permissionLayout = findViewById(R.id.layout5);
        adminNameLayout = findViewById(R.id.layout6);
        creatorNameLayout = findViewById(R.id.layout7);
        divider = findViewById(R.id.divider);
        creatorView = (TextView) findViewById(R.id.creatorTextview);
        quitButton = findViewById(R.id.quit_btn);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View members = findViewById(R.id.members);
        membersTitle = (TextView) members.findViewById(R.id.title);
        // The title is the fixed label "group members".
        membersTitle.setText("小组成员");
        membersCount = (TextView) members.findViewById(R.id.num);
        scrollLayout = (LinearLayout) members.findViewById(R.id.scroll_layout);
        memberAdapter = new MemberAdapter();
        // The member list screen opens only after teamInfo has loaded, because the custom owner
        // and admin titles come from it.
        findViewById(R.id.member_click_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teamInfo != null) {
                    Intent intent = new Intent(v.getContext(), TeamMemberActivity.class);
                    intent.putExtra("creator_title", teamInfo.ownerTitle);
                    intent.putExtra("admin_title", teamInfo.adminTitle);
                    intent.putExtra("id", groupId);
                    v.getContext().startActivity(intent);
                }
            }
        });
        bgImage = (SimpleDraweeView) findViewById(R.id.bg);
        maskView = findViewById(R.id.imageMask);
        ImageUtils.tintWithMask(bgImage);
        // Starts the info → setting → game request chain; the views stay empty until it ends.
        loadTeamInfo();
    }

    private void loadTeamInfo() {
        // This loading view is closed on every error path of the chain and in its final success
        // step.
        showLoadingView(null);
        // Work runs on the io scheduler and results come back on the main thread. bindToLifecycle
        // ties the subscription to this activity's lifecycle.
        ApiService.getInstance().api.getTeamInfo(groupId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<GroupInfo2>bindToLifecycle())
                .subscribe(new Action1<GroupInfo2>() {
                    @Override
                    public void call(GroupInfo2 groupInfo2) {
                        handleTeamInfo(groupInfo2);
                    }

                    private void handleTeamInfo(GroupInfo2 team) {
                        // Stores the info first, so loadTeamSetting and the handlers after it can
                        // read teamInfo.
                        teamInfo = team;
                        loadTeamSetting();
                    }
                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int ret) {
                        closeLoadingView();
                    }
                });
    }

    private void loadTeamSetting() {
        ApiService.getInstance().api.getMyTeamSetting(groupId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<TeamSetting>bindToLifecycle())
                .subscribe(new Action1<TeamSetting>() {
                    @Override
                    public void call(TeamSetting teamSetting) {
                        handleTeamSetting(teamSetting);
                    }

                    // With no game linked, the chain ends here. Otherwise the loading view stays
                    // up until the game detail request finishes.
                    private void handleTeamSetting(TeamSetting setting) {
                        teamSetting = setting;
                        if (teamInfo.game == null) {
                            closeLoadingView();
                            updateViews();
                        } else {
                            loadGameDetail();
                        }
                    }
                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int ret) {
                        // On failure teamSetting stays null, so updateViews is not called because
                        // it would dereference it.
                        closeLoadingView();
                    }
                });
    }

    private void loadGameDetail() {
        // The game id comes from teamInfo.game; the device model and manufacturer are sent along
        // with it.
        ApiService.getInstance().api.acquireGameDetail(teamInfo.game.id, DeviceUtils2.getModel(), DeviceUtils2.getManufacturer())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Game>() {
                    @Override
                    public void call(Game game) {
                        handleGame(game);
                    }

                    private void handleGame(Game detail) {
                        // The loading view closes before rendering. game is assigned before
                        // updateViews so that the game row is shown.
                        closeLoadingView();
                        game = detail;
                        updateViews();
                    }
                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int ret) {
                        // A game detail failure still renders the rest of the screen. game stays
                        // null, so the game row and divider are hidden.
                        closeLoadingView();
                        updateViews();
                    }
                });
    }

    /**
     * Maps permit codes to labels: 0 forbids non-members from browsing and commenting, 1 forbids
     * non-members from commenting, and 2 lets everyone browse and comment. Any other value, such
     * as the -1 from valueAt, gives an empty label.
     */
    private String permissionText(int permission) {
        return permission == 0 ? "禁止非小组成员浏览和评论" : (permission == 1 ? "禁止非小组成员评论" : (permission == 2 ? "允许所有人浏览和评论" : ""));
    }

    /**
     * Needs both teamInfo and teamSetting to be non-null. It is called only from the end of the
     * loading chain.
     */
    private void updateViews() {
        // The game row and its divider are shown or hidden together.
        if (game != null) {
            gameLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

            gameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the game field at click time and passes this screen's
                    // fromZone to the detail screen.
                    GameDetailActivity.start(TeamInfoActivity.this, game.id, false, fromZone);
                }
            });
            gameView.setGame(game);
        } else {
            gameLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        avatarView.setImageURI(teamInfo.avatar);
        nameView.setText(teamInfo.name);
        // The label reads "posts" followed by the count.
        postCountView.setText("帖子 " + teamInfo.postCount);
        descView.setText(teamInfo.intro);
        // setUsers accepts a null list, and getItemCount then reports 0, so the loop below adds
        // nothing.
        memberAdapter.setUsers(teamInfo.displayMembers);
        // The member row is a plain LinearLayout, so each holder's view is added to it here.
        for (int i = 0; i < memberAdapter.getItemCount(); i++) {
            MemberViewHolder holder = memberAdapter.onCreateViewHolder(scrollLayout, 0);
            memberAdapter.onBindViewHolder(holder, i);
            scrollLayout.addView(holder.itemView);
        }
        // The count shown is the group's population, not the size of displayMembers.
        membersCount.setText(String.valueOf(teamInfo.population));
        loadBackground(teamInfo.background);

        // Every management control below is wired only when the user can manage. Otherwise the
        // admin layout keeps its inflated visibility and the rows have no click listeners.
        if (teamSetting.canManage()) {
            adminLayout.setVisibility(View.VISIBLE);
            // The check button's selected state mirrors teamInfo.verified. Its click handler below
            // toggles it before the server confirms the change.
            checkButton.setSelected(teamInfo.verified);
            permissionView.setText(permissionText(teamInfo.permit));
            adminView.setText(teamInfo.adminTitle);
            creatorView.setText(teamInfo.ownerTitle);
            // Request 201 returns name, avatar and bg extras, which onActivityResult applies to
            // teamInfo and to the views.
            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeamInfoActivity.this, EditTeamNameAvatarActivity.class);
                    intent.putExtra("id", groupId);
                    intent.putExtra("avatar", teamInfo.avatar);
                    intent.putExtra("name", teamInfo.name);
                    intent.putExtra("bg", teamInfo.background);
                    TeamInfoActivity.this.startActivityForResult(intent, 201);
                }
            });
            // A long press picks a new background instead: choosing, taking a photo, cropping to
            // 540 by 210 and uploading are enabled. Request 205 returns the uploaded image URL.
            editLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(TeamInfoActivity.this, UploadImageActivity.class);
                    intent.putExtra("choose_pic_type", 3);
                    intent.putExtra("enable_choose_pic", true);
                    intent.putExtra("enable_take_photo", true);
                    intent.putExtra("enable_crop", true);
                    intent.putExtra("enable_upload", true);
                    intent.putExtra("enable_popup", false);
                    intent.putExtra("crop_x", 540);
                    intent.putExtra("crop_y", 210);
                    TeamInfoActivity.this.startActivityForResult(intent, 205);
                    return true;
                }
            });
            descLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeamInfoActivity.this, EditTeamDescActivity.class);
                    intent.putExtra("id", groupId);
                    intent.putExtra("desc", teamInfo.intro);
                    TeamInfoActivity.this.startActivityForResult(intent, 202);
                }
            });
            // Flips the selection at once. modifyVerify flips it back if the server rejects the
            // change or the request fails.
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View check) {
                    final boolean verified = !check.isSelected();
                    checkButton.setSelected(verified);
                    modifyVerify(verified);
                }
            });
            // A new dialog is built on each click. It lists the three permission options from
            // PermissionAdapter.
            permissionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TeamInfoActivity.this);
                    View view = LayoutInflater.from(TeamInfoActivity.this).inflate(R.layout.dialog_lists, null);
                    dialogBuilder.setView(view);
                    TextView title = (TextView) view.findViewById(R.id.dialog_title);
                    title.setText("设置小组权限");
                    ListView listView = (ListView) view.findViewById(R.id.dialog_pack_list);
                    final AlertDialog dialog = dialogBuilder.create();
                    listView.setAdapter(new PermissionAdapter(TeamInfoActivity.this));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            PermissionAdapter adapter = (PermissionAdapter) parent.getAdapter();
                            final int permit = adapter.valueAt(position);
                            permissionView.setText(permissionText(permit));
                            modifyPermission(permit);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // Type 2 edits the admin title. Request 203 reads the new value from the "admin_name"
            // extra.
            adminNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeamInfoActivity.this, EditTeamNameActivity.class);
                    intent.putExtra("group_id", groupId);
                    intent.putExtra("type", 2);
                    intent.putExtra("name", teamInfo.adminTitle);
                    TeamInfoActivity.this.startActivityForResult(intent, 203);
                }
            });
            // Type 3 edits the creator title. Request 204 reads the new value from the
            // "creator_name" extra.
            creatorNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeamInfoActivity.this, EditTeamNameActivity.class);
                    intent.putExtra("group_id", groupId);
                    intent.putExtra("name", teamInfo.ownerTitle);
                    intent.putExtra("type", 3);
                    TeamInfoActivity.this.startActivityForResult(intent, 204);
                }
            });
        }
        // The quit button is shown only when the setting allows posting. The same user can also
        // get the management controls above.
        if (teamSetting.canPost()) {
            quitButton.setVisibility(View.VISIBLE);
            quitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs only when the confirm button of the dialog below is tapped. The cancel
                    // button has no listener.
                    final View.OnClickListener confirmListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Request request = new Request();
                            request.addProperties("gid", groupId);
                            ApiService.getInstance().api.quitTeam(request)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(bindToLifecycle())
                                    .subscribe(new Action1<CommonResponse>() {
                                        @Override
                                        public void call(CommonResponse commonResponse) {
                                            handleQuitResponse(commonResponse);
                                        }

                                        private void handleQuitResponse(CommonResponse response) {
                                            // The status comes from the "ret_code" additional
                                            // property and is cast to Integer. A missing property
                                            // would fail here, and 0 means success.
                                            int retCode = ((Integer) response.getAdditionalProperties("ret_code")).intValue();
                                            if (retCode == 0) {
                                                // On success the caller gets the group's latest
                                                // values plus quit=true, and the screen finishes.
                                                Intent data = new Intent();
                                                data.putExtra("quit", true);
                                                data.putExtra("name", teamInfo.name);
                                                data.putExtra("avatar", teamInfo.avatar);
                                                data.putExtra("desc", teamInfo.intro);
                                                data.putExtra("verify", teamInfo.verified);
                                                data.putExtra("background", teamInfo.background);
                                                TeamInfoActivity.this.setResult(RESULT_OK, data);
                                                TeamInfoActivity.this.finish();
                                            } else {
                                                // The popup says quitting the group failed.
                                                NotificationPopup.showError(TeamInfoActivity.this, "退出小组失败");
                                            }
                                        }
                                    }, new NoOpErrorHandler() {
                                        @Override
                                        public void onErrorFinished(int ret) {
                                            // A network or other error shows an "unknown error"
                                            // popup, and the screen stays open.
                                            NotificationPopup.showError(TeamInfoActivity.this, "未知错误");
                                        }
                                    });

                        }
                    };
                    // Asks whether the user really wants to leave the group, with a confirm-quit
                    // button and a cancel button.
                    DialogUtils.showTwoButtonDialog(TeamInfoActivity.this, "您确定要退出这个温馨的小组吗？", "残忍退出", confirmListener, "取消", null, true);
                }
            });
        }
    }

    /**
     * The adapter is not attached to a RecyclerView. updateViews calls onCreateViewHolder and
     * onBindViewHolder itself to fill a LinearLayout.
     */
    static class MemberAdapter extends RecyclerView.Adapter<MemberViewHolder> {
        List<User> users;

        private MemberAdapter() {
        }

        public void setUsers(List<User> users) {
            this.users = users;
            notifyDataSetChanged();
        }

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_member, parent, false);
            return new MemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MemberViewHolder holder, int position) {
            // Expects users to be non-null. updateViews only asks for positions below
            // getItemCount, which is 0 when the list is null.
            holder.bindUser(users.get(position));
        }

        @Override
        public int getItemCount() {
            return users == null ? 0 : users.size();
        }
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {
        private UserAvatarView avatarView;

        private MemberViewHolder(View itemView) {
            super(itemView);
            avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
        }

        /**
         * A null entry in the list leaves the avatar view as it was inflated.
         */
        public void bindUser(User user) {
            if (user != null) {
                avatarView.setAvatarIdentity(user.avatar, user.identityType);
            }
        }

    }

    /**
     * A non-static inner class, so getView can use the activity's permissionText and teamInfo.
     */
    class PermissionAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater = null;
        private int[] permissionValues;

        private PermissionAdapter(Context ctx) {
            super();
            context = ctx;
            inflater = LayoutInflater.from(ctx);
            // Sets the dialog order from most open to most closed: position 0 → code 2, 1 → 1, 2 →
            // 0.
            permissionValues = new int[3];
            permissionValues[0] = 2;
            permissionValues[1] = 1;
            permissionValues[2] = 0;
        }

        /**
         * Positions past the end give -1, which permissionText turns into an empty label.
         */
        private int valueAt(int position) {
            return position < permissionValues.length ? permissionValues[position] : -1;
        }

        /**
         * The loop variable takes each stored value and uses it as an index. This finds the right
         * position because the stored values are exactly the indices 0 to 2. For example, permit 2
         * checks permissionValues[2]=0, then [1]=1, then [0]=2 and returns 0. It returns -1 when
         * nothing matches.
         */
        private int indexOfValue(int permitValue) {
            int permitIndex = -1;
            for (int i : permissionValues) {
                if (permissionValues[i] == permitValue) {
                    permitIndex = i;
                    break;
                }
            }
            return permitIndex;
        }

        @Override
        public int getCount() {
            return permissionValues.length;
        }

        @Override
        public Object getItem(int position) {
            // Items are reached through valueAt and not through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Recycled rows keep their holder in the view tag, so the child lookups happen only
            // once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_dialog_list, null);
                holder = new ItemHolder();
                holder.label = (TextView) convertView.findViewById(R.id.text);
                holder.checkIcon = (KzTintableImageView) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            int permitValue = valueAt(position);
            holder.label.setText(permissionText(permitValue));
            // The check mark follows teamInfo.permit. That field changes only after the server
            // accepts a change, so a newly opened dialog marks the last confirmed value.
            int currentIndex = indexOfValue(teamInfo.permit);
            holder.checkIcon.setSelected(position == currentIndex);
            return convertView;
        }

        class ItemHolder {
            TextView label;
            KzTintableImageView checkIcon;
        }
    }

    /**
     * A non-empty URL is loaded with a listener that shows the mask once the final image is set.
     * An empty or null URL hides the mask and clears the image.
     */
    private void loadBackground(String url) {
        if (!TextUtils.isEmpty(url)) {
            FrescoImageLoader.loadImage(bgImage, url, new ControllerListener() {
                @Override
                public void onSubmit(String id, Object callerContext) {

                }

                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    showFinal(id, (ImageInfo) imageInfo, animatable);
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    showIntermediate(id, (ImageInfo) imageInfo);
                }

                private void showIntermediate(String id, ImageInfo imageInfo) {

                }

                private void showFinal(String id, ImageInfo imageInfo, Animatable animatable) {
                    // The mask appears only after a background image has actually loaded.
                    maskView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {

                }

                @Override
                public void onFailure(String id, Throwable throwable) {

                }

                @Override
                public void onRelease(String id) {

                }
            }, false);
        } else {
            maskView.setVisibility(View.GONE);
            // Setting an empty URI clears any background shown before.
            bgImage.setImageURI("");
        }
    }

    /**
     * Returns the group's current name, avatar, intro, background and verified flag so the caller
     * can refresh. If loading never succeeded, no result is set.
     */
    @Override
    public void onBackPressed() {
        if (teamInfo != null) {
            Intent data = new Intent();
            data.putExtra("name", teamInfo.name);
            data.putExtra("avatar", teamInfo.avatar);
            data.putExtra("desc", teamInfo.intro);
            data.putExtra("background", teamInfo.background);
            data.putExtra("verify", teamInfo.verified);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    /**
     * The check button was already toggled by the click. teamInfo.verified changes only after the
     * server returns retCode 0.
     */
    private void modifyVerify(final boolean verify) {
        final Request request = new Request();
        request.addProperties("verify", verify);
        ApiService.getInstance().api.modifyTeamInfo(groupId, request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseModifyTeam>bindToLifecycle())
                .subscribe(new Action1<ResponseModifyTeam>() {
                    @Override
                    public void call(ResponseModifyTeam responseModifyTeam) {
                        handleModifyResult(responseModifyTeam);
                    }

                    private void handleModifyResult(ResponseModifyTeam team) {
                        // On rejection the server's error text is shown, and the button goes back
                        // to the value it had before the click.
                        if (team.retCode == 0) {
                            teamInfo.verified = verify;
                        } else {
                            NotificationPopup.showError(TeamInfoActivity.this, team.errorDesc);
                            checkButton.setSelected(!verify);
                        }
                    }
                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int ret) {
                        // A request failure shows "unknown error" and reverts the button the same
                        // way.
                        NotificationPopup.showError(TeamInfoActivity.this, "未知错误");
                        checkButton.setSelected(!verify);
                    }
                });
    }

    /**
     * permissionView already shows the new label. teamInfo.permit keeps the old code until
     * success, so it is used to restore the label.
     */
    private void modifyPermission(final int permit) {
        final Request request = new Request();
        request.addProperties("permit", permit);
        ApiService.getInstance().api.modifyTeamInfo(groupId, request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseModifyTeam>bindToLifecycle())
                .subscribe(new Action1<ResponseModifyTeam>() {
                    @Override
                    public void call(ResponseModifyTeam responseModifyTeam) {
                        handleModifyResult(responseModifyTeam);
                    }

                    private void handleModifyResult(ResponseModifyTeam team) {
                        if (team.retCode == 0) {
                            // Saving permit here also changes the check mark in the next
                            // permission dialog.
                            teamInfo.permit = permit;
                        } else {
                            NotificationPopup.showError(TeamInfoActivity.this, team.errorDesc);
                            permissionView.setText(permissionText(teamInfo.permit));
                        }
                    }
                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int ret) {
                        closeLoadingView();
                        NotificationPopup.showError(TeamInfoActivity.this, "未知错误");
                        permissionView.setText(permissionText(teamInfo.permit));
                    }
                });
    }

    /**
     * The caller shows the new image before this request. On rejection or failure the old
     * teamInfo.background is reloaded, because that field only changes after success.
     */
    private void modifyBackground(final String background) {
        final Request request = new Request();
        request.addProperties("background", background);
        ApiService.getInstance().api.modifyTeamInfo(groupId, request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseModifyTeam>bindToLifecycle())
                .subscribe(new Action1<ResponseModifyTeam>() {
                    @Override
                    public void call(ResponseModifyTeam responseModifyTeam) {
                        handleModifyResult(responseModifyTeam);
                    }

                    private void handleModifyResult(ResponseModifyTeam team) {
                        if (team.retCode == 0) {
                            teamInfo.background = background;
                        } else {
                            NotificationPopup.showError(TeamInfoActivity.this, team.errorDesc);
                            loadBackground(teamInfo.background);
                        }
                    }
                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int ret) {
                        // A failure reverts the image without showing a popup.
                        loadBackground(teamInfo.background);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 201:
                if (resultCode == RESULT_OK && data != null) {
                    String name = data.getStringExtra("name");
                    String avatar = data.getStringExtra("avatar");
                    String background = data.getStringExtra("bg");
                    if (name != null) {
                        teamInfo.name = name;
                        nameView.setText(name);
                    }
                    if (avatar != null) {
                        teamInfo.avatar = avatar;
                        avatarView.setImageURI(avatar);
                    }
                    if (background != null) {
                        teamInfo.background = background;
                        // The new background is loaded without the mask listener, so the mask's
                        // visibility stays as it was.
                        FrescoImageLoader.loadImage(bgImage, teamInfo.background);
                    }
                }
                break;
            case 202:
                if (resultCode == RESULT_OK && data != null) {
                    String desc = data.getStringExtra("desc");
                    if (desc != null) {
                        teamInfo.intro = desc;
                        descView.setText(desc);
                    }
                }
                break;
            case 203:
                if (resultCode == RESULT_OK && data != null) {
                    // The title editor returns its value under "admin_name" and not under "name".
                    String admin_name = data.getStringExtra("admin_name");
                    if (admin_name != null) {
                        teamInfo.adminTitle = admin_name;
                        adminView.setText(teamInfo.adminTitle);
                    }
                }
                break;
            case 204:
                if (resultCode == RESULT_OK && data != null) {
                    // The creator title comes back under "creator_name".
                    String creator_name = data.getStringExtra("creator_name");
                    if (creator_name != null) {
                        teamInfo.ownerTitle = creator_name;
                        creatorView.setText(teamInfo.ownerTitle);
                    }
                }
                break;
            case 205:
                if (resultCode == RESULT_OK && data != null) {
                    // The uploaded image is shown at once and then saved to the group.
                    // modifyBackground reverts the display if saving fails.
                    String url = data.getStringExtra("upload_image_url");
                    if (!TextUtils.isEmpty(url)) {
                        loadBackground(url);
                        modifyBackground(url);
                    }
                }
                break;
        }
    }
}
