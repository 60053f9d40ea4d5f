/*
 * Reads every image row from the external media store, newest modification first, into MediaInfo
 * objects, files each one into its folder through getOrCreateBucket, indexes it in the shared
 * mediaById map and collects its id into the caller's list. A second query fetches kind-1
 * thumbnails for a list of image ids and attaches each one to the MediaInfo found in mediaById.
 * That second pass therefore needs the first to have filled the map for those ids already.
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
 * Loads all images on the device from the media store
 */
public class AllImagesLoader extends MediaLoader {

    /**
     * Hands the resolver and fixed settings to the MediaLoader base, which supplies the resolver,
     * mediaById and getOrCreateBucket used below.
     */
    public AllImagesLoader(ContentResolver resolver) {
        super(resolver, true, "所有图片");
    }

    @Override
    protected void fetchBucketIds(List<Long> allIds, int max) {
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DESCRIPTION,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.MINI_THUMB_MAGIC,
                MediaStore.Images.Media.ORIENTATION,
        };
        // Rows come newest-modified first, so when max cuts the scan short, the most recent images
        // are the ones kept. A null cursor leaves allIds and the folders unchanged.
        Cursor c = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (c == null) {
            return;
        }
        c.moveToFirst();
        int count = 0;
        // A negative max means no limit; otherwise at most max rows are read, e.g. max 3 stops
        // after three images and max 0 reads none. The loop also ends once the cursor runs past
        // its last row, which covers an empty result.
        while (!c.isAfterLast() && (max < 0 || count < max)) {
            MediaInfo image = new MediaInfo();
            image.id = c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID));

            allIds.add(image.id);

            // Appending the id to the content URI string gives a per-item URI, e.g. id 42 yields
            // the images content URI followed by /42.
            image.uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + image.id;
            image.path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
            image.size = c.getLong(c.getColumnIndex(MediaStore.Images.Media.SIZE));
            image.width = c.getInt(c.getColumnIndex(MediaStore.Images.Media.WIDTH));
            image.height = c.getInt(c.getColumnIndex(MediaStore.Images.Media.HEIGHT));
            image.title = c.getString(c.getColumnIndex(MediaStore.Images.Media.TITLE));
            image.mimeType = c.getString(c.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
            image.orientation = c.getInt(c.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
            image.description = c.getString(c.getColumnIndex(MediaStore.Images.Media.DESCRIPTION));
            image.name = c.getString(c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            image.takenTime = c.getLong(c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));

            image.bucketId = c.getString(c.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
            String bucketName = c.getString(c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

            // A null bucket keeps the item out of every folder, yet it is still put into mediaById
            // below and can still receive a thumbnail.
            MediaFolder bucket = getOrCreateBucket(image.bucketId, bucketName);
            if(bucket != null) {
                bucket.items.add(image);
            }

            mediaById.put(image.id, image);
            c.moveToNext();

            count++;
        }

        c.close();
    }

    @Override
    protected void fetchAllIds(List<Long> allIds) {
        String[] projection = new String[] {
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.WIDTH,
                MediaStore.Images.Thumbnails.HEIGHT,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.KIND,
                MediaStore.Images.Thumbnails.DATA,
        };
        // Ids are joined with commas into an IN list, e.g. ids 5 and 9 give image_id IN (5,9) AND
        // kind = 1. Kind 1 is the value of Thumbnails.MINI_KIND, so only that thumbnail size is
        // returned.
        String where = MediaStore.Images.Thumbnails.IMAGE_ID + " IN " +
                "(" + TextUtils.join(",", allIds) + ")" + " AND " +
                MediaStore.Images.Thumbnails.KIND + " = 1";
        Cursor c = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, where, null, MediaStore.Images.Thumbnails.IMAGE_ID +" ASC");
        if(c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                MediaThumb thumb = new MediaThumb();
                thumb.id = c.getLong(c.getColumnIndex(MediaStore.Images.Thumbnails._ID));
                thumb.uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI + "/" + thumb.id;

                thumb.width = c.getInt(c.getColumnIndex(MediaStore.Images.Thumbnails.WIDTH));
                thumb.height = c.getInt(c.getColumnIndex(MediaStore.Images.Thumbnails.HEIGHT));
                thumb.kind = c.getInt(c.getColumnIndex(MediaStore.Images.Thumbnails.KIND));
                thumb.mediaId = c.getLong(c.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));

                thumb.path = c.getString(c.getColumnIndex(MediaStore.Images.Thumbnails.DATA));

                // A thumbnail whose image id is not positive, or is not found in mediaById, is
                // read but dropped. If several rows share an image id, the last one read replaces
                // the earlier ones.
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
