/*
 * Shows a floating, draggable dialog that mirrors the shared log list held by DeviceUtils and
 * refreshes it once a second. show() starts a Timer whose ticks post empty messages to mHandler;
 * the handler rebuilds mShowLogs from the shared list through filedLog, using the keys last typed
 * in the input box, and then redraws the list. Buttons clear the shared list, toggle the list,
 * save the shown lines to external storage, or cancel the dialog, which stops the timer. onCreate
 * must run before the handler can refresh, because it builds the adapter.
 */
package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldabex.dkgame.DeviceUtils;
import com.sq.data.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LogcatDialog extends AlertDialog {
    private Context mContext;
    public Timer timer;
    /**
     * Backs the list adapter and is rebuilt in place on each refresh; the report button saves
     * exactly these lines.
     */
    public ArrayList<String> mShowLogs = new ArrayList<String>();
    public ArrayAdapter<String> adapter = null;

    private Button mBtnHide;

    private Button mBtnClose;

    private Button mBtnReport;

    private ListView mListView;

    private EditText mFiledInput;

    private Button mBtnClear;

    /**
     * Starts empty so that every log line shows until a filter is entered.
     */
    private String[] mFiledKey = new String[0];

    public LogcatDialog(Context context){
        super(context, R.drawable.ic_close_confirm_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(R.bool.abc_action_bar_embed_tabs, null);
        setContentView(view);
        initView(view);
        initListener();
    }
    /**
     * Each call starts a new Timer whose first tick comes after 1000 ms and then every 1000 ms;
     * the cancel listener stops it. The window is pinned to the top, full width and as tall as its
     * content.
     */
    public void show() {
        super.show();
        timer = new Timer();
        timer.schedule(new TimerTask() {
			@Override
            public void run() {
                Message message = new Message();
                mHandler.sendMessage(message);
            }
        }, 1000, 1000);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it, so the
        // rest of the screen stays usable while logs show.
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the filter box bring up the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Window y and raw touch y saved at ACTION_DOWN, the base for the drag below.
     */
    int diaY,touY;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = Math.round(event.getRawY());
        WindowManager.LayoutParams owLp = getWindow().getAttributes();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                diaY = owLp.y;
                touY = y;
                break;
            // Moves the window by how far the finger travelled since the press: pressed at raw y
            // 300 with window y 0, then moved to 420, gives window y 120. Returning true consumes
            // every touch.
            case MotionEvent.ACTION_MOVE:
                owLp.gravity = Gravity.NO_GRAVITY;
                owLp.y = diaY + (y - touY);
                getWindow().setAttributes(owLp);
                break;
        }
        return true;
    }
    private void initListener() {
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Takes the same list lock the handler takes while filtering, then posts a message
                // so the view empties at once rather than on the next tick.
                ArrayList<String> mLogs = DeviceUtils.getInstance().logs;
                synchronized (mLogs){
                    mLogs.clear();
                }
                mHandler.sendMessage(new Message());
            }
        });
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });

        mBtnHide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListView.getVisibility() == View.GONE) {
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.GONE);
                }
            }
        });

        mFiledInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String inputStr = mFiledInput.getText().toString();
                // Splitting on commas gives one key per comma-separated part, with each part used
                // exactly as typed. An empty box gives no keys, so every line shows again.
                String[] keys = inputStr.isEmpty() ? new String[0] : inputStr.split(",");
                mFiledKey = keys;
                mHandler.sendMessage(new Message());
                // Returning false leaves the action to the editor's default handling; the new keys
                // take effect through the refresh posted above.
                return false;
            }
        });

        mBtnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the shown lines, each followed by a newline; getBytes then encodes them
                // with the platform default charset.
                String logs = "";
                for (int i = 0; i < mShowLogs.size(); i++) {
                    logs = logs + mShowLogs.get(i) + "\n";
                }
                byte[] bytes = logs.getBytes();
                File file;

                //当前时间 long
                String nowTime = "dafuhao_" + new Date().getTime();
                try {
                    // 判断手机SD是否存在
                    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        // Without mounted external storage the report is dropped and the user sees
                        // no message.
                        return;
                    }

                    String dirPath = Environment.getExternalStorageDirectory() + "/" + "dafuhao";
                    File dir = new File(dirPath);
                    if (!dir.exists()) dir.mkdirs();
                    // The name ends in the current epoch milliseconds, so reports saved in
                    // different milliseconds get separate files.
                    file = new File(dirPath,nowTime);
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        //用字符数组方式写入到SD中去
                        fout.write(bytes);
                        fout.flush();
                    } finally {
                        fout.close();
                    }
                    // The toast appears only after the file is written and closed without error;
                    // any failure is only printed.
                    Toast.makeText(DeviceUtils.getInstance()._activity, "写入成功", Toast.LENGTH_SHORT).show();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // timer is set only in show(), so a cancel before any show finds it null.
                if (timer != null) {
                    timer.cancel();
                }
            }
        });
    }

    private void initView(View rootView) {
        mBtnClear = rootView.findViewById(R.attr.font);
        mBtnClose = rootView.findViewById(R.attr.fontProviderAuthority);
        mBtnHide = rootView.findViewById(R.attr.fontProviderCerts);
        mBtnReport = rootView.findViewById(R.attr.fontProviderQuery);
        mFiledInput = rootView.findViewById(R.attr.fontProviderFetchTimeout);
        mListView = rootView.findViewById(R.attr.fontProviderPackage);

        adapter = new ArrayAdapter<String>(mContext, com.sy.yofun.demo.R.dimen.activity_37kefu_wdith, mShowLogs);
        mListView.setAdapter(adapter);

    }

    /**
     * A Handler built with no Looper binds to the thread constructing the dialog, so ticks from
     * the Timer's background thread become work on that thread, where the views can be changed.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // adapter stays null until onCreate runs initView, so messages before that are
            // ignored.
            if (adapter != null) {
                ArrayList<String> mLogs = DeviceUtils.getInstance().logs;
                synchronized (mLogs){
                    filedLog(mLogs,mShowLogs,mFiledKey);
                }
                // The adapter is told of changes only while the list's vertical scroll bar is
                // enabled; otherwise mShowLogs changes without a redraw.
                if (mListView.isVerticalScrollBarEnabled()) {
                    adapter.notifyDataSetChanged();
                }

            }
        };
    };


    /**
     * Rebuilds showLog from logs. With no keys every line is kept; with two or more, a line is
     * kept when it contains any key as a substring, so keys "err" and "net" keep "net down" and
     * drop "ok". A single key is matched against the special values below instead.
     */
    private void filedLog(ArrayList<String> logs,ArrayList<String> showLog,String[] keys) {
        showLog.clear();
        for (int i = 0; i < logs.size(); i++) {
            String log = logs.get(i);
            if (keys.length != 1) {
                Boolean isAdd = false;
                for (int index = 0; index < keys.length; index++) {
                    int at = log.indexOf(keys[index]);
                    if (at != -1) {
                        isAdd = true;
                        break;
                    }
                }
                if (isAdd || keys.length == 0) {//默认全显示
                    showLog.add(log);
                }
            }else{
                // Keeps only lines with a jswrapper marker, trimmed to the text after it; the
                // longer "jswrapper: JS:" is tried first so its tail is not kept with the "JS:"
                // prefix, turning "x jswrapper: JS: hi" into " hi".
                if (keys[0].equals("8888")) {//js
                    String key = "jswrapper: JS:";
                    int at = log.indexOf(key);
                    if (at >= 0) {
                        showLog.add(log.substring(at + key.length()));
                        continue;
                    }
                    key = "jswrapper: ";
                    at = log.indexOf(key);
                    if (at >= 0) {
                        showLog.add(log.substring(at + key.length()));
                    }
                } else if (keys[0].equals("9999")) {
                    showLog.add(log);
                }
            }
        }
    }
}
