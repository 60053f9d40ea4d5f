/*
 * Lists the games for one tag, named by the "tag" intent extra, and lets the user add that tag to
 * or remove it from their own tag menu. onCreate sets up the views and the list fragment, then
 * starts two independent loads. loadGames pages through the games for the tag into gamesModel.
 * loadTags fetches all tag groups together with the user's tags into tagModel. The tag button
 * reads tagModel for the request tag's id and membership, posts the changed list of user tag ids,
 * and on success updates tagModel and the button text through updateTagButton.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.Tag;
import com.netease.gamecenter.data.TagGroup;
import com.netease.gamecenter.fragment.GameListFragment;
import com.netease.gamecenter.model.ModelGames;
import com.netease.gamecenter.model.ModelTagGroupAndMineTags;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import unnamed.DeviceUtils2;
import unnamed.DrawableUtils;
import unnamed.LoadingCallbacks;
import unnamed.LogManager;
import unnamed.MineTagIds;

public class GameTagActivity extends SecondaryBaseActivity implements LoadingCallbacks.LoadListener {
	/**
	 * Holds the request tag, all tag groups and the user's tags. loadTags reassigns it with the
	 * zipped result, which is this same instance.
	 */
	ModelTagGroupAndMineTags tagModel = new ModelTagGroupAndMineTags();
	/**
	 * Accumulates pages of games together with the offset for the next page.
	 */
	ModelGames gamesModel = new ModelGames();

	GameListFragment listFragment;
	private LoadingView loadingView;
	private KzTextView tagButton;
	private KzTextView tagsDescView;
	private View listHeader;
	/**
	 * Scratch list, rebuilt on each tag-button click and read again by that click's success
	 * callback to update tagModel.
	 */
	ArrayList<Integer> mineTagIds = new ArrayList<Integer>();

	@Override
	public String getScreenName() {
		return "game_tag_list";
	}


	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		tagButton = (KzTextView) findViewById(R.id.tags);
		tagsDescView = (KzTextView) findViewById(R.id.tags_desc);
		listHeader = findViewById(R.id.list_header);

		tagButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tag id of 0 ends the click here, so nothing is posted.
				int tagId = tagModel.getRequestTagId();
				if (tagId == 0) {
					return;
				}
				// The list is rebuilt from the current user tags and then toggled, because the
				// whole list of ids is posted, not a single change.
				mineTagIds.clear();
				for (Tag tag : tagModel.mMineTags) {
					mineTagIds.add(tag.id);
				}

				if (tagModel.isTagInMineTags(tagId)) {
					// Integer.valueOf makes this a removal by value; remove with a plain int would
					// remove by index. Example: user tags [3, 7] with tagId 7 gives [3].
					mineTagIds.remove(Integer.valueOf(tagId));
				} else {
					mineTagIds.add(tagId);
				}

				MineTagIds postTagIds = MineTagIds.fromIds(mineTagIds);
				ApiService.getInstance().api.postMineTags(postTagIds).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).
						observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new Action1<Response>() {
					@Override
					public void call(Response res) {
						// tagModel and the button change only after the post succeeds. On error
						// only a log line is written and the displayed state stays as it was.
						tagModel.updateMineTags(mineTagIds);
						updateTagButton();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						LogManager.logInfo("postMineTags error:" + throwable.toString());
					}
				});
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String tagName = getIntent().getStringExtra("tag");
		super.onCreate(savedInstanceState);
		// The tag name is added as a property of this screen's trace zone.
		getZone().addProperties("tag", tagName);
		setContentView(R.layout.activity_game_tag);

		initViews();

		// The request tag starts with only its name set, and that name filters the games request.
		// loadTags later fills in the rest of tagModel.
		tagModel.mGameRequestTag = new Tag();
		tagModel.mGameRequestTag.tag = tagName;
		initAppBar(R.id.game_tag_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback,
				R.color.ColorIconSecondary), tagModel.mGameRequestTag.tag, null, null, null, null);
		this.appBarIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GameTagActivity.this.onBackPressed();
			}
		});

		loadingView.setOnLoadListener(this);
		listFragment = (GameListFragment) getSupportFragmentManager().findFragmentById(R.id.gamelist);
		listFragment.setBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
			@Override
			public void onLoadMore() {
				// A negative offset in gamesModel stops further page requests from the list
				// bottom.
				if (gamesModel.mOffset >= 0) {
					loadGames(12, gamesModel.mOffset);
				}
			}
		});

		// gamesModel is reset before the first page is requested at offset 0.
		gamesModel.clear();
		loadGames(12, 0);
		loadTags();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Requests size games at offset, filtered by the tag name, with "brief" detail and the device
	 * model and manufacturer. Only a first-page request (offset 0) shows the loading view with a
	 * fade-in.
	 */
	void loadGames(int size, int offset) {
		if (offset == 0) {
			loadingView.restartLoading();
			loadingView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		}
		ApiService.getInstance().api.getGames(size, offset, null, null, null, null, null, null, null, null, tagModel.mGameRequestTag.tag,
				null, "brief",
				DeviceUtils2.getModel(), DeviceUtils2.getManufacturer()).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).
				observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new Action1<ResponseList<Game>>() {
			@Override
			public void call(ResponseList<Game> res) {
				gamesModel.updateResponse(res);
				listFragment.setGames(gamesModel.mGames);
				listFragment.finishLoading(gamesModel.isFinish());
				// While the loading view is visible, it fades out and is hidden 200 ms later on
				// the main thread. This gives the fade-out time to play before hideLoading runs.
				if (loadingView.getVisibility() == View.VISIBLE) {
					loadingView.startAnimation(AnimationUtils.loadAnimation(GameTagActivity.this, android.R.anim.fade_out));
					Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(
							new Action1<Long>() {
								@Override
								public void call(Long aLong) {
									loadingView.hideLoading();
								}
							}
					);
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				// Ends the list's load-more state with the model's current end flag, then shows an
				// error. An HttpException shows a server error with its status code; any other
				// failure shows a network error.
				boolean isEnd = gamesModel.isFinish();
				listFragment.finishLoading(isEnd);
				loadingView.showDefaultError();
				loadingView.startAnimation(AnimationUtils.loadAnimation(GameTagActivity.this, android.R.anim.fade_in));
				if (throwable instanceof HttpException) {
					int statusCode = ((HttpException) throwable).code();
					loadingView.setServerError(statusCode);
				} else {
					loadingView.setNetworkError();
				}
				LogManager.logInfo("requestGames error=" + throwable.toString());
			}
		});
	}

	@Override
	public void onReload() {
		// A reload from the loading view restarts from the first page of 12 games.
		loadGames(12, 0);
	}

	private void loadTags() {
		// zip emits only after both the tag groups and the user tags have arrived, so tagModel is
		// filled from both together. A failure in either source goes to the error handler below.
		Observable.zip(ApiService.getInstance().api.getTags().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()),
				ApiService.getInstance().api.getMineTags().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()),
				new Func2<ResponseList<TagGroup>, MineTagIds, Object>() {
					@Override
					public ModelTagGroupAndMineTags call(ResponseList<TagGroup> tagGroupResponseList, MineTagIds mineTagIds) {

						// This local shadows the field and is the same instance. Both sources are
						// observed on the main thread, so it is filled there and passed on through the result.
						ModelTagGroupAndMineTags tagModel = GameTagActivity.this.tagModel;
						tagModel.mTagGroup = tagGroupResponseList.data;
						tagModel.updateMineTags(mineTagIds.tagIds);
						return tagModel;
					}
				}).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new Action1<Object>() {
			@Override
			public void call(Object o) {
				GameTagActivity.this.tagModel = (ModelTagGroupAndMineTags) o;
				// The button text is set once the user tags are known, because membership decides
				// its label.
				updateTagButton();
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				if (throwable instanceof HttpException) {
					int statusCode = ((HttpException) throwable).code();
				}
				LogManager.logInfo("error=" + throwable.toString());
			}
		});
	}

	/**
	 * Picks the description and the label from whether the request tag is among the user's tags.
	 * If it is, the button offers removal; otherwise it offers adding.
	 */
	private void updateTagButton() {
		int tagId = tagModel.getRequestTagId();
		if (tagModel.isTagInMineTags(tagId)) {
			tagsDescView.setText("已添加[" + tagModel.mGameRequestTag.tag + "]至您的分类菜单");
			tagButton.setText("- 去除");
		} else {
			tagsDescView.setText("快速添加[" + tagModel.mGameRequestTag.tag + "]至您的分类菜单");
			tagButton.setText("+ 添加");
		}
	}
}
