/*
 * Checks the log viewer dialog under Robolectric: the lines it lists, its keyword filter,
 * clearing, hiding the list, closing, and writing the shown lines to a file. Tests either open it
 * through DeviceUtils.showLolly or build it directly over lines added to
 * DeviceUtils.getInstance().logs, then read its mShowLogs and adapter. The dialog updates from its
 * own timer, so each check first waits real time and then runs the main looper before asserting.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.soldabex.dkgame.DeviceUtils;
import com.soldabex.dkgame.GameTest;
import com.sq.data.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

public class LogcatDialogTest extends GameTest {
    private LogcatDialog dialog;

    /** Shows the dialog over these lines and waits for its timer's first refresh. */
    private void showWith(String... lines) throws InterruptedException {
        // Appended to the shared list; the count assertions assume it held nothing else before.
        Collections.addAll(DeviceUtils.getInstance().logs, lines);
        dialog = new LogcatDialog(activity);
        dialog.show();
        // A real sleep, not looper time, because the dialog's timer runs on its own thread.
        Thread.sleep(1200);
        refresh();
    }

    private void refresh() {
        // Runs everything queued on the main looper, so the dialog's posted work is done before an
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> filter(String keys) {
        EditText input = dialog.findViewById(R.attr.fontProviderFetchTimeout);
        input.setText(keys);
        // The typed keys take effect through the editor action; the looper is then run so
        // mShowLogs holds the result.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        refresh();
        // Copied so a later refresh cannot change the list the caller compares.
        return List.copyOf(dialog.mShowLogs);
    }

    @Test
    public void showLollyListsThisAppsLog() throws Exception {
        // Written with android.util.Log, not added to the logs list, so it can only appear through
        // the dialog's own log reading.
        Log.i("Wan37SDK", "logcat marker");
        DeviceUtils.showLolly("{}");
        js();
        LogcatDialog shown = (LogcatDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Polls up to 50 times, 100 ms apart (about 5 s), since the line arrives on a background
        // schedule.
        for (int i = 0; i < 50 && !shown.mShowLogs.contains("I/Wan37SDK: logcat marker"); i++) {
            Thread.sleep(100);
            refresh();
        }
        assertTrue(shown.mShowLogs.contains("I/Wan37SDK: logcat marker"));
        assertEquals(shown.mShowLogs.size(), shown.adapter.getCount());
        // A second showLolly must reuse the open dialog rather than open another.
        DeviceUtils.showLolly("{}");
        js();
        assertSame(shown, ShadowDialog.getLatestDialog());
        shown.cancel();
    }

    @Test
    public void filterClearHideAndClose() throws Exception {
        showWith("I/Wan37SDK: login", "I/JSReflect: callBridge", "I/jswrapper: JS: hello", "I/jswrapper: plain",
                "I/Other: c");
        assertEquals(5, dialog.mShowLogs.size());
        // Comma-separated keys keep a line that matches any of them: two of the five match.
        assertEquals(List.of("I/Wan37SDK: login", "I/JSReflect: callBridge"), filter("Wan37SDK,JSReflect"));
        // Key 8888 keeps only the jswrapper lines and cuts the prefix: "I/jswrapper: JS: hello"
        // becomes " hello", "I/jswrapper: plain" becomes "plain".
        assertEquals(List.of(" hello", "plain"), filter("8888"));
        assertEquals(5, filter("9999").size());
        // After 9999, a tag alone that matched before keeps nothing; an empty key shows all five
        // again.
        assertEquals(List.of(), filter("Wan37SDK"));
        assertEquals(5, filter("").size());

        filter("9999");
        dialog.findViewById(R.attr.font).performClick();
        refresh();
        // Clearing empties the shared logs list itself, not only the adapter.
        assertTrue(DeviceUtils.getInstance().logs.isEmpty());
        assertEquals(0, dialog.adapter.getCount());

        View list = dialog.findViewById(R.attr.fontProviderPackage);
        // This button toggles the list between GONE and VISIBLE.
        dialog.findViewById(R.attr.fontProviderCerts).performClick();
        assertEquals(View.GONE, list.getVisibility());
        dialog.findViewById(R.attr.fontProviderCerts).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        dialog.findViewById(R.attr.fontProviderAuthority).performClick();
        refresh();
        assertFalse(dialog.isShowing());
        // Closing cancels the timer: scheduling on a cancelled java.util.Timer throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> dialog.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    @Test
    public void reportWritesTheShownLines() throws Exception {
        // Marks external storage mounted, since the report is written under its directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        showWith("I/Wan37SDK: login", "I/Other: c");
        // The key list keeps only the Wan37SDK line, so the report holds just "I/Wan37SDK:
        // login\n".
        filter("Wan37SDK,x");
        dialog.findViewById(R.attr.fontProviderQuery).performClick();
        File[] files = new File(Environment.getExternalStorageDirectory(), "dafuhao").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("dafuhao_"));
        assertEquals("I/Wan37SDK: login\n", Files.readString(files[0].toPath()));
        assertEquals("写入成功", ShadowToast.getTextOfLatestToast());
        dialog.cancel();
    }
}
