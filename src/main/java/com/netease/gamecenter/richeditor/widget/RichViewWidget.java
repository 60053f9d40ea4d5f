/*
 * Renders a rich document as a vertical list of rows. setContent turns a RichViewInfo into an html
 * string through the registry built at construction. parseSegments cuts that string at block
 * placeholder tags into typed segments, and parseItems cuts each segment at comment markers into
 * text, raw text and registry-made items. The resulting items list backs RichAdapter, which picks
 * a text, quote, image or game row by item type; images is rebuilt alongside so a tapped image can
 * open a pager over every image. Game rows fetch their details asynchronously, write the result
 * back into their item and then ask the adapter to rebind that row.
 */
package com.netease.gamecenter.richeditor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.XGameDetailActivity;
import com.netease.gamecenter.richwidget.widget.HtmlTextView;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.domain.model.RichViewInfo;
import com.netease.gamecenter.view.NewDownloadStateView;
import com.netease.ypw.android.business.activity.ImagePagerActivity;

import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AtGameItem;
import unnamed.AtUserItem;
import unnamed.BaseErrorHandler;
import unnamed.DefaultDrawables;
import unnamed.DeviceInfo;
import unnamed.GameDataManager;
import unnamed.ImageHelper;
import unnamed.ImageLoader;
import unnamed.ImageTagItem;
import unnamed.ImageUriBuilder;
import unnamed.LogManager;
import unnamed.Navigator;
import unnamed.QuoteItem;
import unnamed.RichItem;
import unnamed.RichItemRegistry;
import unnamed.RichItemTypes;
import unnamed.TagClickListener;
import unnamed.CollectionUtils;
import unnamed.DimenUtils;

/**
 * 自定义的富文本显示控件
 *
 */
public class RichViewWidget extends RecyclerView {

    /**
     * Keeps the string produced by the last setContent; the parse methods take it as an argument
     * rather than reading this field.
     */
    String html;

    /**
     * Built by registerParsers during construction; setContent and both parse methods use it, so
     * it must exist before any content is set.
     */
    RichItemRegistry parserRegistry;
    /**
     * Image files of the current items in document order; entry i belongs to the ImageItem whose
     * imageIndex is i, which is what lets a click open the pager on the right page.
     */
    ArrayList<ImageFile> images = new ArrayList<>();

    /**
     * Backing list of the adapter. setContent swaps in a new list instead of changing this one,
     * and loadGame's callbacks compare references against it to spot stale responses.
     */
    List<RichItemTypes.TypedItem> items = new ArrayList<>();
    RichAdapter adapter = new RichAdapter();

    /**
     * Read only in the TextHolder constructor, so a change reaches only rows created afterwards.
     */
    private int textColor = Color.BLACK;

    /**
     * Attached to child rows so a long press on text, an image or a game card runs the widget's
     * own long-click handling; returning false reports the event as not consumed by this listener.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            RichViewWidget.this.performLongClick();
            return false;
        }
    };
    /**
     * Given to every text row; a tapped tag's href is passed to Navigator.open with the context
     * the text view supplies.
     */
    private TagClickListener tagListener = new TagClickListener() {
        @Override
        public void onTagClick(Context ctx, String href) {
            Navigator.open(ctx, href);
        }
    };

    /**
     * Like textColor, copied into text rows only when they are created.
     */
    private boolean textSelectable = false;

    /**
     * Takes effect for text rows created later, so call it before setContent fills the list.
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Takes the text color of a text appearance style; like setTextColor, rows already created keep
     * the old color.
     */
    public void setTextStyleRes(int styleRes) {
        TypedArray a = getContext().obtainStyledAttributes(styleRes, new int[]{android.R.attr.textColor});
        // The current color is the fallback, so a style without textColor leaves it unchanged;
        // recycle releases the TypedArray after the single read.
        textColor = a.getColor(0, textColor);
        a.recycle();
    }

    public RichViewWidget(Context context) {
        super(context);
        init();
    }

    public RichViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichViewWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors: a vertical list with one adapter for the widget's whole
     * life, plus the registry the parsers need before any content arrives.
     */
    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        setAdapter(adapter);

        registerParsers();
    }

    /**
     * 是否允许选择文字
     */
    public void setTextIsSelectable(boolean b) {
        textSelectable = b;
    }

    /**
     * A null info is ignored and the current rows stay. Otherwise items, images and image indices
     * are rebuilt in full and the whole list is rebound, since old positions have no relation to
     * the new list.
     */
    public void setContent(RichViewInfo info) {
        if (info == null) {
            return;
        }
        html = parserRegistry.transformView(7, info);
        items = parseItems(html, info);
        images.clear();
        int imageIndex = 0;
        for (RichItemTypes.TypedItem item : items) {
            // Type 2 items are images; numbering them in list order makes imageIndex the position
            // of the same file in images, so the second image row gets 1.
            if (item.getType() == 2) {
                RichItemTypes.ImageItem imageItem = (RichItemTypes.ImageItem) item;
                images.add(imageItem.image);
                imageItem.imageIndex = imageIndex++;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * One stretch of the html. Type 0 is plain text, and any other value is the block type a
     * rule's findIndex gave its opening tag. start is the offset just past that tag, and text is
     * filled in when the block is interrupted or closed.
     */
    static class Segment {
        int type;
        int start;
        String text = "";
    }

    /**
     * Splits html at block placeholder tags, keeping document order. A stack holds open blocks;
     * when a nested block opens, the outer one is cut off there and, once the nested one closes,
     * resumed as a fresh segment of the same type. With placeholders A and B,
     * "x<A>p<B>q</B>r</A>z" gives text "x", A "p", B "q", A "r", text "z". Empty or null input
     * returns null instead of a list.
     */
    List<Segment> parseSegments(String htmlRichText) {
        List<Segment> segments = null;
        if (!TextUtils.isEmpty(htmlRichText)) {
            segments = new ArrayList<>();

            ArrayDeque<Segment> tagStack = new ArrayDeque<>();

            String tagRegexp = "";
            // Only the block rules among the type 8 rules supply placeholders here; an empty
            // placeholder adds no separator.
            List<RichItem> tagRules = parserRegistry.getItemsOfType(8);
            for (RichItem rule : tagRules) {
                if (rule.isBlock()) {
                    if (!TextUtils.isEmpty(tagRegexp) && !TextUtils.isEmpty(rule.getPlaceholder())) {
                        tagRegexp += "|";
                    }
                    tagRegexp += rule.getPlaceholder();
                }
            }

            // Matches both <name> and </name> for any placeholder; a closing tag is not checked
            // against the block it closes, it simply ends whatever is on top of the stack.
            Pattern blockPattern = Pattern.compile("</?(" + tagRegexp + ")>");
            Matcher blockMatcher = blockPattern.matcher(htmlRichText);

            int start = 0;
            while (blockMatcher.find()) {
                String segmentText = htmlRichText.substring(start, blockMatcher.start());
                int parentStart = tagStack.size() > 0 ? tagStack.getLast().start : -1;
                // Text since the last tag becomes a plain segment unless it starts exactly where
                // the innermost open block starts, because that text belongs to the block and is
                // stored in its text instead.
                if (start != parentStart && !TextUtils.isEmpty(segmentText)) {
                    Segment textSegment = new Segment();
                    textSegment.type = 0;
                    textSegment.text = segmentText;
                    segments.add(textSegment);
                }
                String tagBlock = blockMatcher.group();
                boolean isStartTag = !tagBlock.contains("</");
                if (isStartTag) {
                    // A nested block interrupts the outer one, so the outer segment keeps only the
                    // text up to this tag.
                    if (tagStack.size() > 0) {
                        int stackTop = blockMatcher.start();
                        Segment topSegment = tagStack.getLast();
                        topSegment.text = htmlRichText.substring(topSegment.start, stackTop);
                    }
                    Segment tagSegment = new Segment();
                    // Stops at the first block rule whose findIndex is not -1; a type of -1 after
                    // the loop drops the tag entirely.
                    for (RichItem rule : tagRules) {
                        if (rule.isBlock()) {
                            tagSegment.type = rule.findIndex(tagBlock);
                            if (tagSegment.type != -1) {
                                break;
                            }
                        }
                    }
                    tagSegment.start = blockMatcher.end();
                    // Type 0 tags are listed but never pushed, so they keep empty text and the
                    // text after them becomes plain segments.
                    if (tagSegment.type != -1) {
                        segments.add(tagSegment);
                        if (tagSegment.type != 0) {
                            tagStack.addLast(tagSegment);
                        }
                    }
                } else {
                    // Closing tag: the innermost open block takes the text up to here and leaves
                    // the stack.
                    if (tagStack.size() > 0) {
                        int stackTop = blockMatcher.start();
                        Segment topSegment = tagStack.getLast();
                        topSegment.text = htmlRichText.substring(topSegment.start, stackTop);
                        tagStack.removeLast();
                    }
                    // If an outer block was interrupted, it is replaced on the stack by a new
                    // segment of its type starting after this closing tag, so its remaining text
                    // lands after the nested block in the output.
                    if (tagStack.size() > 0) {
                        Segment topSegment = tagStack.removeLast();
                        Segment newTagSegment = new Segment();
                        newTagSegment.start = blockMatcher.end();
                        newTagSegment.type=topSegment.type;
                        segments.add(newTagSegment);
                        tagStack.addLast(newTagSegment);
                    }
                }
                start = blockMatcher.end();
            }
            // Trailing text goes to the innermost block still open, if any, otherwise to a plain
            // segment; an unclosed block thus runs to the end of the html.
            int textTail = htmlRichText.length();
            if (start < textTail) {
                if (tagStack.size() > 0) {
                    Segment topSegment = tagStack.getLast();
                    topSegment.text = htmlRichText.substring(topSegment.start, textTail);
                    tagStack.removeLast();
                } else {
                    Segment textSegment = new Segment();
                    textSegment.type = 0;
                    textSegment.text = htmlRichText.substring(start, textTail);
                    segments.add(textSegment);
                }
            }
        }
        return segments;
    }

    /**
     * Turns segments into items. Each segment's text is split at comment markers such as "<!-- T3
     * -->" for a tag name T; the pieces between markers become text items and each marker is
     * handed to the registry together with info. For "hi<!-- T3 -->yo" the result is a text item
     * "hi", the registry's item if it returns one, and a text item "yo".
     */
    List<RichItemTypes.TypedItem> parseItems(String htmlRichText, RichViewInfo info) {
        List<RichItemTypes.TypedItem> items = new ArrayList<>();
        List<Segment> segments = parseSegments(htmlRichText);
        if (!CollectionUtils.isEmpty(segments)) {
            String tagRegexp = "";
            // Unlike parseSegments, markers come from the tag of every type 8 rule, block or not.
            List<RichItem> tagRules = parserRegistry.getItemsOfType(8);
            for (RichItem rule : tagRules) {
                if (!TextUtils.isEmpty(tagRegexp) && !TextUtils.isEmpty(rule.getTag())) {
                    tagRegexp += "|";
                }
                tagRegexp += rule.getTag();
            }
            for (Segment segment : segments) {
                // Needs at least one digit after the tag name and allows whitespace inside the
                // comment; the pattern does not depend on the segment and is rebuilt on each pass.
                Pattern blockPattern = Pattern.compile("<!--\\s*(" + tagRegexp + ")[0-9]+\\s*-->");
                Matcher blockMatcher = blockPattern.matcher(segment.text);

                int start = 0;
                while (blockMatcher.find()) {
                    int blockStart = blockMatcher.start();
                    String segmentText = segment.text.substring(start, blockStart);
                    if (!TextUtils.isEmpty(segmentText)) {
                        RichItemTypes.TextItem textItem;
                        // Text from a segment of type 1 becomes a RawTextItem, text from any other
                        // segment a plain TextItem.
                        switch (segment.type) {
                            case 1:
                                textItem = new RichItemTypes.RawTextItem();
                                break;
                            default:
                                textItem = new RichItemTypes.TextItem();
                                break;
                        }
                        textItem.text = segmentText;
                        items.add(textItem);
                    }
                    String tagBlock = blockMatcher.group();
                    // A marker the registry does not resolve yields no item, but its characters
                    // are still skipped.
                    RichItemTypes.TypedItem item = parserRegistry.findMatch(tagBlock, info);
                    if (item != null) {
                        items.add(item);
                    }
                    start = blockStart + tagBlock.length();
                }

                // Text after the last marker, or the whole text when there is no marker; empty
                // segments such as type 0 tag segments yield nothing.
                int textTail = segment.text.length();
                if (start < textTail) {
                    String segmentText = segment.text.substring(start, textTail);
                    RichItemTypes.TextItem textItem;
                    switch (segment.type) {
                        case 1:
                            textItem = new RichItemTypes.RawTextItem();
                            break;
                        default:
                            textItem = new RichItemTypes.TextItem();
                            break;
                    }
                    textItem.text = segmentText;
                    items.add(textItem);
                }
            }

            // Logs the finished list whenever there were segments to parse.
            LogManager.logObject(items);
        }
        return items;
    }

    /**
     * Registers the four item parsers under their keys and runs buildIndex after all addItem
     * calls.
     */
    private void registerParsers() {
        parserRegistry = new RichItemRegistry();
        parserRegistry.addItem(0, new AtUserItem());
        parserRegistry.addItem(5,new QuoteItem());
        parserRegistry.addItem(1, new ImageTagItem());
        parserRegistry.addItem(10, new AtGameItem());
        parserRegistry.buildIndex();
    }


    /**
     * Shows the items list; getItemViewType remaps item types to view types and createHolder
     * builds the matching row.
     */
    class RichAdapter extends RecyclerView.Adapter {
        private RichAdapter() {
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindHolder((BaseHolder) holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * View types 0 and 4 share TextHolder with different layouts, 1 is an image row and 3 a
         * game card. getItemViewType returns only these four, so the null default is not reached
         * from the adapter.
         */
        public BaseHolder createHolder(ViewGroup parent, int type) {
            BaseHolder holder = null;
            switch (type) {
                case 0:
                    holder = new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_richedit_text, parent, false));
                    break;
                case 4:
                    holder = new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_richedit_quote, parent, false));
                    break;
                case 1:
                    holder = new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_richedit_image, parent, false));
                    break;
                case 3:
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_richedit_game, parent, false);
                    // The game card as a whole forwards long presses to the widget, as text and
                    // image views do individually.
                    v.setLongClickable(true);
                    v.setOnLongClickListener(longClickListener);
                    holder = new GameHolder(v);
                    break;
            }
            return holder;
        }

        /**
         * Reads items at bind time, so the row shows the current list's entry for this position.
         */
        public void bindHolder(BaseHolder holder, int position) {
            RichItemTypes.TypedItem item = items.get(position);
            holder.bind(item, position);
        }

        /**
         * Item type 2 maps to view type 1 (image), 3 and 4 keep their number, and 1 or anything
         * else becomes a text row with view type 0.
         */
        @Override
        public int getItemViewType(int position) {
            switch (items.get(position).getType()) {
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 2:
                    return 1;
                case 1:
                default:
                    return 0;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Common base so the adapter can bind any row with just the item and its position.
     */
    static abstract class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(RichItemTypes.TypedItem item, int position);
    }

    /**
     * Text, raw text and quote rows. Color, selectability and listeners are set once here, so a
     * recycled holder keeps the values that were current when it was created.
     */
    class TextHolder extends BaseHolder {
        HtmlTextView html;

        public TextHolder(View itemView) {
            super(itemView);
            html = (HtmlTextView) itemView.findViewById(R.id.html);
            html.setTextColor(textColor);
            html.setRemoveFromHtmlSpace(false);
            html.setOnTagListener(tagListener);
            html.setTextIsSelectable(textSelectable);
            html.setLongClickable(true);
            html.setOnLongClickListener(longClickListener);
        }

        /**
         * Every item whose type is not 2 or 3 ends up here, so those items must be TextItem
         * instances or the cast fails.
         */
        @Override
        void bind(RichItemTypes.TypedItem item,int position) {
            RichItemTypes.TextItem textItem = (RichItemTypes.TextItem) item;
            if (!TextUtils.isEmpty(textItem.text))
            html.setHtml(textItem.text);
        }
    }

    /**
     * Image row sized against the widget's measured width and centered with equal side margins.
     */
    class ImageHolder extends BaseHolder {
        SimpleDraweeView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            image.setOnLongClickListener(longClickListener);
            ImageHelper.tintBackground(image);
        }

        @Override
        void bind(RichItemTypes.TypedItem item,int position) {
            final RichItemTypes.ImageItem imageItem = (RichItemTypes.ImageItem) item;
            int finalWidth = 0, finalHeight = 0;
            // Measured width of the whole widget; before the first layout pass it is 0.
            int screenWidth = RichViewWidget.this.getMeasuredWidth();
            boolean longPic = false;
            // GIFs are drawn at three times their width, capped to the widget, with height scaled
            // to keep the aspect: a 100x80 GIF in a 1080 widget becomes 300x240.
            if (ImageHelper.isGif(imageItem.image)) {
                finalWidth = imageItem.image.width * 3;
                if (finalWidth > screenWidth) {
                    finalWidth = screenWidth;
                }
                finalHeight = finalWidth * imageItem.image.height / imageItem.image.width;
            } else {
                // A long picture is at least 300 wide and at most 3/7 as wide as tall; 600x2000
                // has ratio 0.3, so in a 1080 widget it gets a fixed 1080x1350 box (5/4 of the
                // width) and the long-picture overlay.
                longPic = imageItem.image.width >= 300 && (float) imageItem.image.width / imageItem.image.height <= 3f / 7f;
                if (longPic) {
                    finalHeight = 5 * screenWidth / 4;
                    finalWidth = screenWidth;
                } else if (imageItem.image.width < 500 && imageItem.image.width < screenWidth) {
                    // Narrow images, under 500 and under the widget width, keep their own size,
                    // such as 400x300.
                    finalWidth = imageItem.image.width;
                    finalHeight = imageItem.image.height;
                } else {
                    // Otherwise fill the width and scale the height: 1200x800 in a 1080 widget
                    // becomes 1080x720. This branch and the GIF branch divide by the image width,
                    // so it must not be 0.
                    finalWidth = screenWidth;
                    finalHeight = finalWidth * imageItem.image.height / imageItem.image.width;
                }
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(finalWidth, finalHeight);
            // Half the free width on each side centers the image; a 300 wide image in 1080 gets
            // 390 per side, plus 8dp above and below.
            int margin = (screenWidth - finalWidth) / 2;
            layoutParams.setMargins(margin, DimenUtils.dpToPx(8), margin, DimenUtils.dpToPx(8));
            image.setLayoutParams(layoutParams);

            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(RichViewWidget.this.getResources());
            // Landscape images (wider than tall) use one missing-picture drawable and all others
            // the second, for both the placeholder and the failure image.
            builder.setFadeDuration(300)
                    .setPlaceholderImage(
                            imageItem.image.width > imageItem.image.height ? DefaultDrawables.getInstance().getMissPicture1() : DefaultDrawables.getInstance().getMissPicture2(), ScalingUtils.ScaleType.CENTER_CROP)
                    .setFailureImage(
                            imageItem.image.width > imageItem.image.height ? DefaultDrawables.getInstance().getMissPicture1() : DefaultDrawables.getInstance().getMissPicture2(), ScalingUtils.ScaleType.CENTER_CROP);

            if (longPic) {
                builder.setOverlay(RichViewWidget.this.getContext().getResources().getDrawable(R.drawable.overlay_longpic));
            }

            image.setHierarchy(builder.build());
            ResizeOptions resizeOptions = null;
            // A zero width or height, as when the widget is not yet measured, loads without resize
            // options.
            if (finalWidth != 0 && finalHeight != 0) {
                resizeOptions = new ResizeOptions(finalWidth, finalHeight);
            }
            ImageLoader.loadImage(image, ImageUriBuilder.applyImageStyle(imageItem.image.url, 10, imageItem.image.width, imageItem.image.height), null, true, resizeOptions);

            // Only images numbered by setContent open the pager; it receives every entry of images
            // and starts at this one. The view's context must be an Activity for the cast.
            if (imageItem.imageIndex != -1) {
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<ImagePagerActivity.ImageItem> urls = new ArrayList<ImagePagerActivity.ImageItem>();
                        for (ImageFile imageFile : images) {
                            ImagePagerActivity.ImageItem bean = ImagePagerActivity.createImageItem(imageFile.url, imageFile.width, imageFile.height);
                            urls.add(bean);
                        }
                        ImagePagerActivity.start((Activity) v.getContext(), "picture_preview", imageItem.imageIndex, urls, true, true, null);
                    }
                });
            }
        }
    }

    /**
     * Game card row with a loading/status area and a game layout, switched by bind according to
     * the item's game, selected and text fields.
     */
    class GameHolder extends BaseHolder {

        View loadingView;
        TextView statusText;
        ImageView retryIcon;

        View gameLayout;
        SimpleDraweeView iconView;
        TextView nameText;
        NewDownloadStateView downloadState;

        View infoGroup;
        LinearLayout tagGroup;
        TextView scoreText;
        TextView downloadCountText;
        List<TextView> tagViews = new ArrayList<>();
        TextView descText;
        TextView betaTag;

        /**
         * Starts in the loading state with the game layout hidden but keeping its space
         * (INVISIBLE), and with retry and download state hidden.
         */
        public GameHolder(View itemView) {
            super(itemView);
            gameLayout = itemView.findViewById(R.id.game);
            gameLayout.setVisibility(View.INVISIBLE);

            loadingView = itemView.findViewById(R.id.loading);
            loadingView.setVisibility(View.VISIBLE);
            retryIcon = (ImageView) itemView.findViewById(R.id.retry_icon);
            retryIcon.setVisibility(View.GONE);
            statusText = (TextView) itemView.findViewById(R.id.text);

            infoGroup = itemView.findViewById(R.id.info_group);
            downloadState = (NewDownloadStateView) itemView.findViewById(R.id.downloadstate);
            downloadState.setVisibility(View.GONE);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            ImageHelper.tintBackground(iconView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            scoreText = (TextView) itemView.findViewById(R.id.score);
            downloadCountText = (TextView) itemView.findViewById(R.id.download_count);
            tagGroup = (LinearLayout) itemView.findViewById(R.id.tag_group);
            descText = (TextView) itemView.findViewById(R.id.desc);
            descText.setTypeface(AppContext.getInstance().defaultFont);
            betaTag = (TextView) itemView.findViewById(R.id.beta_tag);

            // Exactly five tag slots; bindNormal shows as many as the game has, up to five.
            TextView tag1 = (TextView) itemView.findViewById(R.id.tag1);
            tagViews.add(tag1);
            TextView tag2 = (TextView) itemView.findViewById(R.id.tag2);
            tagViews.add(tag2);
            TextView tag3 = (TextView) itemView.findViewById(R.id.tag3);
            tagViews.add(tag3);
            TextView tag4 = (TextView) itemView.findViewById(R.id.tag4);
            tagViews.add(tag4);
            TextView tag5 = (TextView) itemView.findViewById(R.id.tag5);
            tagViews.add(tag5);
        }

        /**
         * The request runs on the io scheduler and delivers on the main thread, so the callbacks
         * may change items and notify the adapter. Each callback looks up the row through
         * items.get(position) when it arrives, and is ignored once setContent has replaced the
         * list that was bound.
         */
        void loadGame(int gameId, final int position) {
            final List<RichItemTypes.TypedItem> boundItems = items;
            ApiService.getInstance().api.acquireGameDetail(gameId, DeviceInfo.getModel(), DeviceInfo.getManufacturer())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Game>() {
                        @Override
                        public void call(Game game) {
                            onGameLoaded(game);
                        }

                        // Success stores the game and sets selected, which tells bind the request
                        // has finished; the rebind then shows the card.
                        public void onGameLoaded(Game game) {
                            if (boundItems != items) {
                                return;
                            }
                            RichItemTypes.GameItem item = (RichItemTypes.GameItem) items.get(position);
                            item.game = game;
                            item.selected = true;
                            adapter.notifyItemChanged(position);
                        }
                    }, new BaseErrorHandler() {
                        // A failure without a message leaves game null and text empty, which bind
                        // shows as the tap-to-retry state.
                        @Override
                        public void showError(int action, int requestCode) {
                            if (boundItems != items) {
                                return;
                            }
                            RichItemTypes.GameItem item = (RichItemTypes.GameItem) items.get(position);
                            item.selected = true;
                            adapter.notifyItemChanged(position);
                        }

                        // A failure with a message stores it in text; bind then shows that message
                        // without the retry icon, unless the message is empty.
                        @Override
                        public void showErrorMessage(int errorCode, String message) {
                            if (boundItems != items) {
                                return;
                            }
                            RichItemTypes.GameItem item = (RichItemTypes.GameItem) items.get(position);
                            item.text = message;
                            item.selected = true;
                            adapter.notifyItemChanged(position);
                        }
                    });

        }

        /**
         * Rows without a game are in one of three states: not selected means no result yet and
         * starts a request, selected with empty text means a failed load offering retry, and
         * selected with text shows that text. Rows with a game show the full card.
         */
        @Override
        void bind(final RichItemTypes.TypedItem item,final int position) {
            final RichItemTypes.GameItem gameItem = (RichItemTypes.GameItem) item;
            if (gameItem.game == null) {
                loadingView.setVisibility(View.VISIBLE);
                gameLayout.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(null);
                if (!gameItem.selected) {
                    retryIcon.setVisibility(View.GONE);
                    statusText.setText("游戏加载中...");
                    // Each bind in this state starts a request; its callbacks rebind the row when
                    // the result arrives.
                    loadGame(gameItem.gameInfo.id, position);
                } else if (TextUtils.isEmpty(gameItem.text)) {
                    retryIcon.setVisibility(View.VISIBLE);
                    statusText.setText("加载失败，点击重试");
                    // Tapping the status area rebinds the row and starts a new request for the
                    // same game.
                    loadingView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adapter.notifyItemChanged(position);
                            loadGame(gameItem.gameInfo.id, position);
                        }
                    });
                } else {
                    retryIcon.setVisibility(View.GONE);
                    statusText.setText(gameItem.text);
                }
            } else {
                loadingView.setVisibility(View.GONE);
                gameLayout.setVisibility(View.VISIBLE);
                nameText.setText(gameItem.game.getName());
                ImageLoader.loadIcon(iconView, gameItem.game.GetIconURI());
                downloadState.stateHelper.setGame(gameItem.game);

                bindInfo(gameItem.game);
                bindBetaTag(gameItem.game);

                // The detail page opens only when the game GameDataManager holds for this id
                // allows it; the context must be an Activity.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GameDataManager.getInstance().getOrCreateGame(gameItem.game.id).canDetail()) {
                            XGameDetailActivity.start((Activity) v.getContext(), gameItem.game.id, false, null);
                        }
                    }
                });
            }
        }

        /**
         * Checks run in this order, so an iOS-only game shows its notice even if it is also beta,
         * and an unpublished one shows its notice before any beta or reservation state.
         */
        private void bindInfo(Game game) {
            if (game.mIsIOS) {
                descText.setText("该游戏暂无安卓正式版");
                tagGroup.setVisibility(View.GONE);
                infoGroup.setVisibility(View.GONE);
                descText.setVisibility(View.VISIBLE);
            } else if (!game.isPublished) {
                descText.setText("该游戏已通过审核，正在准备上架");
                tagGroup.setVisibility(View.GONE);
                infoGroup.setVisibility(View.GONE);
                descText.setVisibility(View.VISIBLE);
            } else if (game.isBetaGame()) {
                bindBeta(game);
            } else if (game.isReservationGame()) {//如果为预约期的游戏则显示预约的人数
                bindReservation(game);
            } else {
                bindNormal(game);
            }
        }

        /**
         * Shows one description text instead of score and tags: optional short review on its own
         * line, beta description, beta type string and remaining quota.
         */
        private void bindBeta(Game game) {
            tagGroup.setVisibility(View.GONE);
            infoGroup.setVisibility(View.GONE);
            descText.setVisibility(View.VISIBLE);

            SpannableStringBuilder descBuilder = new SpannableStringBuilder();
            // Length of the review plus its newline, so spans on the beta description start after
            // it: review "Good" gives prefixWidth 5, and a 4 character description is colored from
            // 5 to 9.
            int prefixWidth = 0;
            if (!TextUtils.isEmpty(game.mShortReview)) {
                descBuilder.append(game.mShortReview);
                descBuilder.append("\n");
                prefixWidth += game.mShortReview.length() + 1;
            }

            switch (game.mBetaStatus) {
                case Game.BETA_STATUS_TESTING:
                    if (!TextUtils.isEmpty(game.mBetaDescription)) {
                        int start = prefixWidth + 0;
                        int end = start + game.mBetaDescription.length();
                        descBuilder.append(game.mBetaDescription);
                        ForegroundColorSpan betaStatusColorSpan = new ForegroundColorSpan(betaTag.getResources().getColor(R.color.ColorTextStrong));
                        descBuilder.setSpan(betaStatusColorSpan, start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                case Game.BETA_STATUS_COMING_SOON:
                    if (!TextUtils.isEmpty(game.mBetaDescription)) {
                        int start = prefixWidth + 0;
                        int end = start + game.mBetaDescription.length();
                        descBuilder.append(game.mBetaDescription);
                        ForegroundColorSpan betaStatusColorSpan = new ForegroundColorSpan(betaTag.getResources().getColor(R.color.ColorTextStrong));
                        descBuilder.setSpan(betaStatusColorSpan, start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                // A finished beta shows its description without color.
                case Game.BETA_STATUS_FINISHED:
                    if (!TextUtils.isEmpty(game.mBetaDescription)) {
                        descBuilder.append(game.mBetaDescription);
                    }
                    break;
            }

            if (!TextUtils.isEmpty(game.mBetaTypeString)) {
                descBuilder.append(game.mBetaTypeString);
            }

            // The leading space and the two characters before the digit are skipped by +3, so the
            // span covers only the "0"; with 9 characters already in the builder it spans 12 to
            // 13.
            if (game.mQuota == 0) {
                int start = 0;
                start += descBuilder.length();
                start += 3;
                descBuilder.append(" 剩余0个名额");
                ForegroundColorSpan betaStatusColorSpan = new ForegroundColorSpan(betaTag.getResources().getColor(R.color.ColorTextSuperStrong));
                descBuilder.setSpan(betaStatusColorSpan, start, start + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (game.mQuota > 0) {
                String number = String.valueOf(game.mQuota);
                int start = 0;
                int end = start + number.length();
                start += descBuilder.length();
                start += 3;
                descBuilder.append(" 剩余" + number + "个名额");
                ForegroundColorSpan betaStatusColorSpan = new ForegroundColorSpan(betaTag.getResources().getColor(R.color.ColorTextStrong));
                descBuilder.setSpan(betaStatusColorSpan, start, end + start,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            descText.setText(descBuilder);
        }

        //预约时的view
        private void bindReservation(Game game) {
            // Replaces score and tags with the optional short review and the reservation count,
            // the count highlighted.
            tagGroup.setVisibility(View.GONE);
            infoGroup.setVisibility(View.GONE);
            descText.setVisibility(View.VISIBLE);

            SpannableStringBuilder descBuilder = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(game.mShortReview)) {
                descBuilder.append(game.mShortReview).append("\n");
            }
            String number = String.valueOf(game.reservationCount);
            // +2 skips the two characters before the number, so for count 120 and no review the
            // span covers offsets 2 to 5, the digits.
            int start = descBuilder.length() + 2;
            descBuilder.append("已有" + number + "人预约");
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(descText.getResources().getColor(R.color.ColorTextStrong));
            descBuilder.setSpan(foregroundColorSpan, start, start + number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            descText.setText(descBuilder);
        }

        /**
         * Badge for beta games only; text, text color and background follow the beta status, and
         * an unrecognised status hides it.
         */
        private void bindBetaTag(Game game) {
            if (!game.isBetaGame()) {
                betaTag.setVisibility(View.GONE);
            } else {
                switch (game.mBetaStatus) {
                    case Game.BETA_STATUS_TESTING:
                        betaTag.setText("内测中");
                        betaTag.setTextColor(betaTag.getResources().getColor(R.color.ColorTextLight));
                        betaTag.setBackgroundResource(R.drawable.shape_green_round_ret_scorner);
                        betaTag.setVisibility(View.VISIBLE);
                        break;
                    case Game.BETA_STATUS_COMING_SOON:
                        betaTag.setText("即将开测");
                        betaTag.setTextColor(betaTag.getResources().getColor(R.color.ColorTextStrong));
                        betaTag.setBackgroundResource(R.drawable.shape_green_round_ret_scorner_line);
                        betaTag.setVisibility(View.VISIBLE);
                        break;
                    case Game.BETA_STATUS_FINISHED:
                        betaTag.setText("已结束");
                        betaTag.setTextColor(betaTag.getResources().getColor(R.color.ColorTextLight));
                        betaTag.setBackgroundResource(R.drawable.shape_gray_round_ret_scorner);
                        betaTag.setVisibility(View.VISIBLE);
                        break;
                    default:
                        betaTag.setVisibility(View.GONE);
                        break;
                }
                // New text and background can change the badge size, so a layout pass is
                // requested.
                betaTag.requestLayout();
            }
        }

        /**
         * Regular published game: score, download count and tags are shown and the description
         * hidden.
         */
        private void bindNormal(Game game) {
            tagGroup.setVisibility(View.VISIBLE);
            infoGroup.setVisibility(View.VISIBLE);
            descText.setVisibility(View.GONE);

            // At most one decimal place: 7.56 shows as 7.6 and 8.0 as 8.
            DecimalFormat df = new DecimalFormat("###.#");
            scoreText.setText(df.format(game.ratingAvarage) + "分");

            // A zero download count hides the label rather than showing 0.
            if (game.getDownloadCount() == 0) {
                downloadCountText.setVisibility(View.GONE);
            } else {
                downloadCountText.setVisibility(View.VISIBLE);
                downloadCountText.setText(game.getDownloadCount() + "人下载");
            }

            // Tags beyond the fifth are not shown, and slots past the tag count are hidden so a
            // reused row drops earlier tags. Each tag must be a CharSequence for the cast.
            int tagCount = game.GetTags() == null ? 0 : game.GetTags().size();
            for (int i = 0; i < 5; i++) {
                TextView tagView = tagViews.get(i);
                if (i < tagCount) {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText((CharSequence) game.GetTags().get(i));
                } else {
                    tagView.setVisibility(View.GONE);
                }
            }
        }
    }
}
