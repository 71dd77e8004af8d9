/*
 * Robolectric tests of the media picker. Without the storage permission, the activity finishes as
 * soon as it is set up. With the permission, it lists the three images in the DCIM Camera folder,
 * newest first, and leaves out a text file beside them. A long press on one thumbnail followed by
 * a drag to the next, both on the selector view, ends the activity with both file URIs as its
 * result. After that, the picked thumbnail shows a background and an unpicked one does not.
 */
package ru.pelraro.mediabrowser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.my.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaBrowserActivityTest {

    /**
     * Writes a solid blue 64×48 bitmap as PNG data whatever the name's extension, so a.jpg holds
     * PNG bytes too. It then sets the file's modified time, which the tests use to fix the list
     * order.
     */
    private static File putImage(String name, long modified) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // mkdirs returns false when the folder already exists; that is ignored, so calling
        // putImage several times is fine.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Times are in milliseconds: 3000000 > 2000000 > 1000000 makes b.png, a.jpg and c.png
        // newest to oldest.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void withoutStoragePermissionTheBrowserCloses() {
        // No permission is granted here, so by the end of setup() (create, start, resume) the
        // activity has already called finish.
        MediaBrowserActivity activity = Robolectric.buildActivity(MediaBrowserActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsTheImagesInStorageAndDragSelectsTwo() throws Exception {
        // The grant must come before the activity is built, or the activity would finish as in the
        // test above.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File newest = putImage("b.png", 3000000L);
        File older = putImage("a.jpg", 2000000L);
        putImage("c.png", 1000000L);
        // This non-image file sits in the same folder; the item count of 3 below shows it is not
        // listed.
        new File(older.getParentFile(), "notes.txt").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaBrowserActivity.class)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        MediaBrowserActivity activity = Robolectric.buildActivity(MediaBrowserActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // All three items are laid out as children, so children 0 and 1 are the first two items in
        // adapter order.
        assertEquals(3, list.getChildCount());

        View selector = activity.findViewById(R.id.selector);
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        long down = SystemClock.uptimeMillis();
        // Touches go to the selector view rather than the RecyclerView, 5 px inside the first
        // child's top-left corner.
        selector.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, first.getLeft() + 5, first.getTop() + 5, 0));
        // Idling 100 ms past the long-press timeout lets the long press fire while the pointer is
        // still down, before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        long now = SystemClock.uptimeMillis();
        // The move keeps the gesture's original downTime and ends over the second child.
        selector.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, second.getLeft() + 5, second.getTop() + 5, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, second.getLeft() + 5, second.getTop() + 5, 0));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Uri> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both URIs are joined into one string, so a failure shows order and values together:
        // b.png first, then a.jpg.
        assertEquals(Uri.fromFile(newest) + ", " + Uri.fromFile(older), picked.get(0) + ", " + picked.get(1));
        assertEquals(2, picked.size());
        // Runs the queued UI work so the item backgrounds reflect the selection before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A picked item's background has a current drawable; the unpicked c.png at position 2 has
        // none.
        assertTrue("a picked thumbnail looks picked", list.getChildAt(0).getBackground().getCurrent() != null);
        assertEquals(null, list.getChildAt(2).getBackground().getCurrent());
    }
}
