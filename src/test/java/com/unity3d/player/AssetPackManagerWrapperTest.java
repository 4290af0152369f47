/*
 * Tests AssetPackManagerWrapper, obtained as type d, against packs registered with
 * AssetPackManager.offerPack. Each test offers a pack of two 4-byte files and calls the wrapper
 * with a callback. It then runs the main looper's queued tasks and compares the recorded callback
 * lines, in order, with an expected list. The tests assert only after the looper has run, so the
 * order of calls and looper runs below matters.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetPackManagerWrapperTest {
    // Status: 0 unknown, 1 pending, 2 downloading, 4 completed, 6 canceled, 8 not installed; error -2: no such pack.
    private final List<String> updates = new ArrayList<>();
    /**
     * Turns each download update into the line "name status done/total error", so one assertEquals
     * can check the whole ordered sequence.
     */
    private final IAssetPackManagerDownloadStatusCallback record = (name, status, total, done, percent, error) ->
            updates.add(name + " " + status + " " + done + "/" + total + " " + error);

    /** Offers the store a pack of two 4-byte files. */
    private static d offer(String pack) throws Exception {
        // Two files of four bytes each make the pack total 8 bytes in every expected line.
        File folder = Files.createTempDirectory(pack).toFile();
        Files.write(new File(folder, "one.bundle").toPath(), "abcd".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "two.bundle").toPath(), "efgh".getBytes(StandardCharsets.UTF_8));
        AssetPackManager.offerPack(pack, folder);
        return AssetPackManagerWrapper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs every task now queued on the Robolectric main looper. The expected lists are
        // checked only after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadReportsProgressThenPathAndRemove() throws Exception {
        d wrapper = offer("songs");
        assertEquals("", wrapper.a("songs"));
        wrapper.a(new String[] {"songs", "nosuch"}, record);
        idle();
        // The expected order is songs pending at 0/8, then the unknown name with status 0 and
        // error -2, then two downloading steps of 4 bytes each, then completed at 8/8.
        assertEquals(Arrays.asList("songs 1 0/8 0", "nosuch 0 0/0 -2", "songs 2 4/8 0", "songs 2 8/8 0",
                "songs 4 8/8 0"), updates);
        File assets = new File(wrapper.a("songs"));
        assertEquals("abcd", new String(Files.readAllBytes(new File(assets, "one.bundle").toPath()),
                StandardCharsets.UTF_8));
        // The assertions that follow require the path query to be empty again and the file under
        // the previously returned folder to be gone.
        wrapper.b("songs");
        assertEquals("", wrapper.a("songs"));
        assertFalse(new File(assets, "one.bundle").exists());
    }

    @Test
    public void statusQueryReportsKnownPacksAndNamesUnknownOne() throws Exception {
        d wrapper = offer("maps");
        List<String> results = new ArrayList<>();
        IAssetPackManagerStatusQueryCallback query = (total, names, statuses, errors) ->
                results.add(total + " " + Arrays.toString(names) + Arrays.toString(statuses) + Arrays.toString(errors));
        wrapper.a(new String[] {"maps"}, query);
        wrapper.a(new String[] {"maps", "nosuch"}, query);
        idle();
        // A query for the known pack alone gives total 8 and status 8. Adding an unknown name
        // gives total 0, and the result lists only the unknown name, with error -2.
        assertEquals(Arrays.asList("8 [maps][8][0]", "0 [nosuch][0][-2]"), results);
    }

    @Test
    public void cancelStopsDownload() throws Exception {
        d wrapper = offer("voices");
        wrapper.a(new String[] {"voices"}, record);
        // Runs exactly one queued task, so only the pending update is recorded before the cancel
        // call. The expected list therefore jumps from 0/8 pending straight to status 6.
        shadowOf(Looper.getMainLooper()).runOneTask();
        wrapper.a(new String[] {"voices"});
        idle();
        assertEquals(Arrays.asList("voices 1 0/8 0", "voices 6 0/8 0"), updates);
        assertEquals("", wrapper.a("voices"));
    }

    @Test
    public void registeredListenerHearsUntilUnregistered() throws Exception {
        d wrapper = offer("dances");
        List<String> heard = new ArrayList<>();
        IAssetPackManagerDownloadStatusCallback listener = (name, status, total, done, pct, error) ->
                heard.add(name + " " + status);
        // The handle returned here is what the later call passes in to unregister the listener.
        Object handle = wrapper.a(listener);
        wrapper.a(new String[] {"dances"}, record);
        idle();
        wrapper.a(handle);
        wrapper.b("dances");
        wrapper.a(new String[] {"dances"}, record);
        idle();
        // The listener hears only the first download's four updates (pending, two downloading
        // steps, completed). The record callback hears both downloads, which makes eight lines in
        // all.
        assertEquals(Arrays.asList("dances 1", "dances 2", "dances 2", "dances 4"), heard);
        assertEquals(8, updates.size());
    }
}
