/*
 * Shows the user's purchase, present and exchange-code history as one list, newest first. loadData
 * zips three paged fetches; each fetch appends to its own list and moves its cursor forward, and a
 * cursor of -1 means the source is exhausted. Once all three emit, work moves to the main thread:
 * mergeRecords merges the heads of the three lists into bills, and loadGameInfo then fills in game
 * names and icons. Reaching the bottom of the list calls loadData again. When all three sources
 * report finished, bottom refresh is turned off.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

import unnamed.AccountManager;
import unnamed.DateUtils;
import unnamed.DeviceUtils2;
import unnamed.DrawableUtils;
import unnamed.GidTimestamp;
import unnamed.ImageUtils;
import unnamed.InteractionRecord;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.NoOpErrorHandler;
import unnamed.PriceFormatter;
import unnamed.PurchaseRecord;

public class GameBillActivity extends SecondaryBaseActivity {
	/**
	 * Holds, for each source, whether its last page was reported finished; mergeRecords uses this
	 * to tell which sources may still deliver older records.
	 */
	class BillLoadResult {
		private boolean yoPayDone;
		private boolean presentsDone;
		private boolean exchangeDone;

		private BillLoadResult(boolean yoPayDone, boolean presentsDone, boolean exchangeDone) {
			this.yoPayDone = yoPayDone;
			this.presentsDone = presentsDone;
			this.exchangeDone = exchangeDone;
		}
	}

	/**
	 * time is in seconds, because bindItem multiplies it by 1000 to build a Date.
	 */
	class BillItem {
		private int type = 0;
		private String iconUrl;
		private String gameName;
		private String label;
		private int gameId;
		private long time;
		private String detail;
		private String avatarUrl;
	}

	private KzBlankView emptyView;
	private XRecyclerView recyclerView;
	private BillAdapter adapter;

	/**
	 * A cursor of 0 requests the first page and -1 means no more pages, so the fetch returns true
	 * without a request; any other value is the server's pagination cursor.
	 */
	private int yoPayOrdersCursor = 0;
	private int exchangeHistoryCursor = 0;
	private int presentsHistoryCursor = 0;
	/**
	 * Purchases and exchanges are stored raw, while presents are converted to BillItem during the
	 * fetch so they can carry the avatar and the other party's nickname.
	 */
	private List<PurchaseRecord> yoPayOrders = new ArrayList<>();
	private List<BillItem> presentRecords = new ArrayList<>();
	private List<GidTimestamp> exchangeRecords = new ArrayList<>();

	/**
	 * The display list that the adapter reads; mergeRecords only ever appends to it.
	 */
	private List<BillItem> bills = new ArrayList<>();
	private BillLoadResult lastLoadResult;
	/**
	 * Position of the next unmerged record in each source list. These persist across loads so each
	 * record is merged once, and they reset to 0 only when a first-page fetch clears its list.
	 */
	private int yoPayIndex = 0;
	private int presentIndex = 0;
	private int exchangeIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game_bill);
		initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "购买及赠予记录", null, null, null, null);
		appBarIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		emptyView = (KzBlankView) findViewById(R.id.empty);
		recyclerView = (XRecyclerView)findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Each bottom refresh requests the next page of every source that is not yet exhausted.
		recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
			@Override
			public void onLoadMore() {
				loadData();
			}
		});
		adapter = new BillAdapter();
		recyclerView.setAdapter(adapter);

		showLoadingView(new LoadingCallbacks.LoadListener() {
			@Override
			public void onReload() {
				loadData();
			}
		});
		loadData();
	}

	@Override
	public String getScreenName() {
		return "diamond_order";
	}

	/**
	 * Game ids are deduplicated through the map keys and joined with commas, and since the string
	 * always ends in a comma, "0" is appended; for example, ids 7 and 9 give "7,9,0" with count 2.
	 * The order of the ids follows HashMap key order. The request covers every bill, not just new
	 * ones, and its errors are ignored.
	 */
	private void loadGameInfo() {
		if (bills == null || bills.size() == 0) {
			return;
		}
		StringBuilder gids = new StringBuilder();
		Map<Integer, Integer> temp = new HashMap<>();
		for (BillItem item : bills) {
			if (!temp.containsKey(item.gameId)) {
				temp.put(item.gameId, item.gameId);
			}
		}
		int count = 0;
		for (int gid : temp.keySet()) {
			gids.append(gid);
			gids.append(",");
			count ++;
		}
		String temps = gids.toString();
		if (temps.endsWith(",")) {
			temps = temps + "0";
		}
		if (count > 0) {
			ApiService.getInstance().api.getGamesByIds(temps, count, 0, DeviceUtils2.getManufacturer(), DeviceUtils2.getModel(), "min").subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseList<Game>>() {
				@Override
				public void call(ResponseList<Game> responseList) {
					applyGameInfo(responseList);
				}

				// Builds a lookup by game id, then sets the name and icon on every bill whose game
				// came back; other bills keep their name, which for purchases is the product name
				// from toBillItem.
				private void applyGameInfo(ResponseList<Game> responseList) {
					if (responseList.data != null) {
						Map<Integer, Game> games = new HashMap<>();
						for (Game game : responseList.data) {
							games.put(game.id, game);
						}
						for (BillItem item : bills) {
							Game game = games.get(item.gameId);
							if (game != null) {
								item.gameName = game.getName();
								item.iconUrl = game.GetIconURI();
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}, new NoOpErrorHandler());
		}
	}

	private void loadData() {
		// zip waits for one value from each fetch: the isFinish flag of its page, or true at once
		// for an exhausted source. Each page is appended in doOnNext on the io thread before zip
		// combines the results.
		Observable.zip(fetchYoPayOrders(), fetchPresents(), fetchExchanges(), new Func3<Boolean, Boolean, Boolean, BillLoadResult>() {
			@Override
			public BillLoadResult call(Boolean yoPayFinished, Boolean presentFinished, Boolean exchangeFinished) {
				return new BillLoadResult(yoPayFinished, presentFinished, exchangeFinished);
			}
		}).observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<BillLoadResult>() {
							@Override
							public void call(BillLoadResult result) {
								onLoadFinished(result);
							}

							// lastLoadResult must be stored before mergeRecords runs, because the
							// merge floor depends on which sources are finished.
							private void onLoadFinished(BillLoadResult result) {
								closeLoadingView();
								if (result.yoPayDone && result.presentsDone && result.exchangeDone) {
									recyclerView.setBottomRefreshable(false);
								}
								recyclerView.loadComplete();

								lastLoadResult = result;
								mergeRecords();

								adapter.notifyDataSetChanged();
								// The empty view is shown when no bills exist and is never hidden
								// again here.
								if (bills.isEmpty()) {
									emptyView.setVisibility(View.VISIBLE);
								}

								loadGameInfo();
							}
						}
						, new LoadingErrorHandler(loadingView) {
							@Override
							public void onErrorFinished(int errorCode) {
								recyclerView.loadComplete();
							}
						});
	}

	// Merges the three record lists into bills, newest first.
	private void mergeRecords() {
		// Only this round's items are collected here and appended at the end, so earlier bills
		// keep their positions.
		List<BillItem> merged = new ArrayList<>();
		// A source with more pages may still return records down to its last loaded time, so
		// older records wait for a later page.
		long floor = 0;
		// Example: purchases are unfinished with their last loaded time at 100, and presents are
		// finished down to 50. The floor is 100, so a present at 80 waits until more purchase
		// pages arrive and show whether newer purchases still exist.
		if (lastLoadResult != null) {
			if (!lastLoadResult.yoPayDone && !yoPayOrders.isEmpty()) {
				floor = Math.max(floor, yoPayOrders.get(yoPayOrders.size() - 1).updatedAt);
			}
			if (!lastLoadResult.presentsDone && !presentRecords.isEmpty()) {
				floor = Math.max(floor, presentRecords.get(presentRecords.size() - 1).time);
			}
			if (!lastLoadResult.exchangeDone && !exchangeRecords.isEmpty()) {
				floor = Math.max(floor, exchangeRecords.get(exchangeRecords.size() - 1).createdAt);
			}
		}

		// Each pass looks at the head of every list. The head with the greatest time always passes
		// its check, so exactly one index advances per pass and the loop ends. On equal times,
		// purchase wins over present, and present wins over exchange.
		while (yoPayIndex < yoPayOrders.size() || presentIndex < presentRecords.size() || exchangeIndex < exchangeRecords.size()) {
			boolean shouldContinue = false;

			// Purchases and exchanges are converted again on every pass, while presents are
			// already BillItems.
			BillItem yoPayItem = yoPayIndex < yoPayOrders.size() ? toBillItem(yoPayOrders.get(yoPayIndex), 0) : null;
			BillItem presentItem = presentIndex < presentRecords.size() ? presentRecords.get(presentIndex) : null;
			BillItem exchangeItem = exchangeIndex < exchangeRecords.size() ? toBillItem(exchangeRecords.get(exchangeIndex), 1) : null;
			long newest = Math.max(yoPayItem != null ? yoPayItem.time : 0, Math.max(presentItem != null ? presentItem.time : 0, exchangeItem != null ? exchangeItem.time : 0));
			// Example: with floor 100 and heads at 90, 70 and 60, newest is 90, so merging stops
			// and all three wait for the next load.
			if (newest < floor) {
				break;
			}

			if (yoPayItem != null) {
				long maxPresentTime = 0;
				if (presentItem != null) {
					maxPresentTime = presentItem.time;
				}
				if (exchangeItem != null) {
					maxPresentTime = Math.max(maxPresentTime, exchangeItem.time);
				}
				if (yoPayItem.time >= maxPresentTime) {
					merged.add(yoPayItem);
					yoPayIndex++;
					shouldContinue = true;
				}
			}
			if (presentItem != null && !shouldContinue) {
				long maxTime = 0;
				if (yoPayItem != null) {
					maxTime = yoPayItem.time;
				}
				if (exchangeItem != null) {
					maxTime = Math.max(maxTime, exchangeItem.time);
				}
				if (presentItem.time >= maxTime) {
					merged.add(presentItem);
					presentIndex++;
					shouldContinue = true;
				}
			}
			if (exchangeItem != null && !shouldContinue) {
				long maxTime = 0;
				if (yoPayItem != null) {
					maxTime = yoPayItem.time;
				}
				if (presentItem != null) {
					maxTime = Math.max(maxTime, presentItem.time);
				}

				if (exchangeItem.time >= maxTime) {
					merged.add(exchangeItem);
					exchangeIndex++;
				}
			}
		}

		bills.addAll(merged);
	}

	// type: 0 purchase, 1 exchange code, 2 present
	private BillItem toBillItem(Object object, int type) {
		BillItem item = new BillItem();
		item.type = type;
		if (type == 0) {
			PurchaseRecord purchaseRecord = (PurchaseRecord) object;
			item.gameId = purchaseRecord.productDetail.gameId;
			item.gameName = purchaseRecord.productDetail.name;
			item.time = purchaseRecord.updatedAt;
			item.label = "消费";
			item.detail = PriceFormatter.format(purchaseRecord.totalYoNum, false);
		} else if (type == 2) {
			InteractionRecord interactionRecord = (InteractionRecord) object;
			item.gameId = interactionRecord.gameId;
			item.time = interactionRecord.createdAt;
			if (AccountManager.isCurrentUserId(interactionRecord.userId)) {
				item.label = "赠送";
			} else {
				item.label = "被赠送";
			}
		} else if (type == 1) {
			GidTimestamp exchangeRecord = (GidTimestamp) object;
			item.label = "兑换码兑换";
			item.gameId = exchangeRecord.gid;
			item.time = exchangeRecord.createdAt;
		}

		return item;
	}

	/**
	 * Pages hold 50 records. A fetch at cursor 0 or below clears the list and its merge index
	 * first. The next cursor is taken from the pagination meta, or set to -1 when that meta is
	 * missing. The emitted value is the page's isFinish flag.
	 */
	private Observable<Boolean> fetchYoPayOrders() {
		return yoPayOrdersCursor == -1 ? Observable.just(true) :
						ApiService.getInstance().api.getYoPayOrders(50, yoPayOrdersCursor)
						.subscribeOn(Schedulers.io())
						.unsubscribeOn(Schedulers.io())
						.doOnNext(new Action1<ResponseList<PurchaseRecord>>() {
							@Override
							public void call(ResponseList<PurchaseRecord> result) {
								appendYoPayOrders(result);
							}

							private void appendYoPayOrders(ResponseList<PurchaseRecord> result) {
								if (yoPayOrdersCursor <= 0) {
									yoPayOrders.clear();
									yoPayIndex = 0;
								}
								for (PurchaseRecord item : result.data) {
									yoPayOrders.add(item);
								}

								if (result.meta != null && result.meta.pagination != null) {
									yoPayOrdersCursor = result.meta.pagination.cursor;
								} else {
									yoPayOrdersCursor = -1;
								}
							}
						})
						.map(new Func1<ResponseList<PurchaseRecord>, Boolean>() {
							@Override
							public Boolean call(ResponseList<PurchaseRecord> responseList) {
								return responseList.isFinish();
							}
						});
	}

	/**
	 * Paged the same way as purchases, but each record becomes a BillItem at once, using the
	 * "uids_detail" map keyed by user id as a string.
	 */
	private Observable<Boolean> fetchPresents() {
		return presentsHistoryCursor == -1 ? Observable.just(true) :
						ApiService.getInstance().api.getPresentsHistory(50, presentsHistoryCursor)
						.subscribeOn(Schedulers.io())
						.unsubscribeOn(Schedulers.io())
						.doOnNext(new Action1<ResponseList<InteractionRecord>>() {
							@Override
							public void call(ResponseList<InteractionRecord> responseList) {
								appendPresents(responseList);
							}

							private void appendPresents(ResponseList<InteractionRecord> result) {
								if (presentsHistoryCursor <= 0) {
									presentRecords.clear();
									presentIndex = 0;
								}

								List<InteractionRecord> list = result.data;

								Map<String, Map<String, String>> uidDetails = (Map<String, Map<String, String>>) result.getAdditionalProperties("uids_detail");
								int selfId = AccountManager.getCurrentUserId();
								for (InteractionRecord r : list) {
									BillItem item = toBillItem(r, 2);
									if (uidDetails != null) {
										// The other party is the receiver when the current user
										// sent the present, and the sender otherwise; for example,
										// if self 5 sent to 8, the key is "8".
										int targetUid = 0;
										if (r.userId == selfId) {
											targetUid = r.toUserId;
										} else {
											targetUid = r.userId;
										}

										String tag = "来自 ";
										if (r.userId == selfId) {
											tag = "赠予 ";
										}

										// The avatar and nickname label are set only when details
										// exist for that user; otherwise the label from toBillItem
										// stays.
										if (uidDetails.containsKey(targetUid + "") && uidDetails.get(targetUid + "") != null) {
											item.avatarUrl = uidDetails.get(targetUid + "").get("avatar");
											item.label = tag + uidDetails.get(targetUid + "").get("nickname");
										}
									}
									presentRecords.add(item);
								}

								if (result.meta != null && result.meta.pagination != null) {
									presentsHistoryCursor = result.meta.pagination.cursor;
								} else {
									presentsHistoryCursor = -1;
								}
							}
						})
						.map(new Func1<ResponseList<InteractionRecord>, Boolean>() {
							@Override
							public Boolean call(ResponseList<InteractionRecord> responseList) {
								return responseList.isFinish();
							}
						});
	}

	/**
	 * Paged and reset exactly like purchases, in pages of 50.
	 */
	private Observable<Boolean> fetchExchanges() {
		return exchangeHistoryCursor == -1 ? Observable.just(true) :
						ApiService.getInstance().api.getExchangeHistory(50, exchangeHistoryCursor)
						.subscribeOn(Schedulers.io())
						.unsubscribeOn(Schedulers.io())
						.doOnNext(new Action1<ResponseList<GidTimestamp>>() {
							@Override
							public void call(ResponseList<GidTimestamp> result) {
								appendExchanges(result);
							}

							private void appendExchanges(ResponseList<GidTimestamp> result) {
								if (exchangeHistoryCursor <= 0) {
									exchangeRecords.clear();
									exchangeIndex = 0;
								}
								for (GidTimestamp item : result.data) {
									exchangeRecords.add(item);
								}

								if (result.meta != null && result.meta.pagination != null) {
									exchangeHistoryCursor = result.meta.pagination.cursor;
								} else {
									exchangeHistoryCursor = -1;
								}
							}
						})
						.map(new Func1<ResponseList<GidTimestamp>, Boolean>() {
							@Override
							public Boolean call(ResponseList<GidTimestamp> responseList) {
								return responseList.isFinish();
							}
						});
	}

	/**
	 * Reads bills directly, so every change to bills must be followed by notifyDataSetChanged.
	 * There is a single view type.
	 */
	class BillAdapter extends RecyclerView.Adapter {
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((BillViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateHolder(parent, viewType);
		}

		@Override
		public int getItemCount() {
			return bills.size();
		}

		public BillViewHolder inflateHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(GameBillActivity.this, R.layout.item_buy_game_history, null);
			return new BillViewHolder(view);
		}

		public void bindItem(BillViewHolder holder, int position) {
			BillItem item = bills.get(position);
			if (item != null) {
				ImageUtils.loadImageOrMissing(holder.iconView, item.iconUrl);
				// Converts seconds to milliseconds for Date.
				holder.dateView.setText(DateUtils.formatDate(new Date(item.time * 1000), "yyyy.MM.dd"));
				if (!TextUtils.isEmpty(item.gameName)) {
					holder.nameView.setText(item.gameName);
				} else {
					holder.nameView.setText("");
				}
				holder.infoView.setText(item.label);
				ImageUtils.loadImage(holder.avatarView, item.avatarUrl);
				// The amount is set only when detail is present, which only purchases fill in;
				// other types hide the amount view.
				if (!TextUtils.isEmpty(item.detail)) {
					holder.amountView.setText(item.detail);
				}
				// Purchases show the amount and badge, presents show the avatar, and exchanges
				// show neither; every type sets all three visibilities because holders are
				// recycled.
				if (item.type == 0) {
					holder.avatarView.setVisibility(View.GONE);
					holder.amountView.setVisibility(View.VISIBLE);
					holder.badgeView.setVisibility(View.VISIBLE);
				} else if (item.type == 2) {
					holder.avatarView.setVisibility(View.VISIBLE);
					holder.amountView.setVisibility(View.GONE);
					holder.badgeView.setVisibility(View.GONE);
				} else if (item.type == 1) {
					holder.avatarView.setVisibility(View.GONE);
					holder.amountView.setVisibility(View.GONE);
					holder.badgeView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Caches the subviews of one history row so binding skips repeated lookups.
	 */
	static class BillViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView iconView;
		TextView dateView;
		TextView nameView;
		TextView amountView;
		TextView badgeView;
		TextView infoView;
		SimpleDraweeView avatarView;

		private BillViewHolder(View view) {
			super(view);
			iconView = (SimpleDraweeView) view.findViewById(R.id.game_icon);
			dateView = (TextView) view.findViewById(R.id.date);
			nameView = (TextView) view.findViewById(R.id.game_name);
			infoView = (TextView) view.findViewById(R.id.info);
			avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
			amountView = (TextView) view.findViewById(R.id.amount);
			badgeView = (TextView) view.findViewById(R.id.badge);
		}
	}
}
