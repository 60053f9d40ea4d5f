/*
 * Checks the profile screen opened through the personal_homepage route, with the uid in its _i_uid
 * parameter. It covers another player's header, intro, follow request and message button; the
 * identity badge icon URL and the pill colour of a seeded user 3; that the profile's back arrow is
 * drawn white while the message box's is not; and the own profile's empty album, where the first
 * picture chosen is saved by a PATCH and shown. Native graphics let middle read real pixels from
 * drawn views.
 */
package com.netease.gamecenter.otheruser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.P2PMessageActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.me.MeSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Another player's profile from the personal_homepage route: the header, following them, then its message button; its
 * white back arrow leaves the other screens' arrows as they are. The own profile's empty album takes a first picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the back arrows are checked by their drawn pixels
public class OtherUserActivityTest extends MeSteps {
    @Test
    public void profileShowsThePlayerAndFollowReachesTheServer() throws Exception {
        // The returned uid is put into the route and expected in the follow body.
        int uid = server.put("users", "{\"nickname\":\"山雀\",\"intro\":\"只玩解谜游戏\",\"login_type\":7}");
        TopActivity top = signedIn(server, "13700002222", "访客甲");
        OtherUserActivity profile = (OtherUserActivity) open(top, "ypwv2://activity/personal_homepage?_i_uid=" + uid);
        View card = profile.findViewById(R.id.user_detail);
        // texts ends each text with "|", so both the nickname and the intro must be whole texts in
        // the card.
        waitFor(() -> texts(card).contains("山雀|") && texts(card).contains("只玩解谜游戏|"));
        card.findViewById(R.id.btn_addfollow).performClick();
        waitFor(() -> server.requests.toString().contains("POST /api/v2/users/mine/follows {\"uid\":" + uid));
        // The button text changes once the follow request is done.
        assertEquals("已关注", ((TextView) card.findViewById(R.id.btn_addfollow)).getText().toString());
        // The third image in the app bar is the message button.
        tap(profile.findViewById(R.id.secondary_activity_appbar_img3));
        // The wait polls until the click has queued an intent, leaving it for the read below.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(P2PMessageActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void identityShowsItsIconOnTheAvatarAndFillsThePill() throws Exception {
        TopActivity top = signedIn(server, "13700002223", "访客乙");
        // User 3 is not put by this test; its identity data is already on the stub server.
        OtherUserActivity profile = (OtherUserActivity) open(top, "ypwv2://activity/personal_homepage?_i_uid=3");
        View card = profile.findViewById(R.id.user_detail);
        View icon = card.findViewById(R.id.avatar_view_identity_icon_view);
        // The avatar's corner badge shows the identity type's round icon.
        waitFor(() -> texts(card).contains("铁匠老王|") && icon.isShown() && String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) icon).getController()).contains(server.base + "/img/identity3.png"));
        // The pill is filled with the identity type's day tone.
        waitFor(() -> find(card, "资深评测").getBackground() instanceof android.graphics.drawable.GradientDrawable
                && ((android.graphics.drawable.GradientDrawable) find(card, "资深评测").getBackground()).getColor().getDefaultColor() == 0xFF42A5F5);
    }

    @Test
    public void profileTintsOnlyItsOwnBackArrow() throws Exception {
        TopActivity top = signedIn(server, "13700002224", "访客丙");
        Activity profile = open(top, "ypwv2://activity/personal_homepage?_i_uid=3");
        // Both screens are open on the same main activity at once, so a tint shared between them
        // would show in the second check.
        Activity box = open(top, "ypwv2://activity/message_box");
        assertEquals(Color.WHITE, middle(profile.findViewById(R.id.secondary_activity_appbar_icon)));
        assertNotEquals(Color.WHITE, middle(box.findViewById(R.id.back)));
    }

    @Test
    public void firstPictureAddedToAnEmptyAlbumIsSavedAndShown() throws Exception {
        TopActivity top = signedIn(server, "13700002225", "访客丁");
        // Opening the route with the signed-in user's own uid shows the own profile and its empty
        // album.
        Activity profile = open(top, "ypwv2://activity/personal_homepage?_i_uid=" + unnamed.AccountManager.getCurrentUserId());
        waitFor(() -> find(profile.getWindow().getDecorView(), "去上传") != null);
        View upload = find(profile.getWindow().getDecorView(), "去上传");
        // Brings the upload entry into view inside its row's parent before it is tapped.
        com.netease.gamecenter.thread.ui.ThreadDetailActivityTest.onScreen((View) row(upload).getParent(), upload);
        tap(upload);
        Activity album = next(profile);
        android.support.v7.widget.RecyclerView cells = (android.support.v7.widget.RecyclerView) album.findViewById(R.id.recyclerview);
        // The album starts with a single cell; the wait also covers the fetch of the own user.
        waitFor(() -> cells.getChildCount() == 1 && server.requests.toString().contains("GET /api/v2/users/mine"));
        tap(cells.getChildAt(0));
        // The picker was started for a result, and its intent is needed to return that result.
        android.content.Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        String url = server.base + "/img/thread7_1.png";
        // The result carries the uploaded image's URL in the extra the upload screen uses.
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().putExtra(com.netease.gamecenter.activity.UploadImageActivity.EXTRA_UPLOAD_IMAGE_URL, url));
        // The picture counts as saved when a PATCH of the own user carries the URL, and as shown
        // when the cells grow from 1 to 2.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("PATCH /api/v2/users/mine {") && r.contains(url)) && cells.getChildCount() == 2);
    }

    /** The colour drawn at the middle of view. */
    static int middle(View view) {
        // The view must be laid out with a nonzero size, as createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Reads the centre pixel; for a 48 by 48 view that is (24, 24).
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
