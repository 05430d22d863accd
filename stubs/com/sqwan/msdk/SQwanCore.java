/*
 * Stand-in for the 37wan sign-in and billing SDK's entry point. The real SDK is a service this project
 * does not have: this one keeps only the members the game calls. Each answer goes to its listener after
 * the call returns, on the main thread. Logins always succeed unless a test's own call makes the next
 * one fail; payments are never made unless a test's own call allows them. The ids and the age icon come
 * from the manifest's meta-data (sq_game_id, sq_partner, sq_age_icon_url).
 */
package com.sqwan.msdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sqwan.msdk.api.SQAppConfig;
import com.sqwan.msdk.api.SQResultListener;
import com.sqwan.msdk.api.tool.IScreenshotListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SQwanCore {
    private static final String TAG = "SQwanCore";
    public static final int ERROR_INIT = 101;
    public static final int ERROR_NOT_PAID = 203;

    private static SQwanCore sInstance = null;
    private Context mContext = null;
    private int mNextLoginError = 0;
    private boolean mPaying = false;

    /** What the SDK's own UI answers through: switch account, back to the game's login, screenshot, real-name check. */
    public SQResultListener switchAccountListener = null;
    public SQResultListener backToGameLoginListener = null;
    public SQResultListener authResultListener = null;
    public IScreenshotListener screenshotListener = null;
    /** The last role report of each kind (creatRoleInfo, submitRoleInfo, upgradeRoleInfo). */
    public final Map<String, HashMap<String, String>> roleInfos = new HashMap<String, HashMap<String, String>>();

    public static SQwanCore getInstance() {
        if (sInstance == null) {
            sInstance = new SQwanCore();
        }
        return sInstance;
    }

    /** A test's own call: the next login or changeAccount fails with this code. */
    public void failNextLogin(int code) {
        mNextLoginError = code;
    }

    /** A test's own call: whether pay succeeds. */
    public void setPaying(boolean paying) {
        mPaying = paying;
    }

    private void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private String meta(String key) {
        try {
            return String.valueOf(mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void init(Context context, final String appKey, final SQResultListener listener) {
        mContext = context;
        answer(new Runnable() {
            @Override
            public void run() {
                if (appKey == null || appKey.isEmpty()) {
                    listener.onFailture(ERROR_INIT, "appKey为空");
                    return;
                }
                listener.onSuccess(new Bundle());
            }
        });
    }

    public void setSwitchAccountListener(SQResultListener listener) {
        switchAccountListener = listener;
    }

    public void setBackToGameLoginListener(SQResultListener listener) {
        backToGameLoginListener = listener;
    }

    public void setScreenshotListener(IScreenshotListener listener) {
        screenshotListener = listener;
    }

    public void login(Context context, final SQResultListener listener) {
        final int error = mNextLoginError;
        mNextLoginError = 0;
        answer(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    listener.onFailture(error, "登录失败");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("token", UUID.randomUUID().toString());
                bundle.putString("gid", getAppConfig().getGameid());
                bundle.putString("pid", getAppConfig().getPartner());
                listener.onSuccess(bundle);
            }
        });
    }

    public void changeAccount(Context context, SQResultListener listener) {
        login(context, listener);
    }

    public void logout(Context context, final SQResultListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new Bundle());
            }
        });
    }

    public void pay(Context context, String doid, String dpt, String dcn, String dsid, String dsname, String dext,
                    String drid, String drname, int drlevel, int dmoney, int dradio, final SQResultListener listener) {
        Log.i(TAG, "pay " + doid + " " + dmoney);
        final boolean paying = mPaying;
        answer(new Runnable() {
            @Override
            public void run() {
                if (paying) {
                    listener.onSuccess(new Bundle());
                } else {
                    listener.onFailture(ERROR_NOT_PAID, "未支付");
                }
            }
        });
    }

    private void roleInfo(String kind, HashMap<String, String> infos) {
        Log.i(TAG, kind + " " + infos);
        roleInfos.put(kind, infos);
    }

    public void creatRoleInfo(HashMap<String, String> infos) {
        roleInfo("creatRoleInfo", infos);
    }

    public void submitRoleInfo(HashMap<String, String> infos) {
        roleInfo("submitRoleInfo", infos);
    }

    public void upgradeRoleInfo(HashMap<String, String> infos) {
        roleInfo("upgradeRoleInfo", infos);
    }

    public void showExitDailog(Context context, final SQResultListener listener) {
        new AlertDialog.Builder(context).setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSuccess(new Bundle());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFailture(0, "取消");
                    }
                })
                .show();
    }

    public void performFeature(Context context, String feature, Bundle params, final SQResultListener listener) {
        Log.i(TAG, "performFeature " + feature);
        final String iconUrl = meta("sq_age_icon_url");
        if ("age_appropriate_icon".equals(feature)) {
            answer(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("age_appropriate_icon", iconUrl);
                    listener.onSuccess(bundle);
                }
            });
        } else if ("showAgeAppropriate".equals(feature)) {
            ImageView icon = new ImageView(context);
            try {
                icon.setImageDrawable(Drawable.createFromStream(
                        context.getAssets().open(Uri.parse(iconUrl).getLastPathSegment()), iconUrl));
            } catch (IOException e) {
                Log.e(TAG, "age icon", e);
            }
            new AlertDialog.Builder(context).setTitle("适龄提示").setView(icon).setPositiveButton("知道了", null).show();
        } else if ("authResultCheck".equals(feature)) {
            authResultListener = listener;
        }
    }

    public void showUAgreement(Context context) {
        new AlertDialog.Builder(context).setTitle("用户协议")
                .setMessage("请阅读并同意用户协议与隐私政策后开始游戏。").setPositiveButton("同意", null).show();
    }

    public void showSQWebDialog(String url) {
        WebView webView = new WebView(mContext);
        webView.loadUrl(url);
        new AlertDialog.Builder(mContext).setView(webView).setPositiveButton("关闭", null).show();
    }

    public SQAppConfig getAppConfig() {
        return new SQAppConfig(meta("sq_game_id"), meta("sq_partner"));
    }

    public void onStart() {
        Log.i(TAG, "onStart");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onRestart() {
        Log.i(TAG, "onRestart");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode);
    }
}
