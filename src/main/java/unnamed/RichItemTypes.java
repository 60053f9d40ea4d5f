/*
 * Defines the typed entries for rich content, each subclass fixing its code through its
 * constructor: text 1, image 2, game 3, raw text 4, vote 5 and list image 6.
 */
package unnamed;

import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.domain.model.GameEditInfo;
import com.netease.gamecenter.domain.model.VoteInfo;

public class RichItemTypes {
    public static class TypedItem {
        private int type = 0;

        /**
         * This constructor is private, so only classes nested in RichItemTypes can extend
         * TypedItem.
         */
        private TypedItem(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static class TextItem extends TypedItem {
        public String text;

        public TextItem() {
            super(1);
        }

        /**
         * Lets RawTextItem pass code 4 while keeping the inherited text field.
         */
        private TextItem(int type) {
            super(type);
        }
    }

    public static class RawTextItem extends TextItem {
        public RawTextItem() {
            super(4);
        }
    }

    public static class ImageItem extends TypedItem {
        public int imageIndex = -1;
        public ImageFile image;

        public ImageItem() {
            super(2);
        }

        /**
         * Public, unlike the other int constructors, so any caller can give an ImageItem its own
         * code; ListImageItem passes 6.
         */
        public ImageItem(int type) {
            super(type);
        }
    }

    public static class ListImageItem extends ImageItem {
        public ListImageItem() {
            super(6);
        }
    }

    public static class GameItem extends TypedItem {
        public String text = "";
        public boolean selected = false;
        public Game game;
        public GameEditInfo gameInfo;

        public GameItem() {
            super(3);
        }
    }

    public static class VoteItem extends TypedItem {
        public VoteInfo vote;

        public VoteItem() {
            super(5);
        }
    }
}
