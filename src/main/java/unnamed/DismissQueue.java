/*
 * Coordinates timed dismissal for two slots, a current callback and a queued next one, each held
 * in a Record with a weak reference, a duration and a paused flag. Timeouts are main-looper
 * Handler messages with what 0 and the Record as obj, so removeCallbacksAndMessages(record)
 * cancels only that record's timeout. When one fires, onTimeout dispatches onDismissed with event
 * 2. The callback is then expected to report back through onDismissed(Callback), which clears the
 * current slot and promotes the next record. Queue state is read and changed under a private lock.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class DismissQueue {
  private final Object lock = new Object();
  private static DismissQueue instance = null;
  private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      int what = message.what;
      boolean handled = false;
      switch (what) {
        // Only message 0 is handled; it carries the Record whose timeout expired.
        case 0:
          onTimeout((Record) message.obj);
          handled = true;
          break;
      }

      return handled;
    }
  });
  private Record current;
  private Record next;

  static DismissQueue getInstance() {
    if (instance == null) {
      instance = new DismissQueue();
    }
    return instance;
  }

  private DismissQueue() {
  }

  /**
   * For a current or next callback, this cancels its timeout and calls onDismissed(event) at once.
   */
  public void dismiss(Callback callback, int event) {
    synchronized (lock) {
      if (isCurrent(callback)) {
        dispatchDismiss(current, event);
      } else if (isNext(callback)) {
        dispatchDismiss(next, event);
      }
    }
  }

  /**
   * Clears the slot only when the caller is current, then promotes the queued record; a caller in
   * the next slot is left in place.
   */
  public void onDismissed(Callback callback) {
    synchronized (lock) {
      if (isCurrent(callback)) {
        current = null;
        if (next != null) {
          showNext();
        }
      }
    }
  }

  /**
   * Re-arms the timer from scratch for the current record using its stored duration.
   */
  public void restartTimeout(Callback callback) {

    synchronized (lock) {
      if (isCurrent(callback)) {
        scheduleTimeout(current);
      }
    }
  }

  /**
   * 暂停时间计数
   */
  public void pauseTimeout(Callback callback) {
    synchronized (lock) {
      // Removes the pending timeout message without keeping the remaining time, so resumeTimeout
      // starts a full new delay.
      if (isCurrent(callback) && !current.paused) {
        current.paused = true;
        handler.removeCallbacksAndMessages(current);
      }
    }
  }

  /**
   * 重启时间计数
   */
  public void resumeTimeout(Callback callback) {

    synchronized (lock) {
      if (isCurrent(callback) && current.paused) {
        current.paused = false;
        scheduleTimeout(current);
      }
    }
  }

  public boolean isShowing(Callback callback) {
    synchronized (lock) {
      return isCurrent(callback) || isNext(callback);
    }
  }

  private void showNext() {
    if (next != null) {
      current = next;
      next = null;
      // If the promoted callback has been garbage collected, the current slot is cleared and
      // nothing is shown.
      final Callback callback = current.callback.get();
      if (callback != null) {
        callback.show();
      } else {
        current = null;
      }
    }
  }

  private boolean dispatchDismiss(Record record, int event) {
    final Callback callback = record.callback.get();
    boolean dispatched = false;
    if (callback != null) {
      // Cancels any pending timeout before notifying, so a dismissed record cannot also time out
      // afterwards.
      handler.removeCallbacksAndMessages(record);
      callback.onDismissed(event);
      dispatched = true;
    }

    return dispatched;
  }

  private boolean isCurrent(Callback callback) {
    return current != null && current.matches(callback);
  }

  private boolean isNext(Callback callback) {
    return next != null && next.matches(callback);
  }


  private void scheduleTimeout(Record record) {
    // A duration of -2 means no timeout, a positive value is the delay in milliseconds, and -1
    // gives 1500 ms. Other values, such as 0 or below -2, fall back to 2750 ms. For example, 4000
    // waits 4000 ms and 0 waits 2750 ms.
    if (record.duration != -2) {
      int delay = 2750;
      if (record.duration > 0) {
        delay = record.duration;
      } else if (record.duration == -1) {
        delay = 1500;
      }

      handler.removeCallbacksAndMessages(record);
      handler.sendMessageDelayed(Message.obtain(handler, 0, record), delay);
    }
  }

  void onTimeout(Record record) {
    synchronized (lock) {
      // Ignores timeout messages for records that are no longer current or next.
      if (current == record || next == record) {
        dispatchDismiss(record, 2);
      }
    }
  }

  interface Callback {
    void show();

    void onDismissed(int event);
  }

  static class Record {
    WeakReference<Callback> callback;
    int duration;
    boolean paused;

    Record() {
    }

    /**
     * Compares by identity with the weakly held callback; a null argument never matches.
     */
    boolean matches(Callback callback) {
      return callback != null && this.callback.get() == callback;
    }
  }
}
