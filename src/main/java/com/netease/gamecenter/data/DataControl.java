/*
 * Links per-item DataStatus objects to listeners through weak references, and after startTimer it
 * asks DownloadManager to refresh its tasks every 200 ms on a daemon timer. DataStatus setters
 * record what changed as bits in mStatusChangeFlag. When told to notify, they call each live
 * listener and then clear the bits, so several setters called with isNotify false and then one
 * with true produce a single batched callback. addStatusListener keeps a ListenerEntry in the
 * controller and hands the same WeakReference to the status, and each new registration first drops
 * entries whose status or listener is gone. The Listener subinterfaces route onStatusChanged to
 * callbacks with different names.
 */
package com.netease.gamecenter.data;

import android.content.Context;

import com.netease.gamecenter.AppContext;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.DownloadManager;

public class DataControl {

	/**
	 * Created by the first getInstance call and never reset here.
	 */
	private static DataControl instance = null;
	private Timer timer;
	private Context context = AppContext.getInstance();

	/*** 监听器 ***/
	public interface Listener {
		public void onStatusChanged(DataStatus status);
	}

	public interface DownloadStatusListener extends Listener {
	}

	/**
	 * Both methods have defaults, so an implementer may override only onDataStatusChanged. One
	 * that overrides neither still receives callbacks and ignores them.
	 */
	public interface StatusListener extends Listener {
		default void onStatusChanged(DataStatus status) {
			onDataStatusChanged(status);
		}

		default void onDataStatusChanged(DataStatus status) {
		}
	}

	/**
	 * Works like StatusListener, but onDataStatusChanged must be implemented.
	 */
	public interface DataStatusListener extends Listener {
		void onDataStatusChanged(DataStatus status);

		default void onStatusChanged(DataStatus status) {
			onDataStatusChanged(status);
		}
	}

	public interface DataListener extends Listener {
		void onDataChanged(DataStatus status);

		default void onStatusChanged(DataStatus status) {
			onDataChanged(status);
		}
	}

	/**
	 * Holding both sides weakly means a registration never keeps the status or the listener from
	 * being collected. listenerRef is the same object stored in the status's list, and
	 * WeakReference compares by identity, so removal from the status works only with this exact
	 * reference.
	 */
	class ListenerEntry {
		public WeakReference<DataStatus> statusRef; // 被监听的DataStatus对象
		public WeakReference<Listener> listenerRef; // 监听此DataStatus的Listener对象
		public boolean notified = false;

		public ListenerEntry(DataStatus status, Listener listener) {
			statusRef = new WeakReference<DataStatus>(status);
			listenerRef = new WeakReference<Listener>(listener);
		}
	}

	private ArrayList<ListenerEntry> entries = new ArrayList<ListenerEntry>();

	public static DataControl getInstance() {
		if (instance == null) {
			instance = new DataControl();
		}
		return instance;
	}

	private DataControl() {

	}

	/**
	 * The true argument makes the timer thread a daemon. The first refresh runs at once, then
	 * again 200 ms after each run ends, and each call creates another Timer.
	 */
	public void startTimer() {
		timer = new Timer(true);
		timer.schedule(new RefreshTask(), 0, 200);
	}

	/**
	 * Flag bits: 0x01 download status, 0x02 download percent or bytes, 0x04 APK status, 0x08 data
	 * package status, 0x10 unpack percent, 0x20 collected state, 0x40 paid status, 0x80 other
	 * changes.
	 */
	public static class DataStatus implements Serializable {
		// mStatusChangeFlag即改动类型标志位
		public int mStatusChangeFlag = 0;

		// 下载状态
		private int mDownloadStatus = 0;

		// APK文件状态
		private int mAPKStatus = -1;

		// 数据包状态
		private int mDataPackageStatus = 0;

		// Old下载状态
		public int mOldDownloadStatus = -1;

		// Old APK文件状态
		public int mOldAPKStatus = -1;

		// Old数据包状态
		public int mOldDataPackageStatus = 0;

		// 数据包解压进度
		private int mDataUnpackPercent = 0;

		// 下载百分比
		private int mDownloadPercent = 0;

		// 下载大小
		private long mDownloadBytesSoFar = 0;

		private boolean mIsCollected = false;

		/**
		 * Weak references shared with the controller's entries, guarded by this object's lock.
		 */
		private List<WeakReference<Listener>> mListeners = new ArrayList<WeakReference<Listener>>();

		public synchronized void addListener(WeakReference<Listener> listener) {
			mListeners.add(listener);
		}

		public synchronized void removeListener(WeakReference<Listener> listener) {
			mListeners.remove(listener);
		}

		/**
		 * WeakReference is not Serializable, so the list is swapped for an empty one while default
		 * serialization runs. The finally block puts the live listeners back even when writing
		 * fails, and no listener is ever written out.
		 */
		private synchronized void writeObject(ObjectOutputStream out) throws IOException {
			List<WeakReference<Listener>> listeners = mListeners;
			mListeners = new ArrayList<WeakReference<Listener>>();
			try {
				out.defaultWriteObject();
			} finally {
				mListeners = listeners;
			}
		}

		/**
		 * Does nothing while no bit is set. Iterating over a copy lets a listener add or remove
		 * listeners during its callback, and cleared references are skipped. The bits are cleared
		 * only after every callback, so listeners can read mStatusChangeFlag to see what changed;
		 * the callbacks run while this status's lock is held.
		 */
		private synchronized void notifyListeners() {
			if (mStatusChangeFlag != 0) {
				for (WeakReference<Listener> ref : new ArrayList<WeakReference<Listener>>(mListeners)) {
					Listener listener = ref.get();
					if (listener != null) {
						listener.onStatusChanged(this);
					}
				}
				mStatusChangeFlag = 0;
			}
		}

		public int getDownloadStatus() {
			return mDownloadStatus;
		}

		public void setDownloadStatus(int downloadStatus, boolean isNotify) {
			// The previous value is saved even when it equals the new one, so after a call that
			// changes nothing mOldDownloadStatus matches the current value.
			mOldDownloadStatus = this.mDownloadStatus;
			this.mDownloadStatus = downloadStatus;
            if (mOldDownloadStatus != downloadStatus) {
                mStatusChangeFlag |= 0x01;
            }

			// Notifying also delivers bits set by earlier calls made with isNotify false.
			if (isNotify) {
				notifyListeners();
			}
		}

		public int getAPKStatus() {
			return mAPKStatus;
		}

		public void setAPKStatus(int aPKStatus, boolean isNotify) {
			mOldAPKStatus = this.mAPKStatus;
			this.mAPKStatus = aPKStatus;
			if (mOldAPKStatus != aPKStatus) {
				mStatusChangeFlag |= 0x04;
			}

			if (isNotify) {
				notifyListeners();
			}
		}

		public int getDataPackageStatus() {
			return mDataPackageStatus;
		}

		public void setDataPackageStatus(int dataPackageStatus, boolean isNotify) {
			mOldDataPackageStatus = this.mDataPackageStatus;
			this.mDataPackageStatus = dataPackageStatus;
            if (mOldDataPackageStatus != dataPackageStatus) {
                mStatusChangeFlag |= 0x08;
            }

			if (isNotify) {
				notifyListeners();
			}
		}

		/**
		 * No value is stored for paid status; each call sets the 0x40 bit whether or not anything
		 * changed.
		 */
		public void updatePaidStatus(boolean isNotify) {
			mStatusChangeFlag |= 0x40;
			if (isNotify) {
				notifyListeners();
			}
		}

		public int getDataUnpackPercent() {
			return mDataUnpackPercent;
		}

		public void setDataUnpackPercent(int dataUnpackPercent, boolean isNotify) {
			// The comparison runs before the store, so the bit is set only on a real change. No
			// old value is kept for percentages.
			if (dataUnpackPercent != mDataUnpackPercent) {
				mStatusChangeFlag |= 0x10;
			}
			this.mDataUnpackPercent = dataUnpackPercent;

			if (isNotify) {
				notifyListeners();
			}
		}

		public int getDownloadPercent() {
			return mDownloadPercent;
		}

		public void setDownloadPercent(int downloadPercent, boolean isNotify) {
			if (downloadPercent != mDownloadPercent) {
				mStatusChangeFlag |= 0x02;
			}

			this.mDownloadPercent = downloadPercent;
			if (isNotify) {
				notifyListeners();
			}
		}

		public long getDownloadBytesSoFar() {
			return mDownloadBytesSoFar;
		}

		public void setDownloadBytesSoFar(long downloadBytesSoFar,
				boolean isNotify) {
			if (downloadBytesSoFar != mDownloadBytesSoFar) {
				// Shares bit 0x02 with the download percent.
				mStatusChangeFlag |= 0x02;
			}

			this.mDownloadBytesSoFar = downloadBytesSoFar;
			if (isNotify) {
				notifyListeners();
			}
		}

		public boolean getIsCollected() {
			return mIsCollected;
		}

		public void setIsCollected(boolean isCollected, boolean isNotify) {
			if (mIsCollected != isCollected) {
				mStatusChangeFlag |= 0x20;
			}
			this.mIsCollected = isCollected;

			if (isNotify) {
				notifyListeners();
			}
		}

		/**
		 * Sets 0x80 on every call, changed or not.
		 */
		public void setOthersChanged(boolean isNotify) {
			mStatusChangeFlag |= 0x80;
			if (isNotify) {
				notifyListeners();
			}
		}

		public void updateDownloadStatus(DownloadManager.DownloadTaskInfo info) {
			// Null info resets bytes, percent and status to 0 and notifies once, on the last call.
			// Non-null info is ignored while the status is 7 or 8. The mapping below never yields
			// those values, so they come only from direct setDownloadStatus calls.
			if (info == null) {
				setDownloadBytesSoFar(0, false);
				setDownloadPercent(0,false);
				setDownloadStatus(0, true);
			} else if (mDownloadStatus != 8 && mDownloadStatus != 7) {
				// Divides by the larger of expectedTotal and totalBytes and clamps to 0..1. Example:
				// downloadedBytes 30, expectedTotal 0, totalBytes 120 gives 0.25, stored as 25.
				long totalBytes = info.expectedTotal > info.totalBytes ? info.expectedTotal : info.totalBytes;
				// When expectedTotal and totalBytes are both 0, zero downloaded bytes give NaN,
				// which passes the clamps below and which the int cast turns into 0. Any positive
				// count gives infinity, which is clamped to 1 and stored as 100.
				float percent = info.downloadedBytes / (float) totalBytes;
				percent = percent > 1.0f ? 1.0f : percent;
				percent = percent < 0.0f ? 0.0f : percent;

				// pick the highest-priority state among the reported ones: 16 > 4 > 2 > 1 > 8
				int priority = -1;
				int status;
				// Example: statuses 8, 2, 16 set priority to 8, then 2, then 16. An empty array
				// leaves it at -1.
				for (int i : info.statuses) {
					if (i == 16) {
						priority = 16;
					}
					if (i == 4 && priority != 16) {
						priority = 4;
					}
					if (i == 2 && priority != 16
							&& priority != 4) {
						priority = 2;
					}
					if (i == 1
							&& priority != 16
							&& priority != 4
							&& priority != 2) {
						priority = 1;
					}
					if (i == 8
							&& priority != 16
							&& priority != 4
							&& priority != 2
							&& priority != 1) {
						priority = 8;
					}
				}
				// Priority 1 maps to 3, 2 to 1, 4 to 2, 8 to 4, 16 to 5 and -1 to 0, so statuses
				// 8, 2, 16 end as status 5.
				switch (priority) {
					case 1:
						status = 3;
						break;
					case 2:
						status = 1;
						break;
					case 4:
						status = 2;
						break;
					case 8:
						status = 4;
						break;
					case 16:
						status = 5;
						break;
					default:
						status = 0;
						break;
				}
				// Status and bytes are set without notifying, so the percent setter's notification
				// carries all three bits in one callback.
				setDownloadStatus(status,false);
				setDownloadBytesSoFar(info.downloadedBytes, false);
				setDownloadPercent((int) (percent * 100), true);
			}
		}
	}

	/**
	 * Runs on the timer's background thread, not the main thread.
	 */
	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			DownloadManager.getInstance().refreshTasks();
		}
	}

	public synchronized void addStatusListener(Listener listener,
                                               DataStatus status) {
		// A null listener or a null status is ignored.
		if (listener == null || status == null) {
			return;
		}

		// Before adding, an entry is dropped when its status or listener has been collected. If
		// only the listener is gone, its reference is also removed from the status, which is still
		// live.
		Iterator<ListenerEntry> iter = entries.iterator();
		while (iter.hasNext()) {
			ListenerEntry old = iter.next();
			DataStatus oldStatus = old.statusRef.get();
			if (oldStatus == null || old.listenerRef.get() == null) {
				if (oldStatus != null) {
					oldStatus.removeListener(old.listenerRef);
				}
				iter.remove();
			}
		}

		// Nothing checks for duplicates: registering the same listener and status twice adds two
		// references, and the listener is then called twice per notification.
		ListenerEntry entry = new ListenerEntry(status, listener);
		entries.add(entry);
		status.addListener(entry.listenerRef);
	}

	/**
	 * addListener, register, registerListener and bind all forward to addStatusListener unchanged.
	 */
	public void addListener(Listener listener, DataStatus status) {
		addStatusListener(listener, status);
	}

	public void register(Listener listener, DataStatus status) {
		addStatusListener(listener, status);
	}

	public void registerListener(Listener listener, DataStatus status) {
		addStatusListener(listener, status);
	}

	public void bind(Listener listener, DataStatus status) {
		addStatusListener(listener, status);
	}

	/**
	 * removeListener, unregister, unregisterListener, unbind and removeObserver all forward to
	 * removeStatusListener.
	 */
	public void removeListener(Listener listener) {
		removeStatusListener(listener);
	}

	public void unregister(Listener listener) {
		removeStatusListener(listener);
	}

	public void unregisterListener(Listener listener) {
		removeStatusListener(listener);
	}

	public void unbind(Listener listener) {
		removeStatusListener(listener);
	}

	public void removeObserver(Listener listener) {
		removeStatusListener(listener);
	}

	/**
	 * Removes every entry for this listener, compared by identity, across all statuses it was
	 * registered on. A null listener is ignored.
	 */
	public synchronized void removeStatusListener(Listener listener) {
		if (listener != null) {
			Iterator<ListenerEntry> iter = entries.iterator();
			while (iter.hasNext()) {
				  ListenerEntry entry = iter.next();
				  if (entry.listenerRef.get() == listener) {
					  DataStatus status = entry.statusRef.get();
					  if (status != null) {
						  status.removeListener(entry.listenerRef);
					  }
					  iter.remove();
				  }
			}
		}
	}

}
