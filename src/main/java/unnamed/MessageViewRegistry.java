/*
 * Maps an IM message to the item class that renders it. Text messages always use the text item,
 * tip messages use a custom tip class or the unknown item, and other messages are looked up by
 * attachment class. That lookup walks up through superclasses and interfaces until a registered
 * class is found, and anything unmatched falls back to the unknown item.
 */
package unnamed;

import com.netease.gamecenter.im.CustomMessage.NoticeAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;

public class MessageViewRegistry {
  /**
   * Keyed by exact attachment class; a later register call for the same class replaces the earlier
   * view class.
   */
  private static HashMap<Class<? extends MsgAttachment>, Class<? extends BaseMessageItem>>
      attachmentClassMap = new HashMap<>();
  private static Class<? extends BaseMessageItem> customTipClass;

  static {
    register(ImageAttachment.class, ImageMessageItem.class);
    register(NoticeAttachment.class, NoticeMessageItem.class);
  }

  public static void register(Class<? extends MsgAttachment> attachmentClass,
                              Class<? extends BaseMessageItem> viewClass) {
    attachmentClassMap.put(attachmentClass, viewClass);
  }

  public static Class<? extends BaseMessageItem> getViewClass(IMMessage message) {
    Class<? extends BaseMessageItem> viewClass = null;

    if (message.getMsgType() == MsgTypeEnum.text) {
      viewClass = TextMessageItem.class;
    } else if (message.getMsgType() == MsgTypeEnum.tip) {
      viewClass = (customTipClass == null) ? UnknownMessageItem.class : customTipClass;
    } else if (message.getAttachment() != null) {
      Class<? extends MsgAttachment> attachmentClass = message.getAttachment().getClass();
      // Climbs one level per pass, so a subclass of ImageAttachment misses on its own class and
      // then hits ImageAttachment. The loop ends when findParentAttachment returns null.
      while (viewClass == null && attachmentClass != null) {
        viewClass = attachmentClassMap.get(attachmentClass);
        if (viewClass == null) {
          attachmentClass = findParentAttachment(attachmentClass);
        }
      }
    }

    if (viewClass == null) {
      viewClass = UnknownMessageItem.class;
    }

    return viewClass;
  }

  public static int getRegisteredCount() {
    // Adds two to the map size, giving 4 with the two default registrations.
    return 2 + attachmentClassMap.size();
  }

  public static Class<? extends MsgAttachment> findParentAttachment(
      Class<? extends MsgAttachment> attachment) {
    Class<? extends MsgAttachment> parent = (Class<? extends MsgAttachment>) attachment.getSuperclass();
    // Uses the superclass while it is still a MsgAttachment. Otherwise it returns the first
    // interface assignable to MsgAttachment, or null so the lookup stops.
    if (parent == null || !MsgAttachment.class.isAssignableFrom(parent)) {
      for (Class<?> intf : attachment.getInterfaces()) {
        if (MsgAttachment.class.isAssignableFrom(intf)) {
          return (Class<? extends MsgAttachment>) intf;
        }
      }
      parent = null;
    }

    return parent;
  }
}
