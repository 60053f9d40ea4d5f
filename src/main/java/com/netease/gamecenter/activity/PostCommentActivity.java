/*
 * Collects a comment for one game, posts it through the request manager and returns the text to
 * the caller as a result extra. Unsent text is kept in a static in-memory map keyed by the game id
 * from the launching intent. onCreate restores that text, the close button and back save it, and a
 * successful submit drops it.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.RequestManager;
import unnamed.UiHelper;

public class PostCommentActivity extends BaseActivity {

    // unsent comment text, kept per game id
    private static Map<Integer, String> drafts = new HashMap<Integer, String>();

    private int gameId;
    public EditText inputEdit;
    public TextView submitButton;
    public ImageView closeButton;

    public String comment;

    @Override
    public String getPageName() {
        return "PostComment";
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_comment);
        // A missing extra gives -1, so every launch without a game id shares the same draft slot.
        gameId = getIntent().getIntExtra("game_id", -1);
        String draft = null;
        // The get runs only when the key exists, so draft stays null for a game with no saved
        // text.
        if (drafts.containsKey(gameId)) {
            draft = drafts.get(gameId);
        }
        inputEdit = (EditText) findViewById(R.id.input_edittext);
        closeButton = (ImageView) findViewById(R.id.close);
        submitButton = (TextView) findViewById(R.id.send);
        if (draft != null)
            inputEdit.setText(draft);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The draft is saved before finishing, so reopening this screen for the same game
                // restores the text.
                saveDraft();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        submitButton.setTypeface(AppContext.getInstance().defaultFont);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment = inputEdit.getText().toString();
                // Whitespace-only input counts as empty: "   " trims to length 0, so a tip is
                // shown and nothing is posted.
                if (comment != null && comment.trim().length() != 0) {
                    drafts.remove(gameId);
                    RequestManager.getInstance().postComment(gameId, comment, -1);
                    // putExtra adds the text to the launching intent itself, so the caller gets
                    // back its own extras, such as game_id, plus "comment".
                    setResult(RESULT_OK, (getIntent().putExtra("comment", comment)));
                    finish();
                } else {
                    UiHelper.showTip("请输入有效的评论", PostCommentActivity.this);
                }
            }
        });
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Asks for the keyboard at once; the focus listener below also sets the window's soft
        // input mode so the keyboard stays visible whenever the field gains focus.
        mInputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    public void onBackPressed() {
        saveDraft();
        super.onBackPressed();
    }

    private void saveDraft() {
        String draft = inputEdit.getText().toString();
        // Unlike submit, this keeps whitespace-only text. Empty text removes the entry, so cleared
        // input does not bring back an older draft.
        if (draft != null && draft.length() > 0) {
            drafts.put(gameId, draft);
        } else {
            drafts.remove(gameId);
        }
    }

}
