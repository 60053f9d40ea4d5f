/*
 * Converts a RichViewInfo into the list of items shown by a RecyclerView adapter. setRichInfo asks
 * the item registry built in initTypes for transformed HTML, and parseTags splits that HTML into
 * plain and block segments by the block items' placeholders. buildItems then cuts each segment at
 * inline comment markers into text items, plus the items the registry resolves for each marker.
 * Image items are numbered and their files gathered in mImageList, which the adapter hands to
 * image holders. The adapter maps each item's type to a view type and creates the matching holder
 * with this builder and the source type.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.domain.model.RichViewInfo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextBuilder {

    /**
     * Images of all image items in display order; it is rebuilt on each non-null setRichInfo and
     * passed to image holders.
     */
    private ArrayList<ImageFile> mImageList = new ArrayList<>();
    private RichAdapter mAdapter = new RichAdapter();
    private int mTextColor = Color.BLACK;
    private float mTextSize = 0;
    private boolean editable = false;
    /**
     * Supplies the source type and the holder callback; it may be null, in which case
     * getSourceType returns 0.
     */
    private TypeSource sourceType;
    private ErrorReporter spanHelper;
    private RichItemRegistry typeRegistry;

    public RichTextBuilder(TypeSource srcType) {
        initTypes();
        this.sourceType = srcType;
    }


    public RichAdapter getAdapter() {
        return mAdapter;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setSpanHelper(ErrorReporter clickHandler) {
        this.spanHelper = clickHandler;
    }

    public ErrorReporter getSpanHelper() {
        return this.spanHelper;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * With null info the adapter receives a null list and mImageList keeps its old entries.
     */
    public void setRichInfo(RichViewInfo info) {
        List<RichItemTypes.TypedItem> items = null;
        int index;
        if (info != null) {
            String html = typeRegistry.transformView(7, info);
            items = buildItems(html, info);
            mImageList.clear();
            index = 0;
            // item types 2 and 6 carry images; number them in display order
            for (RichItemTypes.TypedItem item : items) {
                if (item.getType() == 2 || item.getType() == 6) {
                    RichItemTypes.ImageItem imageItem = (RichItemTypes.ImageItem) item;
                    mImageList.add(imageItem.image);
                    // Example: items Text, Image, Text, WebImage give the image index 0 and the
                    // web image index 1, matching their positions in mImageList.
                    imageItem.imageIndex = index;
                    index ++;
                }
            }
        }
        mAdapter.setItems(items);
    }

    // splits the html into segments by the block tags of the registered items
    private List<Segment> parseTags(String html) {
        List<Segment> mList = null;
        // Empty or null html gives null, which buildItems treats as no items.
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        mList = new ArrayList<Segment>();
        ArrayDeque<Segment> stack = new ArrayDeque<>();
        Segment segment;
        int start = 0;
        String tags = "";
        // tags becomes an alternation of the placeholders of the block items among the type-8
        // items, such as blockquote, so the pattern matches both <blockquote> and </blockquote>.
        List<RichItem> btList = typeRegistry.getItemsOfType(8);
        for (RichItem type : btList) {
            if (type.isBlock()) {
                if (!TextUtils.isEmpty(tags) &&!TextUtils.isEmpty(type.getPlaceholder())) {
                    tags += "|" + type.getPlaceholder();
                } else {
                    tags += type.getPlaceholder();
                }
            }
        }
        Pattern pattern = Pattern.compile("</?(" + tags + ")>");
        Matcher matcher = pattern.matcher(html);
        String text;
        while (matcher.find()) {
            text = html.substring(start, matcher.start());
            // Text before a tag becomes a plain segment unless it starts right after the open
            // block's opening tag. That text belongs to the block and is stored when the block
            // closes or another tag opens inside it. With an empty stack the comparison value is
            // -1, which never equals start, so any non-empty text is kept.
            if (start != (stack.size() > 0? stack.getLast().end : -1) && !TextUtils.isEmpty(text)) {
                segment = new Segment();
                segment.type = 0;
                segment.text = text;
                mList.add(segment);
            }
            text = matcher.group();
            boolean isStart = !text.contains("</");
            if (isStart) {
                start = matcher.start();
                // An opening tag inside an open block ends that block's text at the new tag.
                if (stack.size() > 0) {
                    segment = stack.getLast();
                    segment.text = html.substring(segment.end, start);
                }
                segment = new Segment();
                // The first block item whose findIndex is not -1 decides the type. A segment left
                // at -1 is dropped, and one of type 0 is listed but not stacked.
                for (RichItem type : btList) {
                    if (type.isBlock()) {
                        segment.type = type.findIndex(text);
                        if (segment.type != -1) {
                            break;
                        }
                    }
                }
                segment.end = matcher.end();
                if (segment.type != -1) {
                    mList.add(segment);
                    if (segment.type != 0) {
                        stack.addLast(segment);
                    }
                }
            } else {
                // A closing tag ends the innermost block's text and pops it. If an outer block is
                // still open, it is replaced by a fresh segment of the same type that starts after
                // the closing tag, so the outer block's remaining text becomes its own item after
                // the inner one.
                start = matcher.start();
                if (stack.size() > 0) {
                    Segment chuncki = stack.getLast();
                    chuncki.text = html.substring(chuncki.end, start);
                    stack.removeLast();
                }
                if (stack.size() > 0) {
                    Segment chunck = stack.removeLast();
                    Segment newSeg = new Segment();
                    newSeg.end = matcher.end();
                    newSeg.type = chunck.type;
                    mList.add(newSeg);
                    stack.addLast(newSeg);
                }
            }
            start = matcher.end();
        }
        // Trailing text fills an unclosed block's segment, or else becomes a plain segment.
        // Example: "a<blockquote>b</blockquote>c" yields plain "a", a type-1 segment "b" from
        // QuoteItem, and plain "c".
        int length = html.length();
        if (start < length) {
            if (stack.size() > 0) {
                segment = stack.getLast();
                segment.text = html.substring(segment.end, length);
                stack.removeLast();
            } else {
                segment = new Segment();
                segment.type = 0;
                segment.text = html.substring(start, length);
                mList.add(segment);
            }
        }
        return mList;
    }
    // turns each segment into text items and the items matched by the inline tags
    private List<RichItemTypes.TypedItem> buildItems(String html, RichViewInfo info) {
        List<RichItemTypes.TypedItem> mList  = new ArrayList<RichItemTypes.TypedItem>();
        List<Segment> chuncks = parseTags(html);
        if (CollectionUtils.isEmpty(chuncks)) {
            return mList;
        }
        String contents = "";
        RichItemTypes.TypedItem type = null;
        // contents is an alternation of the tags of the type-8 items, such as IMG, GAME and VOTE,
        // so markers like <!-- IMG0 --> are matched.
        List<RichItem> richTypes = typeRegistry.getItemsOfType(8);
        for (RichItem st : richTypes) {
            if (!TextUtils.isEmpty(contents) && !TextUtils.isEmpty(st.getTag())) {
                contents  += "|" + st.getTag();
            } else {
                contents += st.getTag();
            }
        }
        for (Segment chunck : chuncks) {
            final Pattern pattern = Pattern.compile("<!--\\s*("+ contents + ")[0-9]+\\s*-->");
            final Matcher matcher = pattern.matcher(chunck.text);
            int start = 0;
            while (matcher.find()) {
                int index = matcher.start();
                String text = chunck.text.substring(start, index);
                if (!TextUtils.isEmpty(text)) {
                    // Text inside a type-1 segment, the quote block, becomes a RawTextItem; text
                    // in any other segment becomes a TextItem.
                    switch (chunck.type) {
                        case 1:
                            type = new RichItemTypes.RawTextItem();
                            break;
                        default:
                            type = new RichItemTypes.TextItem();
                            break;
                    }
                    ((RichItemTypes.TextItem)type).text = text;
                    mList.add(type);
                }
                text = matcher.group();
                // The registry turns the marker into an item. An unresolved marker yields null and
                // adds nothing, but its text is still skipped.
                type = typeRegistry.findMatch(text, info);
                if (type != null) {
                    mList.add(type);
                }
                start = index + text.length();
            }
            int length = chunck.text.length();
            // Text after the last marker, or the whole segment when it has no marker, is added as
            // a final text item.
            if (start < length) {
                String text = chunck.text.substring(start, length);
                switch (chunck.type) {
                    case 1:
                        type = new RichItemTypes.RawTextItem();
                        break;
                    default:
                        type = new RichItemTypes.TextItem();
                        break;
                }
                ((RichItemTypes.TextItem)type).text = text;
                mList.add(type);
            }
        }
        LogManager.logObject(mList);
        return mList;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * type is the block kind (0 for plain text), end is the offset just past the opening tag where
     * the block's text starts, and text is the content assigned by parseTags.
     */
    static class Segment {
        int type;
        int end;
        String text;
    }
    public interface TypeSource extends BaseViewHolder.Callback {
        int getType();
    }
    /**
     * Registers the five item kinds under their keys and builds the registry index once all are
     * added. It runs from the constructor, so the registry is ready before setRichInfo.
     */
    private void initTypes() {
        typeRegistry = new RichItemRegistry();
        typeRegistry.addItem(0, new AtUserItem());
        typeRegistry.addItem(5, new ImageTagItem());
        typeRegistry.addItem(1, new AtGameItem());
        typeRegistry.addItem(10, new QuoteItem());
        typeRegistry.addItem(11, new VoteTagItem());
        typeRegistry.buildIndex();
    }

    public int getSourceType() {
        return sourceType == null ? 0 : sourceType.getType();
    }

    public class RichAdapter extends ListItemAdapter {

        /**
         * Layout helper created on first request and then reused; it gives each item a 5dp bottom
         * margin.
         */
        private DefaultLayoutRegistry margin;

        private RichAdapter() {}

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            if (margin == null) {
                margin = new DefaultLayoutRegistry();
                margin.setMargins(0, 0, 0, ScreenUtils.dipToPx(5f));
            }
            return margin;
        }

        /**
         * Each view type from 0 to 5 gets its own layout. Types 0 and 4 both use TextViewHolder
         * with different layouts, only the image holders receive mImageList, and any other view
         * type yields null.
         */
        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            View view;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_richedit_text, parent, false);
                    holder = new TextViewHolder(view, RichTextBuilder.this, sourceType);
                    break;
                case 3:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_richedit_game, parent, false);
                    holder = new GameItemViewHolder(view, RichTextBuilder.this, sourceType);
                    break;
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_richedit_image, parent, false);
                    holder = new ImageViewHolder(view, RichTextBuilder.this, sourceType, mImageList);
                    break;
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_richedit_webimage, parent, false);
                    holder = new WebImageViewHolder(view, RichTextBuilder.this, sourceType, mImageList);
                    break;
                case 5:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_richedit_vote, parent, false);
                    holder = new VoteViewHolder(view, RichTextBuilder.this, sourceType);
                    break;
                case 4:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_richedit_quote, parent, false);
                    holder = new TextViewHolder(view, RichTextBuilder.this, sourceType);
                    break;
            }
            return holder;
        }

        public void bindHolder(BaseViewHolder holder, int position) {
            holder.bind((RichItemTypes.TypedItem) items.get(position), position);
        }

        // maps the item type to the holder view type used in createHolder
        @Override
        public int getItemViewType(int position) {
            // Item types 2, 6, 3, 4 and 5 map to view types 1, 2, 3, 4 and 5; type 1 and any
            // unlisted type fall back to 0, the text holder.
            int loadType = 0;
            RichItemTypes.TypedItem item = (RichItemTypes.TypedItem) items.get(position);
            switch (item.getType()) {
                case 2:
                    loadType = 1;
                    break;
                case 6:
                    loadType = 2;
                    break;
                case 3:
                    loadType = 3;
                    break;
                case 4:
                    loadType = 4;
                    break;
                case 5:
                    loadType = 5;
                    break;
                case 1:
                    loadType = 0;
                    break;
            }
            return loadType;
        }


    }


}
