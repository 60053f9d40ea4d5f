/*
 * Feeds the game card banner, which starts with six empty card slots. showCardList either hides
 * the section or fills the slots from the server list and starts background downloads of the card
 * backgrounds. arrangeCards fills six slots from one, two or three cards, with the newest first
 * and the pattern repeated twice. loadBitmaps downloads the backgrounds in the same newest-first
 * order on an IO thread; once all are done it hands cards and bitmaps to the banner adapter on the
 * main thread. getAdapters returns the title adapter, if there is one, and the banner adapter for
 * the page to add.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.ypw.android.business.trace.TraceZone;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GameCardPresenter extends BaseModel implements GameCardListContract.CardListView {

    private GameCardListContract.ListPresenter view;

    private Context context;
    private GameCardTitleAdapter titleAdapter;
    private GameCardBannerAdapter bannerAdapter;
    private List<Bitmap> bitmaps;
    private List<GameCardList.GameCard> cards;
    private boolean isPreview;
    protected TraceZone traceZone;

    /**
     * The title comes first when present, then the banner; getAdapters hands them out in this
     * order.
     */
    private List<DelegateAdapter.Adapter> adapters;

    public GameCardPresenter(Context context, GameCardTitleAdapter titleAdapter, TraceZone traceZone, boolean isPreview) {
        this.context = context;
        this.traceZone = traceZone;
        this.titleAdapter = titleAdapter;
        this.isPreview = isPreview;

        adapters = new ArrayList<>();
        bitmaps = new ArrayList<>();

        // Six empty cards fill the banner until the first list arrives, and arrangeCards refills
        // exactly six entries in every branch.
        cards = new ArrayList<>();
        cards.add(new GameCardList.GameCard());
        cards.add(new GameCardList.GameCard());
        cards.add(new GameCardList.GameCard());
        cards.add(new GameCardList.GameCard());
        cards.add(new GameCardList.GameCard());
        cards.add(new GameCardList.GameCard());

        bannerAdapter = new GameCardBannerAdapter(context, cards,isPreview);
        if (titleAdapter != null) {
            adapters.add(titleAdapter);
        }
        adapters.add(bannerAdapter);
    }

    @Override
    public void setPresenter(GameCardListContract.ListPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void showCardList(final GameCardList cardList) {
        // Outside preview mode, a null or empty list hides both the title and the banner. In
        // preview mode a null or empty list keeps the current slots; any other list goes on to
        // arrangeCards.
        if (!isPreview && (cardList == null || cardList.cards == null || cardList.cards.size() == 0)) {
            if (titleAdapter != null) {
                titleAdapter.setVisible(false);
            }
            bannerAdapter.setVisible(false);
        } else if (cardList != null && cardList.cards != null && cardList.cards.size() > 0) {
            // The slots are rearranged before the downloads start, so onCompleted sees the new
            // order.
            arrangeCards(cardList);
            //后台下载卡片背景图,完成后刷新卡片
            loadBitmaps(cardList);
            // Listeners are told at once, before any bitmap arrives; the banner is refreshed again
            // when the downloads complete.
            notifyListeners(0, null);
        }
    }

    @Override
    public void showError(Throwable e) {

    }

    public List<DelegateAdapter.Adapter> getAdapters() {
        return adapters;
    }

    public void bindPresenter(GameCardListContract.ListPresenter presenter) {
        this.view = presenter;
    }


    /**
     * Fetches the image at url with a 6 s connect timeout and decodes it at half width and half
     * height (inSampleSize 2), which is a quarter of the pixels. The result is null on any
     * exception, such as a null or malformed url, or when the stream cannot be decoded.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(true);
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options0 = new BitmapFactory.Options();
            options0.inSampleSize = 2;
            options0.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeStream(is, null, options0);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Order of the six slots, with N for the newest card and E for an empty card: one card gives N
     * E E N E E; two give N E O N E O, where O is the older card; three give N A B N A B, where A
     * and B are the other two in list order. For example, updatedAt values 5, 9, 7 give cards 1,
     * 0, 2, repeated.
     */
    private void arrangeCards(GameCardList cardList) {
        //最新发布的卡牌第一张显示
        cards.clear();
        if (cardList.cards.size() == 1) {
            // The single card fills slots 0 and 3, with empty cards between.
            cards.add(cardList.cards.get(0));
            cards.add(new GameCardList.GameCard());
            cards.add(new GameCardList.GameCard());
            cards.add(cardList.cards.get(0));
            cards.add(new GameCardList.GameCard());
            cards.add(new GameCardList.GameCard());
        } else if (cardList.cards.size() == 2) {
            // With equal updatedAt, the second card is treated as the newest.
            if (cardList.cards.get(0).data.updatedAt > cardList.cards.get(1).data.updatedAt) {
                cards.add(cardList.cards.get(0));
                cards.add(new GameCardList.GameCard());
                cards.add(cardList.cards.get(1));
                cards.add(cardList.cards.get(0));
                cards.add(new GameCardList.GameCard());
                cards.add(cardList.cards.get(1));
            } else {
                cards.add(cardList.cards.get(1));
                cards.add(new GameCardList.GameCard());
                cards.add(cardList.cards.get(0));
                cards.add(cardList.cards.get(1));
                cards.add(new GameCardList.GameCard());
                cards.add(cardList.cards.get(0));
            }
        } else {
            // Every size other than one or two lands here, and only the first three cards are
            // used. A tie for newest falls through to the last branch, where card 2 leads; for
            // example, 4, 4, 1 gives 2, 0, 1.
            if (cardList.cards.get(0).data.updatedAt > cardList.cards.get(1).data.updatedAt && cardList.cards.get(0).data.updatedAt > cardList.cards.get(2).data.updatedAt) {
                cards.add(cardList.cards.get(0));
                cards.add(cardList.cards.get(1));
                cards.add(cardList.cards.get(2));
                cards.add(cardList.cards.get(0));
                cards.add(cardList.cards.get(1));
                cards.add(cardList.cards.get(2));
            } else if (cardList.cards.get(1).data.updatedAt > cardList.cards.get(0).data.updatedAt && cardList.cards.get(1).data.updatedAt > cardList.cards.get(2).data.updatedAt) {
                cards.add(cardList.cards.get(1));
                cards.add(cardList.cards.get(0));
                cards.add(cardList.cards.get(2));
                cards.add(cardList.cards.get(1));
                cards.add(cardList.cards.get(0));
                cards.add(cardList.cards.get(2));
            } else {
                cards.add(cardList.cards.get(2));
                cards.add(cardList.cards.get(0));
                cards.add(cardList.cards.get(1));
                cards.add(cardList.cards.get(2));
                cards.add(cardList.cards.get(0));
                cards.add(cardList.cards.get(1));
            }
        }
    }

    private void loadBitmaps(final GameCardList cardList) {
        // Cleared first; the list is refilled as each download arrives, in the order emitted.
        bitmaps.clear();
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                // The emission order mirrors arrangeCards' newest-first order, so bitmap i belongs
                // to the i-th distinct card. One card gives one bitmap, two give two, and three or
                // more give three.
                if (cardList.cards.size() == 1) {
                    subscriber.onNext(downloadBitmap(cardList.cards.get(0).data.background));
                } else if (cardList.cards.size() == 2) {
                    if (cardList.cards.get(0).data.updatedAt > cardList.cards.get(1).data.updatedAt) {
                        subscriber.onNext(downloadBitmap(cardList.cards.get(0).data.background));
                        subscriber.onNext(downloadBitmap(cardList.cards.get(1).data.background));
                    } else {
                        subscriber.onNext(downloadBitmap(cardList.cards.get(1).data.background));
                        subscriber.onNext(downloadBitmap(cardList.cards.get(0).data.background));
                    }
                } else {
                    if (cardList.cards.get(0).data.updatedAt > cardList.cards.get(1).data.updatedAt && cardList.cards.get(0).data.updatedAt > cardList.cards.get(2).data.updatedAt) {
                        subscriber.onNext(downloadBitmap(cardList.cards.get(0).data.background));
                        subscriber.onNext(downloadBitmap(cardList.cards.get(1).data.background));
                        subscriber.onNext(downloadBitmap(cardList.cards.get(2).data.background));
                    } else if (cardList.cards.get(1).data.updatedAt > cardList.cards.get(0).data.updatedAt && cardList.cards.get(1).data.updatedAt > cardList.cards.get(2).data.updatedAt) {
                        subscriber.onNext(downloadBitmap(cardList.cards.get(1).data.background));
                        subscriber.onNext(downloadBitmap(cardList.cards.get(0).data.background));
                        subscriber.onNext(downloadBitmap(cardList.cards.get(2).data.background));
                    } else {
                        subscriber.onNext(downloadBitmap(cardList.cards.get(2).data.background));
                        subscriber.onNext(downloadBitmap(cardList.cards.get(0).data.background));
                        subscriber.onNext(downloadBitmap(cardList.cards.get(1).data.background));
                    }
                }
                // Completion, after all the downloads, is what triggers the banner update in
                // onCompleted.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                        // Passes the six slots, the number of server cards as cardTypeNum, and the
                        // downloaded bitmaps; a failed download still holds a null at its
                        // position.
                        bannerAdapter.updateCards(cards, cardList.cards.size(), bitmaps);
                        bannerAdapter.notifyChanged();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        // observeOn delivers each arrival on the main thread.
                        addBitmap(bitmap);
                    }

                    private void addBitmap(Bitmap bitmap) {
                        bitmaps.add(bitmap);
                    }
                });
    }
}
