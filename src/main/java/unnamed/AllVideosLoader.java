/*
 * Reads every video row from the external media store, newest modification first, into MediaInfo
 * objects that also carry a duration. Each one is filed into its folder through getOrCreateBucket,
 * indexed in the shared mediaById map, and its id is collected for the caller. A second query
 * fetches kind-1 thumbnails for a list of video ids and attaches each one to the MediaInfo found
 * in mediaById, so the first pass must already have filled that map for those ids.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.netease.gamecenter.mediaselect.bean.MediaInfo;
import com.netease.gamecenter.mediaselect.bean.MediaThumb;

import java.util.List;

/**
 * Load video information
 */
public class AllVideosLoader extends MediaLoader {

    /**
     * Hands the resolver and fixed settings to the MediaLoader base class, whose resolver and
     * mediaById fields both passes use.
     */
    public AllVideosLoader(ContentResolver resolver) {
        super(resolver, true, "所有视频");
    }

    @Override
    protected void fetchBucketIds(List<Long> allIds, int max) {
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DESCRIPTION,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
        };
        // A null cursor skips the whole scan, leaving allIds and the folders untouched.
        Cursor c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");

        if (c != null) {
            c.moveToFirst();
            int count = 0;
            // A negative max reads every row; a non-negative max caps the rows read, e.g. max 2
            // keeps only the two most recently modified videos and max 0 reads none.
            while (!c.isAfterLast() && (max < 0 || count < max)) {
                MediaInfo video = new MediaInfo();
                video.id = c.getLong(c.getColumnIndex(MediaStore.Video.Media._ID));

                allIds.add(video.id);

                video.uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + video.id;
                video.path = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
                video.size = c.getLong(c.getColumnIndex(MediaStore.Video.Media.SIZE));
                video.width = c.getInt(c.getColumnIndex(MediaStore.Video.Media.WIDTH));
                video.height = c.getInt(c.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                video.title = c.getString(c.getColumnIndex(MediaStore.Video.Media.TITLE));
                video.mimeType = c.getString(c.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                video.description = c.getString(c.getColumnIndex(MediaStore.Video.Media.DESCRIPTION));
                video.name = c.getString(c.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                video.takenTime = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                video.bucketId = c.getString(c.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                // The duration is copied as a long straight from the media store column, with no
                // unit conversion.
                video.duration = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DURATION));

                String bucketName = c.getString(c.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                // When getOrCreateBucket returns null, the video stays out of all folders but is
                // still indexed in mediaById below.
                MediaFolder bucket = getOrCreateBucket(video.bucketId, bucketName);

                if (bucket != null) {
                    bucket.items.add(video);
                }

                mediaById.put(video.id, video);
                c.moveToNext();

                count++;
            }
            c.close();
        }
    }

    @Override
    protected void fetchAllIds(List<Long> ids) {
        String[] projection = new String[]{
                MediaStore.Video.Thumbnails._ID,
                MediaStore.Video.Thumbnails.WIDTH,
                MediaStore.Video.Thumbnails.HEIGHT,
                MediaStore.Video.Thumbnails.VIDEO_ID,
                MediaStore.Video.Thumbnails.KIND,
                MediaStore.Video.Thumbnails.DATA,
        };
        // The ids become a comma-separated IN list, e.g. ids 7 and 11 give video_id IN (7,11) AND
        // kind = 1. Kind 1 equals Thumbnails.MINI_KIND, so other thumbnail kinds are left out.
        String where = MediaStore.Video.Thumbnails.VIDEO_ID + " IN " +
                "(" + TextUtils.join(",", ids) + ")" + " AND " +
                MediaStore.Video.Thumbnails.KIND + " = 1";
        // Sorting by video id does not affect matching, because each row is looked up in mediaById
        // by its own video id.
        Cursor c = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, where, null, MediaStore.Video.Thumbnails.VIDEO_ID + " ASC");

        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                MediaThumb thumb = new MediaThumb();
                thumb.id = c.getLong(c.getColumnIndex(MediaStore.Video.Thumbnails._ID));
                thumb.uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI + "/" + thumb.id;

                thumb.width = c.getInt(c.getColumnIndex(MediaStore.Video.Thumbnails.WIDTH));
                thumb.height = c.getInt(c.getColumnIndex(MediaStore.Video.Thumbnails.HEIGHT));
                thumb.kind = c.getInt(c.getColumnIndex(MediaStore.Video.Thumbnails.KIND));
                thumb.mediaId = c.getLong(c.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID));

                thumb.path = c.getString(c.getColumnIndex(MediaStore.Video.Thumbnails.DATA));

                // A non-positive video id, or one missing from mediaById, leaves the thumbnail
                // unattached. If several rows share a video id, the last one read wins.
                if (thumb.mediaId > 0) {
                    MediaInfo info = mediaById.get(thumb.mediaId);
                    if (info != null) {
                        info.thumb = thumb;
                    }
                }

                c.moveToNext();
            }
            c.close();
        }
    }
}
