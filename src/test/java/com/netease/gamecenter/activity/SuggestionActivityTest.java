/*
 * Drives the suggestion form end to end under Robolectric. A started top activity supplies the
 * context for the form's intent. The test fills the description and contact fields, taps post, and
 * then reads the request log of the shared fake server. started(), waitFor and server come from
 * CommentSteps.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.widget.EditText;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The legacy suggestion form, started by its intent: the text, contact and device reach the server's reports. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest extends CommentSteps {
    @Test
    public void reportCarriesContentContactAndDevice() throws Exception {
        TopActivity top = started();
        SuggestionActivity form = Robolectric.buildActivity(SuggestionActivity.class, new Intent(top, SuggestionActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.activity_suggestion_description)).setText("下载到一半就停了，重启也没用");
        ((EditText) form.findViewById(R.id.activity_suggestion_contact)).setText("13900000023");
        form.findViewById(R.id.activity_suggestion_post_btn).performClick();
        // Posting is asynchronous, so the test waits until the log shows the report POST before
        // reading it.
        waitFor(() -> server.requests.toString().contains("POST /api/v2/reports {"));
        String sent = server.requests.toString();
        // Content and contact must appear side by side in this order in the JSON body.
        assertTrue(sent, sent.contains("\"content\":\"下载到一半就停了，重启也没用\",\"contact\":\"13900000023\""));
        // The expected device string comes from the Robolectric environment, not from a real
        // handset.
        assertTrue(sent, sent.contains("\"device\":\"robolectric robolectric\""));
    }
}
