/*
 * Tests saving, creating, loading, copying and deleting the 376.1 concentrator config files kept
 * in the directory given by SplFileCache. It also covers the refusals for saving before a read,
 * saving empty text and loading an empty file. Each test starts from an emptied directory. The
 * parameter screen and the file chooser are driven separately, and chooser results are handed back
 * to the parameter screen by hand through receiveResult.
 */
package com.cyreria.operation.ui.debug;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.debug.model.FuncHPLC;
import com.cyreria.operation.ui.debug.protocol3761.CourtsConfigFileChooseActivity;
import com.cyreria.operation.ui.debug.protocol3761.CourtsParameterActivity;
import com.cyreria.operation.ui.debug.protocol3761.SaveConfigTextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.cyreria.operation.ui.debug.CourtsParameterActivityTest.F3;
import static com.cyreria.operation.ui.debug.CourtsParameterActivityTest.readAll;
import static com.cyreria.operation.ui.debug.CourtsParameterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 376.1 config files: save what was read, create one from text, load it, copy and delete; what the screens refuse. */
@RunWith(RobolectricTestRunner.class)
public class CourtsConfigFileTest {
    /**
     * The config directory under test, set before each test; files are looked up in it by name.
     */
    File dir;

    @Before
    public void emptyConfigDir() {
        dir = new File(SplFileCache.getConfigFilesDir());
        // listFiles returns null when the directory does not exist yet, which the loop condition
        // treats as empty.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // A file that cannot be deleted fails the test, because later file counts assume an
            // empty directory.
            assertTrue(files[i].delete());
        }
    }

    @Test
    public void savesReadParametersCreatesAFileFromTextAndLoadsIt() throws IOException {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        CourtsParameterActivity activity = Concentrator.fromHome(CourtsParameterActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_PARAMETER_ONE_KEY);
        Peer.click(activity.findViewById(R.id.tv_one_key_get_from_concentrator));
        // The one-key read is answered through readAll with F3, then the clock request through
        // answer3761.
        readAll(cc, F3);
        cc.answer3761(0x0C, 2, 0x0C, "00 00 02 00 30 15 10 21 65 24");
        // The clock time showing marks the end of the read, so the save below has values to write.
        Peer.until(() -> "10:15:30".equals(text(activity, R.id.include_clock, R.id.et_clock_time)), 2000);

        // save as "base"
        Peer.click(activity.findViewById(R.id.tv_one_key_save_as_basic));
        name("base");
        assertEquals(activity.getString(R.string.success_save), String.valueOf(ShadowToast.getTextOfLatestToast()));
        String base = read(new File(dir, "base.txt"));
        // The saved text must hold values from the read and the courts id.
        assertTrue(base, base.contains("cmnet") && base.contains("vpnuser") && base.contains(Concentrator.COURTS));

        // from file -> chooser -> save new config from text (APN changed) as "copy"
        Peer.click(activity.findViewById(R.id.tv_one_key_get_from_file));
        // The chooser is started for a result, and its intent is kept so the result can be fed
        // back against the same request.
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<CourtsConfigFileChooseActivity> chooser =
                Robolectric.buildActivity(CourtsConfigFileChooseActivity.class, choose).setup();
        Peer.click(chooser.get().findViewById(R.id.tv_file_choose_save_new_config_trigger));
        SaveConfigTextActivity save = Concentrator.open(SaveConfigTextActivity.class, Peer.started(chooser.get(), SaveConfigTextActivity.class));
        ((TextView) save.findViewById(R.id.et_save_text_edit)).setText(base.replace("cmnet", "ctnet"));
        Peer.click(save.findViewById(R.id.tv_save_text_confirm));
        name("copy");
        assertTrue(save.isFinishing());

        // back in the chooser the list is reloaded; picking "copy" fills the form
        chooser.pause().resume();
        RecyclerView files = chooser.get().findViewById(R.id.rv_file_choose_content);
        assertEquals(2, files.getAdapter().getItemCount());
        Peer.click(row(files, "copy.txt"));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser.get()).getResultCode());
        // The chooser's result is delivered to the parameter screen by hand, paired with the
        // intent that started it.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser.get()).getResultIntent());
        assertEquals("ctnet", text(activity, R.id.include_master_address, R.id.et_master_address_apn));
        // replace swaps every %s in the format for the courts id.
        assertEquals(activity.getString(R.string.fmt_s_read_s_config).replace("%s", Concentrator.COURTS),
                String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void popupCopiesAndDeletesAndTheEmptyDirectoryClosesTheChooser() throws IOException {
        // mkdirs returns false when the directory already exists, so isDirectory covers that case.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        Files.write(new File(dir, "one.txt").toPath(), "{\"mConcentratorId\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        CourtsConfigFileChooseActivity chooser = Robolectric.buildActivity(CourtsConfigFileChooseActivity.class,
                new Intent().putExtra("config_file_dir", dir.getPath())).setup().get();
        RecyclerView files = chooser.findViewById(R.id.rv_file_choose_content);

        row(files, "one.txt").performLongClick();
        // The tv_file_basic entry copies the file's whole text to the clipboard.
        Peer.click(popup().getContentView().findViewById(R.id.tv_file_basic));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("{\"mConcentratorId\":\"1\"}", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(files, "one.txt").performLongClick();
        // The tv_file_recover entry deletes the file; with the directory now empty, the chooser
        // closes as cancelled and reports that no config file exists.
        Peer.click(popup().getContentView().findViewById(R.id.tv_file_recover));
        assertFalse(new File(dir, "one.txt").exists());
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        assertEquals(chooser.getString(R.string.nonexistent_config_file), String.valueOf(ShadowToast.getTextOfLatestToast()));

        // an empty text is not saved
        SaveConfigTextActivity save = Robolectric.buildActivity(SaveConfigTextActivity.class).setup().get();
        // Confirming with no text shows a toast and leaves the screen open.
        Peer.click(save.findViewById(R.id.tv_save_text_confirm));
        assertEquals(save.getString(R.string.empty_text_content), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(save.isFinishing());
    }

    @Test
    public void savingBeforeAnyReadAndLoadingAnEmptyFileAreRefused() throws IOException {
        Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        CourtsParameterActivity activity = Concentrator.fromHome(CourtsParameterActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_PARAMETER_ONE_KEY);
        // Saving with nothing read yet is refused after the name is given, and no file is created.
        Peer.click(activity.findViewById(R.id.tv_one_key_save_as_basic));
        name("unread");
        assertEquals(activity.getString(R.string.retry_confirm_param), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(dir, "unread.txt").exists());

        assertTrue(dir.mkdirs() || dir.isDirectory());
        // A zero-byte file still appears in the list, but loading it must be refused.
        Files.write(new File(dir, "empty.txt").toPath(), new byte[0]);
        Peer.click(activity.findViewById(R.id.tv_one_key_get_from_file));
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        CourtsConfigFileChooseActivity chooser = Robolectric.buildActivity(CourtsConfigFileChooseActivity.class, choose).setup().get();
        Peer.click(row(chooser.findViewById(R.id.rv_file_choose_content), "empty.txt"));
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The refusal appears as a dialog, and the APN field stays empty.
        assertEquals("所选文件为空文件!", Concentrator698ScreensTest.dialogText());
        assertEquals("", text(activity, R.id.include_master_address, R.id.et_master_address_apn));
    }

    /** Types the file name into the name dialog and confirms. */
    static void name(String name) {
        // Works on the latest dialog, so it must be called right after the tap that opens the name
        // dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        Peer.click(dialog.getActionButton(DialogAction.POSITIVE));
    }

    static android.view.View row(RecyclerView rv, String name) {
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its rows, so
        // holders exist for the laid-out positions.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            // Each row's item view is a TextView holding a file name.
            TextView v = (TextView) rv.findViewHolderForAdapterPosition(p).itemView;
            if (name.equals(v.getText().toString())) {
                return v;
            }
        }
        // When no row matches, the test fails with the name it looked for.
        throw new AssertionError("no row " + name);
    }

    static PopupWindow popup() {
        // The latest popup window is taken from the application's shadow, so it is the one opened
        // by the last long click.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String read(File file) throws IOException {
        // Reads the whole file as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
