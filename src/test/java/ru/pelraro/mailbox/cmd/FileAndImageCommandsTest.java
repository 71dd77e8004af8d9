/*
 * Runs the file and image commands through the shared arbiter and checks their CommandStatus
 * results. image() writes a blank PNG of the given size into the cache folder. resizeAvatar runs
 * the avatar resize on such a file with a 200 pixel limit, and the tests then decode the written
 * files to check their sizes. Each status is cast from the future's Object result.
 */
package ru.pelraro.mailbox.cmd;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.AttachStorage;
import ru.pelraro.mailbox.arbiter.ArbiterFactory;
import ru.pelraro.mailbox.cmd.resize.FileInputStreamWrapper;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.ChangeAvatarError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileAndImageCommandsTest {

    private Application app;
    private ArbiterFactory arbiter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        arbiter = ArbiterFactory.getInstance(app);
    }

    private File image(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // A blank ARGB bitmap is enough, since the tests check only dimensions.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private CommandStatus<?> resizeAvatar(File file) throws Exception {
        // 200 is the size limit the avatar tests measure against: a width of 800 is cut down to
        // 200, while 150 is left as is.
        return (CommandStatus<?>) new ResizeAvatarCommand(app, new ResizeAvatarCommand.Params(
                new FileInputStreamWrapper(file.getPath()), 200)).execute(arbiter).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void filesDeletedAndAFailedDeleteIsAnError() throws Exception {
        File file = image("a.png", 1, 1);
        File gone = new File(app.getCacheDir(), "never-made");
        // A file that was never created does not stop the command from reporting OK.
        Object status = new DeleteFilesCommand(Arrays.asList(file, gone)).execute(arbiter).get(5, TimeUnit.SECONDS);
        assertTrue(status instanceof CommandStatus.OK);
        assertFalse(file.exists());

        File folder = new File(app.getCacheDir(), "full");
        assertTrue(new File(folder, "inside").mkdirs());
        // The folder still holds a subfolder, and the test expects ERROR for it.
        assertTrue(new DeleteFilesCommand(Arrays.asList(folder)).execute(arbiter).get(5, TimeUnit.SECONDS) instanceof CommandStatus.ERROR);
    }

    @Test
    public void tempFilesPreparedInAttachDirectoryWithoutLeftovers() throws Exception {
        File attaches = AttachStorage.getInstance(app).getAttachDirectory();
        // mkdirs answers true only when it created the folder, so the attach folder must not exist
        // yet.
        assertTrue(attaches.mkdirs());
        assertTrue(new File(attaches, "old.jpg").createNewFile());
        // Returns a map from each name to a File in the attach folder; old.jpg already exists
        // there and must have been removed, while new.jpg never existed.
        CommandStatus<?> status = (CommandStatus<?>) new PrepareTempFilesCommand(app, Arrays.asList("old.jpg", "new.jpg"))
                .execute(arbiter).get(5, TimeUnit.SECONDS);
        Map<?, ?> files = (Map<?, ?>) status.getData();
        assertEquals(new File(attaches, "old.jpg"), files.get("old.jpg"));
        assertFalse(((File) files.get("old.jpg")).exists());
        assertEquals(2, files.size());
    }

    @Test
    public void imageResizedThroughMatrixIntoSquareFile() throws Exception {
        Matrix twice = new Matrix();
        twice.setScale(2, 2);
        // The 20 by 20 bitmap scaled twice by the matrix gives 40 by 40, matching the size of 40
        // passed in, and the saved square file is expected at that size.
        CommandStatus<?> status = (CommandStatus<?>) new ResizeImageCommand(app, new ResizeImageCommand.ResizeParams(
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), twice, 40)).execute(arbiter).get(10, TimeUnit.SECONDS);
        Bitmap saved = BitmapFactory.decodeFile(((ResizeImageCommand.ResizedImageResult) status.getData()).getPath());
        assertEquals(40, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }

    @Test
    public void avatarShrunkOnlyWhenLargerAndRefusedWhenTooSmallOrUnreadable() throws Exception {
        // 800 by 400 is larger than 200, so it is scaled by 200/800, giving 200 by 100 with the
        // ratio kept.
        ResizeAvatarCommand.ResizedImage large = (ResizeAvatarCommand.ResizedImage) resizeAvatar(image("large.png", 800, 400)).getData();
        Bitmap shrunk = BitmapFactory.decodeFile(large.getPath());
        assertEquals(200, shrunk.getWidth());
        assertEquals(100, shrunk.getHeight());

        // 150 by 150 already fits, so no file is written: the path is null and the drawable keeps
        // its width of 150.
        ResizeAvatarCommand.ResizedImage fitting = (ResizeAvatarCommand.ResizedImage) resizeAvatar(image("fit.png", 150, 150)).getData();
        assertNull(fitting.getPath());
        assertEquals(150, fitting.getDrawable().getIntrinsicWidth());

        // 50 by 50 is refused as too small; a file that does not exist cannot be decoded and ends
        // as UNKNOWN_FORMAT.
        assertEquals(ChangeAvatarError.PHOTO_TOO_SMALL, resizeAvatar(image("small.png", 50, 50)).getData());
        assertEquals(ChangeAvatarError.UNKNOWN_FORMAT, resizeAvatar(new File(app.getCacheDir(), "missing.png")).getData());
    }
}
