/*
 * Drives the image-order screen end to end: a gallery provider serves one JPEG, the camera writes
 * through the app's FileProvider URI, and placing the order uploads the images and stores their
 * links as the order note. openImageOrder prepares the picture, the provider and the signed-in
 * user before opening the screen from the main activity, and pickFromGallery plays the picker's
 * round trip. Gallery's static fields are the state shared between the tests and the provider
 * instance Robolectric creates.
 */
package com.sb.sb_lite;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.sb.sb_lite.activities.MainActivity;
import com.sb.sb_lite.activities.OrderSuccessPage;
import com.sb.sb_lite.activities.SliderImagesView;
import com.sb.sb_lite.fragments.AddImagePost;
import com.sb.sb_lite.models.Model;
import com.sb.sb_lite.models.OrderResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics makes Bitmap.compress emit real JPEG bytes, which the first test reads back from
 * the uploaded files.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageOrderTest extends Harness {

    /** The device's gallery: one picture, its file path in the DATA column unless withoutPath. */
    public static class Gallery extends ContentProvider {
        /**
         * Created anew by each openImageOrder; query and openFile serve this one file whatever URI
         * they get.
         */
        static File picture;
        static boolean withoutPath;

        public boolean onCreate() { return true; }
        /**
         * The row holds one value, so the caller must ask for exactly one column; MatrixCursor
         * rejects a row whose length differs from its column count.
         */
        public Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
            // An empty cursor with no path column; the third test still expects the pick to add an
            // image, which openFile can serve.
            if (withoutPath) return new MatrixCursor(new String[]{"_id"});
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }
        public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri u) { return "image/jpeg"; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Order matters: the FileProvider cache is reset and the gallery registered before the screen
     * exists, and the main activity's posted work is idled before its image-order button is
     * clicked; the screen that click starts is returned.
     */
    private AddImagePost openImageOrder(String phone) throws Exception {
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Gallery.picture = File.createTempFile("gallery", ".jpg");
        writePicture(new FileOutputStream(Gallery.picture));
        // Registered under the media authority so the content URIs that pickFromGallery sends back
        // resolve to Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        signInAndLoadUser(phone);
        completeProfile("Sara", "3 Palm St");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.imageOrder).performClick();
        return next(main);
    }

    /**
     * Takes ownership of the stream and closes it, so the file is complete before the screen reads
     * it.
     */
    private static void writePicture(OutputStream out) throws Exception {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Plays the picker's part: checks the screen asked for ACTION_PICK, answers OK with a media
     * content URI, then idles so the result's posted work finishes.
     */
    private static void pickFromGallery(AddImagePost screen) {
        screen.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * One image shows as a horizontal strip and two as a two-column grid; placing the order
     * uploads both and leads to the success page.
     */
    @Test
    public void chosenImagesAreUploadedAndTheirLinksBecomeTheOrderNote() throws Exception {
        AddImagePost screen = openImageOrder("+201050000001");
        RecyclerView list = screen.findViewById(R.id.list);

        pickFromGallery(screen);
        assertEquals(1, list.getAdapter().getItemCount());
        // GridLayoutManager extends LinearLayoutManager, so the grid case is ruled out before the
        // cast below reads the orientation.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) list.getLayoutManager()).getOrientation());

        // The camera writes its shot through the FileProvider URI it was given.
        screen.findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.sb.sb_lite.fileprovider", output.getAuthority());
        writePicture(screen.getContentResolver().openOutputStream(output));
        // The result carries no data; the screen must find the shot through the URI it put in
        // EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // Tapping a thumbnail shows it full screen.
        list.getChildAt(1).findViewById(R.id.image).performClick();
        SliderImagesView slider = next(screen);
        // The full-screen view shows the very bitmap held in App.image, not another instance.
        assertSame(App.image, ((BitmapDrawable) ((ImageView) slider.findViewById(R.id.image)).getDrawable()).getBitmap());

        // The cross removes one; a second gallery pick brings it back to two.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        pickFromGallery(screen);

        screen.findViewById(R.id.placeOrder).performClick();
        assertTrue(next(screen) instanceof OrderSuccessPage);
        List<OrderResponse> orders = storedOrders();
        // The note is the upload links joined by -!-, so two images give two parts.
        String[] urls = orders.get(0).getCustomerNote().split("-!-");
        assertEquals(2, urls.length);
        for (String url : urls) {
            // Each link must point at the local storage server under /o/ with a .jpg name and
            // alt=media, and is fetched to prove the upload is served.
            assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/o/.+\\.jpg\\?alt=media"));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                // 0xFF then 0xD8 is the JPEG start-of-image marker, so the served bytes are the
                // compressed picture.
                assertEquals(0xFF, in.read());
                assertEquals(0xD8, in.read());
            }
        }
    }

    /**
     * An order with no image is stopped on the screen: a toast asks for one and no next screen
     * starts.
     */
    @Test
    public void orderWithoutImageIsRefused() throws Exception {
        AddImagePost screen = openImageOrder("+201050000002");
        screen.findViewById(R.id.placeOrder).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Choose image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * The camera's output URI must survive recreation through the saved state, and neither a
     * failed upload nor a refused order drops the two listed images.
     */
    @Test
    public void photoAfterRecreationAndPickWithoutPathAreKeptAndFailuresLeaveThemToRetry() throws Exception {
        AddImagePost screen = openImageOrder("+201050000003");
        screen.findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        writePicture(screen.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The screen is recreated while the camera is open.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
        screen = Robolectric.buildActivity(AddImagePost.class).setup(state).get();
        // The old instance is gone, so the camera's OK result goes straight to the new one, which
        // must know the output URI from the restored state.
        screen.onActivityResult(33, Activity.RESULT_OK, null);
        // The pick now gets a cursor without a path yet must still add its image: one shot plus
        // one pick gives two.
        Gallery.withoutPath = true;
        pickFromGallery(screen);
        RecyclerView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());

        // Storage can't write (its folder is a file), then the store refuses the order.
        System.setProperty("sb.storage.dir", Gallery.picture.getPath());
        screen.findViewById(R.id.placeOrder).performClick();
        // Cleared right after the click, so the retry below runs with writable storage.
        System.clearProperty("sb.storage.dir");
        shadowOf(getMainLooper()).idle();
        assertEquals("Upload failed  .. try again", ShadowToast.getTextOfLatestToast());
        // The failed upload leaves the button clickable, which the retry depends on.
        assertTrue(screen.findViewById(R.id.placeOrder).isClickable());
        // A token the store will not accept makes the order itself fail on this retry.
        Model.getInstance().setWooCommerceUserToken("stale");
        screen.findViewById(R.id.placeOrder).performClick();
        // The refusal arrives later, so the test waits until its toast appears.
        idleUntil(() -> "Order failed  .. try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
