/*
 * Renders one chat message row inside a shared outer frame. createView inflates the frame, and
 * initViews finds the shared child views and inflates the subclass content layout into the content
 * frame. Each bind then stores the message and refreshes avatar, nickname, time, send status,
 * listeners and content placement before the subclass's bindContent fills its content. Subclasses
 * customise the row through small hooks for backgrounds, centering, avatar and bubble toggles, and
 * click and long-press behaviour. The message field is shared state read by every update helper,
 * so bind must run before any of them.
 */
package unnamed;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public abstract class BaseMessageItem extends MessageItemBase {
    /**
     * Set on each bind; it stays null until the first bind, which refresh checks for.
     */
    protected IMMessage message;
    protected TextView timeView;
    private SimpleDraweeView leftAvatar, rightAvatar;
    protected View alertView;
    protected LottieAnimationView progressView;
    protected TextView nicknameView;
    protected FrameLayout contentLayout;
    protected LinearLayout nameLayout;
    public ImageView nameIconView;

    /**
     * Rebuilt on every bind and kept as a field so subclasses such as the text item can attach the
     * same long-press behaviour to their own views.
     */
    protected View.OnLongClickListener longClickListener;

    protected void onContentClick() {
    }

    /**
     * Evaluated inside the long-press listener at press time. Returning true skips the item
     * listener's onContentLongClick, and the listener then returns false.
     */
    protected boolean isLongClickOverridden() {
        return false;
    }

    protected int getLeftBackgroundRes() {
        return R.drawable.nim_message_item_left_selector;
    }

    protected int getRightBackgroundRes() {
        return R.drawable.nim_message_item_right_selector;
    }

    /**
     * When true, the avatar and nickname are hidden and the body is centered, and
     * updateContentLayout sets no bubble background.
     */
    protected boolean isContentCentered() {
        return false;
    }

    protected boolean shouldShowAvatar() {
        return true;
    }

    /**
     * When false, the content frame gets the transparent color instead of the left or right
     * selector.
     */
    protected boolean isBubbleBackgroundEnabled() {
        return true;
    }

    protected abstract int getContentLayoutRes();

    protected abstract void initContentViews();

    protected abstract void bindContent();

    /**
     * Casts the delegate inherited from MessageItemBase, so any handler set on this item must be a
     * MessageActionHandler or this throws ClassCastException.
     */
    protected final MessageActionHandler getClickHandler() {
        return (MessageActionHandler) eventHandler;
    }

    /**
     * Mutates the existing layout params in place without calling setLayoutParams, and requires
     * the view's params to be FrameLayout.LayoutParams.
     */
    protected final void setViewGravity(View view, int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.gravity = gravity;
    }

    protected <T extends View> T findItemView(int id) {
        return itemView.findViewById(id);
    }

    protected boolean isIncoming() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    /**
     * Final, so every message type shares the same outer frame and subclasses supply only the
     * inner content through getContentLayoutRes.
     */
    @Override
    protected final int getLayoutRes() {
        return R.layout.nim_message_item;
    }

    @Override
    protected final void initViews() {
        timeView = (TextView) findItemView(R.id.message_item_time);
        leftAvatar = (SimpleDraweeView) findItemView(R.id.message_item_portrait_left);
        rightAvatar = (SimpleDraweeView) findItemView(R.id.message_item_portrait_right);
        ImageUtils.tintWithMask(leftAvatar);
        ImageUtils.tintWithMask(rightAvatar);
        alertView = findItemView(R.id.message_item_alert);
        progressView = (LottieAnimationView) findItemView(R.id.message_item_progress);
        nicknameView = (TextView) findItemView(R.id.message_item_nickname);
        contentLayout = (FrameLayout) findItemView(R.id.message_item_content);
        nameIconView = (ImageView) findItemView(R.id.message_item_name_icon);
        nameLayout = (LinearLayout) findItemView(R.id.message_item_name_layout);
        // Inflates the subclass layout as a child of contentLayout, so initContentViews can then
        // find its views through findItemView.
        View.inflate(itemView.getContext(), getContentLayoutRes(), contentLayout);

        initContentViews();
    }

    /**
     * The frame parts are refreshed first, then updateContentLayout positions the content frame
     * and sets its background. bindContent runs last, so subclass content is drawn on the final
     * placement.
     */
    @Override
    public final void bind(Object item) {
        message = (IMMessage) item;

        updateAvatar();
        updateNickname();
        updateTime();
        updateStatus();

        bindClickListeners();
        bindLongClickListener();

        updateContentLayout();
        bindContent();
    }

    /**
     * Rebinds the stored message to pick up status or progress changes, and does nothing before
     * the first bind.
     */
    public void refresh() {
        if (message != null) {
            bind(message);
        }
    }

    private void updateTime() {
        // The handler decides whether this message gets a timestamp header; otherwise the header
        // is removed from layout with GONE.
        if (getClickHandler().shouldShowTime(message)) {
            timeView.setVisibility(View.VISIBLE);
            String timeString = TimeFormatUtils.formatChatTime(message.getTime(), false);
            timeView.setText(timeString);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * A fail status shows the alert and stops the spinner, sending shows and plays the spinner,
     * and any other status hides both.
     */
    private void updateStatus() {
        MsgStatusEnum status = message.getStatus();
        switch (status) {
            case fail:
                progressView.setVisibility(View.GONE);
                progressView.cancelAnimation();
                alertView.setVisibility(View.VISIBLE);
                break;
            case sending:
                progressView.setVisibility(View.VISIBLE);
                progressView.playAnimation();
                alertView.setVisibility(View.GONE);
                break;
            default:
                progressView.setVisibility(View.GONE);
                progressView.cancelAnimation();
                alertView.setVisibility(View.GONE);
                break;
        }
    }

    private void updateAvatar() {
        SimpleDraweeView leftAvatar, rightAvatar;
        leftAvatar = this.leftAvatar;
        rightAvatar = this.rightAvatar;
        // Incoming messages use the left avatar and outgoing ones the right; the unused side is
        // hidden before any early return.
        SimpleDraweeView toShow = isIncoming() ? leftAvatar : rightAvatar;
        SimpleDraweeView toHide = isIncoming() ? rightAvatar : leftAvatar;
        toHide.setVisibility(View.GONE);

        if (!shouldShowAvatar()) {
            toShow.setVisibility(View.GONE);
            return;
        }

        if (isContentCentered()) {
            toShow.setVisibility(View.GONE);
            return;
        }

        toShow.setVisibility(View.VISIBLE);

        // An "avatar" value in the remote extension takes precedence over the sender account's
        // profile avatar.
        NimUserInfo user = ImManager.getInstance().getUserInfo(message.getFromAccount());
        String avatar = MessageUtils.getRemoteExtensionValue(message, "avatar");
        if (!TextUtils.isEmpty(avatar)){
            toShow.setImageURI(avatar);
        } else {
            toShow.setImageURI(user.getAvatar());
        }
    }

    /**
     * The alert and avatar listeners are attached only when the handler has an item listener,
     * while the content click is always routed to onContentClick.
     */
    private void bindClickListeners() {
        if (getClickHandler().getItemListener() != null) {
            alertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getClickHandler().getItemListener().onAlertClick(message);
                }
            });
        }
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentClick();
            }
        });
        if (getClickHandler().getItemListener() != null) {
            leftAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both avatars report to the same onAvatarClick, passing the clicked view and
                    // the whole row.
                    getClickHandler().getItemListener().onAvatarClick(v, itemView, message);
                }
            });
        }
        if (getClickHandler().getItemListener() != null) {
            rightAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getClickHandler().getItemListener().onAvatarClick(v, itemView, message);
                }
            });
        }
    }

    private void bindLongClickListener() {
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean consumed = false;
                // isLongClickOverridden runs on every press, so a subclass may perform its own
                // action there; returning true bypasses the item listener.
                if (!isLongClickOverridden() && getClickHandler().getItemListener() != null) {
                    getClickHandler().getItemListener().onContentLongClick(contentLayout, itemView, message);
                    consumed = true;
                }

                return consumed;
            }
        };

        contentLayout.setOnLongClickListener(longClickListener);
    }

    public void updateNickname() {
        // The nickname shows only for incoming, non-centered messages in team sessions.
        if (message.getSessionType() == SessionTypeEnum.Team &&
                isIncoming() && !isContentCentered()) {
            nicknameView.setVisibility(View.VISIBLE);
        } else {
            nicknameView.setVisibility(View.GONE);
        }
    }

    private void updateContentLayout() {
        LinearLayout bodyLayout = (LinearLayout) itemView.findViewById(R.id.message_item_body);

        // The content frame goes to child index 0 for incoming messages and index 2 for outgoing
        // ones, putting it on the opposite side of the body.
        int contentIndex = isIncoming() ? 0 : 2;
        // The frame is moved only when it is not already at the target index. A recycled row that
        // flips direction is reordered, while repeated binds in the same direction skip the remove
        // and add.
        if (bodyLayout.getChildAt(contentIndex) != contentLayout) {
            bodyLayout.removeView(contentLayout);
            bodyLayout.addView(contentLayout, contentIndex);
        }

        // Centered content keeps whatever background it already had; only the non-centered path
        // sets one.
        if (isContentCentered()) {
            setViewGravity(bodyLayout, Gravity.CENTER);
        } else {
            int backgroundId = 0;
            if (isIncoming()) {
                setViewGravity(bodyLayout, Gravity.LEFT);
                backgroundId = getLeftBackgroundRes();
            } else {
                setViewGravity(bodyLayout, Gravity.RIGHT);
                backgroundId = getRightBackgroundRes();
            }

            // Checked after the side is chosen, so it overrides even a subclass's left or right
            // resource.
            if (!isBubbleBackgroundEnabled()) {
                backgroundId = R.color.transparent;
            }

            contentLayout.setBackgroundResource(backgroundId);
        }
    }
}
