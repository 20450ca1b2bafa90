package dune.remoteControl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The phone's media server, asked as the player's mobile-media plugin asks it. */
public class MediaServerTest extends AppTest {

    /** The host's media store: one table of images, queried with the app's own SQL. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database, so each provider starts empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI and runs the caller's projection, selection and order against the
            // single table.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI: inserting id 7 into .../images/media gives
            // .../images/media/7.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String get(String query) throws Exception {
        // The reply bytes are read as UTF-8 text for the string checks.
        return new String(bytes(query), "UTF-8");
    }

    private static byte[] bytes(String query) throws Exception {
        return read("/?" + query);
    }

    private static byte[] read(String pathAndQuery) throws Exception {
        // The stream is closed by try-with-resources even when reading fails.
        try (InputStream in = new URL("http://127.0.0.1:8088" + pathAndQuery).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void thePhotoListAndAPhotoAreServedFromTheMediaStore() throws Exception {
        File photo = File.createTempFile("holiday", ".jpg");
        byte[] content = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4};
        Files.write(photo.toPath(), content);
        ContentProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ContentValues row = new ContentValues();
        row.put("_id", 7);
        row.put("_data", photo.getAbsolutePath());
        row.put("date_added", 1700000000);
        row.put("bucket_id", 42);
        row.put("bucket_display_name", "Camera");
        store.insert(Uri.parse("content://media/external/images/media"), row);
        launchWithPlayer();

        // root_id=0 asks for albums, one per bucket: bucket 42, "Camera", holding the one photo.
        String albums = get("cmd=get_photos_list&root_id=0");
        assertTrue(albums, albums.contains("<id>42</id>") && albums.contains("<title>Camera</title>") && albums.contains("<items_count>1</items_count>"));
        // Asking with the bucket id 42 as root lists that album's photos by their _id.
        String photos = get("cmd=get_photos_list&root_id=42");
        assertTrue(photos, photos.contains("<id>7</id>") && photos.contains("<extension>jpg</extension>"));
        // index=7 is the photo's _id, and the reply is the file's bytes unchanged.
        assertArrayEquals(content, bytes("cmd=get_photo&index=7"));
        // The image path needs no command parameter.
        assertArrayEquals(content, read("/server/image_7?index=7"));
    }

    @Test
    public void aMissingPhotoOrVideoIsAnsweredNotFound() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        launchWithPlayer();
        for (String command : new String[] {"get_photo", "get_video"}) {
            // The store is empty, so index 8 matches no photo or video.
            String reply = get("cmd=" + command + "&index=8");
            assertTrue(reply, reply.contains("<param name=\"error_description\" value=\"item with this index was not found\" />"));
        }
    }

    @Test
    public void anUnknownCommandIsAnsweredWithItsReason() throws Exception {
        launchWithPlayer();
        String reply = get("cmd=get_everything");
        assertTrue(reply, reply.contains("<param name=\"command_result\" value=\"failed\" />")
                && reply.contains("<param name=\"error_description\" value=\"unknown command parameter\" />"));
    }
}
