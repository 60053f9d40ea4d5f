/*
 * Shows a feedback entry screen with four buttons and a hint text. A single click listener
 * compares the clicked view with the stored button fields and opens a game recommendation screen,
 * a chat with a fixed customer-service contact, a topic recommendation screen or a history screen;
 * the app bar icon goes back. Because the listener matches by identity, onCreate must assign the
 * button fields before any click arrives.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import unnamed.ConfigCache;
import unnamed.DrawableUtils;

public class FeedbackEntranceActivity extends SecondaryBaseActivity {
	private KzTextView recommendButton;
	private KzTextView suggestionButton;
	private KzTextView recommendTopicButton;
	private KzTextView recommendHistoryButton;

	/**
	 * Shared by all four buttons and the app bar icon; a view that matches none of the checks does
	 * nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == recommendButton) {
				Intent intent = new Intent(FeedbackEntranceActivity.this, RecommendGameActivity.class);
				startActivity(intent);
			}
			if (view == suggestionButton) {
				// Opens a conversation with one fixed contact id, with the input box enabled.
				Intent intent = new Intent(view.getContext(), P2PMessageActivity.class);
				intent.putExtra("contactId", "sys_ypw_customer_service");
				intent.putExtra("enable_input", true);
				startActivity(intent);
			}
			if (view == recommendTopicButton) {
				// The "recommend_topic_new" flag in the config cache is cleared before the topic
				// screen opens, so visiting it once resets the flag.
				ConfigCache.putBoolean("recommend_topic_new", false);
				Intent intent = new Intent(FeedbackEntranceActivity.this, RecommendTopicActivity.class);
				startActivity(intent);
			}
			// appBarIcon is the inherited field set up by initAppBar in onCreate.
			if (view == appBarIcon) {
				onBackPressed();
			}
			if (view == recommendHistoryButton) {
				Intent intent = new Intent(FeedbackEntranceActivity.this, RecommendHistoryActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	public String getScreenName() {
		return "user_suggestion";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_entrance);
		initAppBar(R.id.activity_feedback_entrance_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "推荐和建议", null, null, null, null);
		appBarIcon.setOnClickListener(clickListener);
		suggestionButton = (KzTextView) findViewById(R.id.activity_feedback_entrance_suggestion_btn);
		recommendButton = (KzTextView)findViewById(R.id.activity_feedback_entrance_recommend_btn);
		recommendTopicButton = (KzTextView)findViewById(R.id.activity_feedback_entrance_recommend_topic_btn);
		recommendHistoryButton = (KzTextView) findViewById(R.id.activity_feedback_entrance_recommend_history);
		suggestionButton.setOnClickListener(clickListener);
		recommendButton.setOnClickListener(clickListener);
		recommendTopicButton.setOnClickListener(clickListener);
		recommendHistoryButton.setOnClickListener(clickListener);


		// The hint comes from the config cache and is shown unchanged.
		String text = ConfigCache.getString("recommend_hint");
		TextView scoreTextview = (TextView)findViewById(R.id.activity_feedback_entrance_scoretext);
		scoreTextview.setText(text);
	}
}
