/*
 * Drives the older game comment panel against the stub server through the steps inherited from
 * CommentSteps. Each test seeds a game and a comment, and panelWithComment signs a fresh user in,
 * mounts a CommentFragment for that game and returns it only once the seeded comment is listed.
 * The first test rates with four stars and a comment from the dialog, then opens the full list.
 * The second opens the comment author's profile and follows them. The third compares the author's
 * comment count with the rows of their comment list.
 */
package com.netease.gamecenter.fragment;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameCommentActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older game comment panel: recommended comments, a star rating with a comment sent from its dialog, the way to the full list, and a
 * comment author's profile. */
@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest extends CommentSteps {

    @Test
    public void ratesWithCommentAndOpensList() throws Exception {
        // The id returned by put is reused as the comment's target, the fragment's game id and the
        // last segment of the rating URL checked below.
        int gid = server.put("games", "{\"name_cn\":\"雪山邮差\",\"developer\":\"北风\",\"published_at\":-100}");
        // The four-argument overload makes user 2 the comment's author, not the user signed in
        // here.
        CommentFragment f = panelWithComment(gid, "送信路线设计得非常有意思。", "13500030003", "邮差迷");
        TopActivity top = (TopActivity) f.getActivity();
        ViewGroup bar = (ViewGroup) f.getView().findViewById(R.id.rate_bar);
        // The star bar is clicked only once the title shows its rating prompt, so the panel has
        // finished binding its rating area first.
        waitFor(() -> "我要评分".contentEquals(((TextView) f.getView().findViewById(R.id.rate_title)).getText()));
        // Index 3 is the fourth star; the request checked below carries rate 80 for this click.
        bar.getChildAt(3).performClick();
        // The star click opens a dialog, and the latest shown dialog is that one.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.rate_comment)).setText("雪景很美，邮差也可爱。");
        tap(d.findViewById(R.id.rate_submmit));
        // Waiting for the new comment in the list means the submit round trip is over before the
        // recorded requests are read.
        waitFor(() -> texts(f.getView().findViewById(R.id.comment_list)).contains("雪景很美，邮差也可爱。"));
        // The match is on the raw text, so the body must list comment before rate.
        assertTrue(server.requests.toString().contains("POST /api/v2/users/mine/game_ratings/" + gid + " {\"comment\":\"雪景很美，邮差也可爱。\",\"rate\":80"));
        // Clicking the group opens the full list; the started intent is read from the shadow, not
        // launched.
        f.getView().findViewById(R.id.comment_group).performClick();
        assertEquals(GameCommentActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentAuthorsProfileShowsThemAndFollows() throws Exception {
        int gid = server.put("games", "{\"name_cn\":\"雾港渡轮\",\"published_at\":-100}");
        CommentFragment f = panelWithComment(gid, "渡轮的汽笛声在雾里很好听。", "13500030004", "乘客");
        TopActivity top = (TopActivity) f.getActivity();
        // The search runs inside comment_list, so it reaches the avatar of the first row, the
        // seeded comment by user 2.
        f.getView().findViewById(R.id.comment_list).findViewById(R.id.comment_user_logo).performClick();
        android.app.Activity profile = next(top);
        // This name is not put by this test; the wait passes only once the profile has loaded the
        // author.
        waitFor(() -> find(profile.getWindow().getDecorView(), "林间小鹿") != null);
        waitFor(() -> find(profile.getWindow().getDecorView(), "发表了评论") != null);
        profile.findViewById(R.id.btn_addfollow_wrapper).performClick();
        // The uid in the follow body is 2, the author chosen by the four-argument overload.
        waitFor(() -> server.requests.toString().contains("POST /api/v2/users/mine/follows {\"uid\":2,"));
        // The follow button's text changes once the POST is done.
        assertEquals("取消关注", ((TextView) profile.findViewById(R.id.btn_addfollow)).getText().toString());
    }

    @Test
    public void commentAuthorsCommentCountIsTheRowsOfTheirList() throws Exception {
        int uid = server.put("users", "{\"nickname\":\"风铃旅客\",\"login_type\":7}");
        // Two comments by this user: a top-level one (parent 0) and a reply (parent 1, reply_uid
        // 3).
        server.put("comments", "{\"uid\":" + uid + ",\"ctype\":\"game\",\"target\":1,\"content\":\"星海航线很美。\",\"parent\":0,\"created_at\":-300}");
        server.put("comments", "{\"uid\":" + uid + ",\"ctype\":\"game\",\"target\":1,\"content\":\"同意楼上。\",\"parent\":1,\"reply_uid\":3,\"created_at\":-250}");
        int gid = server.put("games", "{\"name_cn\":\"风铃小站\",\"published_at\":-100}");
        // The five-argument overload makes uid the author of the panel's comment too, so this user
        // has three comments, one of them a reply.
        CommentFragment f = panelWithComment(uid, gid, "车站的风铃会随天气变调。", "13500030005", "旅客");
        tap(f.getView().findViewById(R.id.comment_list).findViewById(R.id.comment_user_logo));
        android.app.Activity profile = next(f.getActivity());
        // The count view is captured now and read after the waits below, once the profile has
        // filled it.
        TextView count = profile.findViewById(R.id.comments_quantity);
        waitFor(() -> find(profile.getWindow().getDecorView(), "风铃旅客") != null);
        tap(profile.findViewById(R.id.comments_group));
        android.app.Activity list = next(profile);
        // Newest first; their reply under another comment is not one of the rows.
        scrollUntil(list.getWindow().getDecorView(), "车站的风铃会随天气变调。", "星海航线很美。");
        android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.recyclerview);
        // The list's last row is its load-more footer.
        assertEquals(count.getText().toString(), String.valueOf(rows.getAdapter().getItemCount() - 1));
        assertEquals("2", count.getText().toString());
    }

    /** Signs a new user in and shows the game's comment panel with another user's comment. */
    private static CommentFragment panelWithComment(int gid, String comment, String phone, String nickname) throws Exception {
        // Uses user 2 as the author of the seeded comment.
        return panelWithComment(2, gid, comment, phone, nickname);
    }

    /** The same, with a comment of this user. */
    private static CommentFragment panelWithComment(int uid, int gid, String comment, String phone, String nickname) throws Exception {
        // The comment text is spliced into the JSON as is, so it must not contain a quote or a
        // backslash.
        server.put("comments", "{\"uid\":" + uid + ",\"ctype\":\"game\",\"target\":" + gid + ",\"content\":\"" + comment + "\",\"parent\":0,\"created_at\":-200}");
        TopActivity top = signedIn(server, phone, nickname);
        CommentFragment f = new CommentFragment();
        f.setGameId(gid);
        // commitNow attaches the fragment at once, so getView() is not null on the next lines.
        top.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // The panel's data is fetched only on this explicit call after the fragment is attached.
        f.loadData();
        // Returns only once the seeded comment is shown, so callers can look up its row straight
        // away.
        waitFor(() -> texts(f.getView().findViewById(R.id.comment_list)).contains(comment));
        return f;
    }
}
