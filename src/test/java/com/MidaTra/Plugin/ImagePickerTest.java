/*
 * Robolectric tests of the ImagePicker plugin, driven the way a game drives it. Each test fills an
 * ImagePickerData request, calls a static ImagePicker entry point and answers any activity it
 * starts. It then checks the files written and the messages recorded in UnityPlayer.messages as
 * "object|method|payload" strings. setUp gives each test a fresh host activity and an empty
 * message list. answerPicker plays one full picker round trip: the game starts the picker, the
 * picker asks for a result, and the test replies.
 */
package com.MidaTra.Plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    /**
     * Host activity, rebuilt before each test and handed to a new UnityPlayer.
     */
    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The message list is static, so it is cleared here or entries from one test would show up
        // in the next.
        new UnityPlayer(game);
        UnityPlayer.messages.clear();
    }

    /**
     * Writes a blank width x height PNG into the cache dir as picker input; PNG is lossless and
     * ignores the quality argument 0.
     */
    private File image(String name, int width, int height) throws Exception {
        File file = new File(game.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, out);
        }
        return file;
    }

    /**
     * Requests send their results to game object "Picker": OnPicked for a saved file, OnCancel for
     * a cancel. fileName names the saved output, which the tests expect under the files dir with
     * an extension added.
     */
    private static ImagePickerData request(String fileName) {
        ImagePickerData data = new ImagePickerData();
        data.gameobj = "Picker";
        data.callback = "OnPicked";
        data.callbackCancel = "OnCancel";
        data.fileName = fileName;
        return data;
    }

    /** Starts the picker activity the game asked for and answers its request */
    private Intent answerPicker(int resultCode, Intent result) {
        // Builds the picker from the intent the game just started. The picker must itself start an
        // activity for result, which the test answers with the given code and data.
        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(asked.intent, resultCode, result);
        // Every answered request must finish the picker, whatever the result code.
        assertTrue(picker.isFinishing());
        return asked.intent;
    }

    /**
     * Expected message for a saved file: the object, the method, then the full path.
     */
    private static String savedMessage(String path) {
        return "Picker|OnPicked|" + path;
    }

    @Test
    public void selectImageScalesSavesAndReportsCancel() throws Exception {
        // A 2:1 source, so the scaling below is easy to check.
        Uri shot = Uri.fromFile(image("shot.png", 200, 100));
        ImagePickerData data = request("avatar");
        data.maxW = 50;
        data.maxH = 50;
        data.bestFit = true;
        data.fileSubDir = "picks";
        // The first request uses the default compression and saves to files/picks.
        ImagePicker.selectImage(data);
        Intent chooser = answerPicker(Activity.RESULT_OK, new Intent().setData(shot));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        String jpeg = game.getFilesDir() + "/picks/avatar.jpg";
        // With best fit into 50x50 and the aspect kept, 200x100 scales by 0.25 to 50x25.
        assertArrayEquals(new int[] {50, 25}, ImagePicker.getImageDimensions(jpeg));
        // JPEG data starts with FF D8, so byte 1 being D8 shows the default output is JPEG.
        assertEquals((byte) 0xD8, Files.readAllBytes(Paths.get(jpeg))[1]);

        // A compression of -1 is expected to save a PNG under the .png name; the PNG signature has
        // 'P' at byte 1.
        data.compression = -1;
        ImagePicker.selectImage(data);
        answerPicker(Activity.RESULT_OK, new Intent().setData(shot));
        String png = game.getFilesDir() + "/picks/avatar.png";
        assertEquals('P', Files.readAllBytes(Paths.get(png))[1]);

        data.bestFit = false;
        ImagePicker.selectImage(data);
        // A cancel is expected to send OnCancel with 4001 in place of a path, and to save nothing.
        answerPicker(Activity.RESULT_CANCELED, null);
        // One message per request, in call order: the two saves, then the cancel.
        assertEquals(List.of(savedMessage(jpeg), savedMessage(png), "Picker|OnCancel|4001"), UnityPlayer.messages);
    }

    @Test
    public void selectFileInPathModeReturnsThePath() throws Exception {
        File notes = new File(game.getCacheDir(), "notes.txt");
        Files.writeString(notes.toPath(), "level 3");
        // No fileName, with mode 3 and useDefault: the test expects an ACTION_OPEN_DOCUMENT
        // request for the given type and a reply with the picked file's own path, not a copy.
        ImagePickerData data = request(null);
        data.mode = 3;
        data.type = "text/plain";
        data.useDefault = true;
        ImagePicker.selectFile(data);
        Intent asked = answerPicker(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.getAction());
        assertEquals("text/plain", asked.getType());
        assertEquals(List.of(savedMessage(notes.getPath())), UnityPlayer.messages);
    }

    @Test
    public void sharedImageAndTextAreKeptAndDelivered() throws Exception {
        File shot = image("shared.png", 40, 30);
        // Each build plays one incoming share: first an image stream, then a text with a subject.
        Robolectric.buildActivity(ImagePicker.class, new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shot))).setup();
        Robolectric.buildActivity(ImagePicker.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "join me").putExtra(Intent.EXTRA_SUBJECT, "invite")).setup();
        // Only the image share counts as a received file; the text share goes to the separate text
        // list.
        assertEquals(1, ImagePicker.getReceivedCount());
        assertEquals(shot.getPath(), ImagePicker.getReceivedPath(0));

        ImagePickerData data = request("received");
        // Copies received entry 0 to "received". The expected payload puts the entry index before
        // the path, as "0|path".
        ImagePicker.receiveFile(data, 0);
        // With removeReceived set, receiveAllFiles copies each entry and then empties the list, so
        // the count drops to 0 and the same message appears twice.
        data.removeReceived = true;
        ImagePicker.receiveAllFiles(data);
        String saved = savedMessage("0|" + game.getFilesDir() + "/received.jpg");
        assertEquals(List.of(saved, saved), UnityPlayer.messages);
        assertEquals(0, ImagePicker.getReceivedCount());

        assertEquals(1, ImagePicker.getReceivedTextCount());
        // A received text reads back as {text, subject}.
        assertArrayEquals(new String[] {"join me", "invite"}, ImagePicker.getReceivedText(0));
        // Arguments are a start index and a count; removing 1 from index 0 empties the text list.
        ImagePicker.removeReceivedTextEntry(0, 1);
        assertEquals(0, ImagePicker.getReceivedTextCount());
    }

    @Test
    public void receiveAllFilesAfterTheListWasClearedSendsNothing() throws Exception {
        Robolectric.buildActivity(ImagePicker.class, new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image("once.png", 20, 10)))).setup();
        ImagePickerData data = request("once");
        data.removeReceived = true;
        ImagePicker.receiveAllFiles(data);
        assertEquals(0, ImagePicker.getReceivedCount());
        // A second call on the emptied list must send nothing, not even a failure message.
        ImagePicker.receiveAllFiles(request("again"));
        assertEquals(List.of(savedMessage("0|" + game.getFilesDir() + "/once.jpg")), UnityPlayer.messages);
    }

    @Test
    public void sharedTextsWithoutSubjectsAreKept() {
        // Received texts are kept statically and may be left by other tests, so indexes here are
        // counted from this starting count.
        int before = ImagePicker.getReceivedTextCount();
        ArrayList<CharSequence> texts = new ArrayList<>(List.of("first", "second"));
        Robolectric.buildActivity(ImagePicker.class, new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, texts)).setup();
        // The same two texts are shared twice: first with no subjects, then with subjects
        // {"invite", null}.
        ArrayList<CharSequence> subjects = new ArrayList<>(Arrays.asList("invite", null));
        Robolectric.buildActivity(ImagePicker.class, new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, texts)
                .putCharSequenceArrayListExtra(Intent.EXTRA_SUBJECT, subjects)).setup();
        // Each text becomes its own entry, so 2 + 2 = 4. A subject that is missing, or present but
        // null, is kept as null.
        assertEquals(before + 4, ImagePicker.getReceivedTextCount());
        assertArrayEquals(new String[] {"second", null}, ImagePicker.getReceivedText(before + 1));
        assertArrayEquals(new String[] {"first", "invite"}, ImagePicker.getReceivedText(before + 2));
        assertArrayEquals(new String[] {"second", null}, ImagePicker.getReceivedText(before + 3));
        // Removes the four entries so the text count is back to where this test found it.
        ImagePicker.removeReceivedTextEntry(before, 4);
    }

    @Test
    public void documentUriWithoutOrientationColumnIsTurnedByItsExif() throws Exception {
        // A 40x20 JPEG whose EXIF orientation is set to ROTATE_90.
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/photo.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The picker's own provider answers queries with no orientation column, as document providers do
        Uri shared = FileProvider.getUriForFile(game, game.getPackageName() + ".ImagePicker.fileprovider", photo);
        // openFile is given a content uri string rather than a plain path.
        ImagePicker.openFile(request("turned"), shared.toString());
        String turned = game.getFilesDir() + "/turned.jpg";
        assertEquals(List.of(savedMessage(turned)), UnityPlayer.messages);
        // A 90-degree turn swaps the sides, so 40x20 is saved as 20x40.
        assertArrayEquals(new int[] {20, 40}, ImagePicker.getImageDimensions(turned));
    }

    @Test
    public void shareFileOffersAContentUriAndShareAppsAreListed() throws Exception {
        // getFileDir("out") is expected to give a folder under the files dir, matching the
        // files/out segment of the content uri below.
        File score = new File(ImagePicker.getFileDir("out"), "score.png");
        Files.write(score.toPath(), new byte[] {1, 2, 3});
        ImagePicker.shareFile(score.getPath(), "My score");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The file's bytes are not a real PNG, so the image/png type must come from the .png
        // extension.
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is offered as a content uri from the app's .fileprovider authority rather than
        // a file path. Reading it back through the resolver gives the written bytes.
        assertEquals("content://" + game.getPackageName() + ".fileprovider/files/out/score.png", uri.toString());
        try (InputStream in = game.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }

        // Text is shared through a chooser as well, with the text in EXTRA_TEXT.
        ImagePicker.shareText("join me", "invite", "Tell friends");
        send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("join me", send.getStringExtra(Intent.EXTRA_TEXT));

        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(chat, filter);
        assertTrue(Arrays.asList(ImagePicker.getShareApps()).contains("com.example.chat"));
    }

    @Test
    public void fileToolsMeasureOpenPreviewAndMakeFolders() throws Exception {
        String missing = game.getCacheDir() + "/missing.png";
        // A missing file measures as {0, 0} rather than throwing.
        assertArrayEquals(new int[] {0, 0}, ImagePicker.getImageDimensions(missing));
        ImagePickerData data = request("opened");
        // A plain file path opens too, and the result is saved as JPEG under "opened".
        ImagePicker.openFile(data, image("open.png", 30, 20).getPath());
        String opened = game.getFilesDir() + "/opened.jpg";

        File clip = new File(game.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[] {0});
        DataSource source = DataSource.toDataSource(clip.getPath());
        // The shadow retriever reports a duration of 2500 ms and serves a 16x9 frame at 1,000,000
        // microseconds. That is the 1000 ms the preview call below asks for.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        ShadowMediaMetadataRetriever.addFrame(source, 1_000_000, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        assertEquals(2500, ImagePicker.getVideoDuration(data, clip.getPath()));
        // A file with no registered metadata gives -3.
        assertEquals(-3, ImagePicker.getVideoDuration(data, missing));
        data.fileName = "preview";
        ImagePicker.getVideoPreview(data, clip.getPath(), 1000);
        String preview = game.getFilesDir() + "/preview.jpg";
        assertArrayEquals(new int[] {16, 9}, ImagePicker.getImageDimensions(preview));
        assertEquals(List.of(savedMessage(opened), savedMessage(preview)), UnityPlayer.messages);

        String row = ImagePicker.addImageToGallery(opened, "Opened", "from the game");
        assertTrue(row.startsWith("/external/images/media/"));
        try (InputStream in = game.getContentResolver().openInputStream(Uri.parse("content://media" + row))) {
            assertArrayEquals(Files.readAllBytes(Paths.get(opened)), in.readAllBytes());
        }

        // getFileDir with no argument is the files dir itself. The other helpers must create their
        // folders.
        assertEquals(game.getFilesDir().getPath(), ImagePicker.getFileDir());
        assertTrue(new File(ImagePicker.getFileDir("saves")).isDirectory());
        assertTrue(new File(ImagePicker.getAppDir("cache")).isDirectory());
        assertTrue(new File(ImagePicker.getAppDir()).isDirectory());
    }
}
