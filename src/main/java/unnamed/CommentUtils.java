/*
 * Static helpers for comment screens. They rank a commenter against a group's owner and admin
 * lists, pick a role title or rights flags from GroupInfo, and build a default GroupInfo. They
 * also keep per-user edit drafts in ConfigCache. Drafts are stored as an ArrayList of
 * CommentEditInfo under "comment_" + type + "_" + kind for the current user id. Every reader
 * deletes that entry if the stored object is not an ArrayList.
 */
package unnamed;

import com.netease.gamecenter.domain.model.CommentEditInfo;
import com.netease.gamecenter.domain.model.CommentInfo;

import java.util.ArrayList;

public class CommentUtils {

	/**
	 * Returns 2 for an owner, 1 for an admin, 0 otherwise, and -2 when either argument is null.
	 * Owners are checked first, so a uid found in both lists yields 2.
	 */
	public static int checkUserRelation(CommentInfo comment, GroupInfo extra) {
		if (comment == null || extra == null) {
			return -2;
		}
		for (int id : extra.owners) {
			if (id == comment.uid) {
				return 2;
			}
		}
		for (int id : extra.admins) {
			if (id == comment.uid) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Maps the codes from checkUserRelation to titles: 1 gives adminTitle and 2 gives ownerTitle.
	 * Any other type, or a null extra, yields null.
	 */
	public static String getNameByType(GroupInfo extra, int type) {
		String name = null;
		if (extra != null) {
			switch (type) {
                case 1:
                    name = extra.adminTitle;
                    break;

                case 2:
                    name = extra.ownerTitle;
                    break;
            }
		}
		return name;
	}

	/**
	 * target is not read. The group's rights win whenever extra is non-null.
	 */
	public static int getFlags(GroupInfo extra, int target, int defFlags) {
		return extra != null ? extra.rights : defFlags;
	}

	/**
	 * Only three types are mapped, and "thread" stays singular. Any other type, including null,
	 * returns an empty string.
	 */
	public static String pluralType(String type) {
		if ("thread".equals(type)) {
			return "thread";
		}
		if ("game".equals(type)) {
			return "games";
		}
		if ("collection".equals(type)) {
			return "collections";
		}
		return "";
	}

	/**
	 * loadExtra uses this result for targets other than threads; it sets display mode 1 and
	 * combines the combined mask with further single-bit flags.
	 */
	public static GroupInfo createDefaultInfo() {
		GroupInfo group = new GroupInfo();
		group.displayMode = 1;
		group.rights = BitFlags.FLAG_MASK_COMBINED | BitFlags.FLAG_BIT_64 | BitFlags.FLAG_BIT_4 |
				BitFlags.FLAG_BIT_128 | BitFlags.FLAG_BIT_32 |
				BitFlags.FLAG_BIT_16 | BitFlags.FLAG_BIT_2 | BitFlags.FLAG_BIT_8;
		return group;
	}

	// An empty edit removes the cached entry; at most the latest 10 edits are kept.
	public static void saveCachedEdit(CommentEditInfo info, int id, String type, String kind) {
		// Tracks whether the list differs from the cache, so an empty edit with no cached entry
		// writes nothing.
		boolean changed = false;
		String key = "comment_" + type + "_" + kind;
		ArrayList<CommentEditInfo> edits = loadCachedEdits(type, kind);
		if (edits != null) {
			for (int i = 0; i < edits.size(); i++) {
				CommentEditInfo edit = edits.get(i);
				if (edit.id == id) {
					edits.remove(edit);
					changed = true;
					break;
				}
			}
		} else {
			edits = new ArrayList<>();
		}

		if (!info.isEmpty()) {
			changed = true;
			edits.add(info);
			int size = edits.size();
			if (size > 10) {
				// Keeps the 10 newest entries; for example, 11 entries keep indices 1 to 10. The
				// new list is a copy because subList is only a view.
				edits = new ArrayList<>(edits.subList(size - 10, size));
			}
		}
		if (changed) {
			// An emptied list deletes the key instead of storing an empty list.
			if (edits.isEmpty()) {
				ConfigCache.remove(AccountManager.getCurrentUserId(), key);
			} else {
				ConfigCache.save(AccountManager.getCurrentUserId(), key, edits);
			}
		}
	}

	private static ArrayList<CommentEditInfo> loadCachedEdits(String type, String kind) {
		String key = "comment_" + type + "_" + kind;
		Object obj = ConfigCache.load(AccountManager.getCurrentUserId(), key);
		ArrayList<CommentEditInfo> edits = new ArrayList<>();
		if (obj == null) {
			return edits;
		}
		// A stored value that is not a list is removed. Elements that are not CommentEditInfo are
		// skipped.
		if (!(obj instanceof ArrayList)) {
			ConfigCache.remove(AccountManager.getCurrentUserId(), key);
			return edits;
		}
		ArrayList<Object> list = (ArrayList<Object>) obj;
		for (Object o : list) {
			if (o instanceof CommentEditInfo) {
				edits.add((CommentEditInfo) o);
			}
		}
		return edits;
	}

	/**
	 * Reads the cache directly, not through loadCachedEdits. It returns the first entry whose id
	 * matches, or null.
	 */
	public static CommentEditInfo findCachedEdit(int id, String type, String kind) {
		String key = "comment_" + type + "_" + kind;
		Object obj = ConfigCache.load(AccountManager.getCurrentUserId(), key);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof ArrayList)) {
			ConfigCache.remove(AccountManager.getCurrentUserId(), key);
			return null;
		}
		for (Object o : (ArrayList<Object>) obj) {
			if (o instanceof CommentEditInfo) {
				CommentEditInfo info = (CommentEditInfo) o;
				if (info.id == id) {
					return info;
				}
			}
		}
		return null;
	}

	public static boolean hasCachedEdit(int id, String type, String kind) {
		return findCachedEdit(id, type, kind) != null;
	}

}
