/*
 * Bridges a script layer and the SQwanCore SDK through one shared Wan37SDK instance. Static
 * methods that take a string parameter are entry points called from outside, and each answer goes
 * back through JSReflect.responeBridger under a name such as "login" or "pay". initSdk must run
 * first: it stores the Activity that every UI-thread hop and SDK call uses, starts SDK init, and
 * registers the switch-account, back-to-login and screenshot listeners. Login state lives in
 * loginCache and isChangeAccount. A successful switch fills the cache so the next login replays
 * it, and a logout clears it and sends the next login to changeAccount.
 */
package com.soldabex.dkgame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;
import com.sqwan.msdk.api.tool.IScreenshotListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wan37SDK {
    /**
     * Created by the first getInstance call; every static entry point and SDK callback works on
     * this one object.
     */
    public static Wan37SDK instance;
    /**
     * Passed to SQwanCore init by init37Sdk; it is public and not final, so it can be replaced
     * before initSdk runs.
     */
    public static String APP_KEY="YOUR_37WAN_APP_KEY";

    private Activity _activity = null;//上下文
    /**
     * -1 before any init result, 1 after SDK init succeeded, 0 after a failure (a retry is then
     * queued); getInitState reports the value as is.
     */
    private int initState = -1;//是否初始化成功
    /**
     * Login result built by onCutoverAccount (state, token, gid, pid, loginFrom 2); while it is
     * non-null, login replays it instead of opening the SDK login. It is cleared by
     * removeLoginCache, a failed switch and a logout.
     */
    private JSONObject loginCache = null;
    /**
     * When login has no cache, false picks SQwanCore login and true picks changeAccount. A
     * successful switch and a logout set it true; removeLoginCache and a failed switch set it
     * false.
     */
    private boolean isChangeAccount = false;//是否是切换了账号
    /**
     * Written by pushCanvasData (null on bad data) and returned by the screenshot listener after
     * it wakes.
     */
    private Bitmap mScreenCaptureBitmap;
    /**
     * Monitor that pairs the screenshot listener's wait with the notifyAll in pushCanvasData.
     */
    private Object mLock = new Object();
    private SQResultListener mSwitchAccountListener = null;//切换账号的回调, cutoverAccount也用它
    private SQResultListener mBackToGameLoginListener = null;//回到登录界面的回调, logout也用它

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static Wan37SDK getInstance() {
        if (instance == null){
            instance = new Wan37SDK();
        }
        return instance;
    }

    //用户初始化
    public void initSdk(Activity activity) {
        // Stored first, because init37Sdk and the listeners read it through getContext.
        this._activity = activity;

        init37Sdk();
        this.initListener();
    }

    public Activity getContext(){
        return _activity;
    }

    // 初始化37sdk
    public void init37Sdk(){
        // Returns at once after a successful init, so repeated initSdk calls do not init the SDK
        // twice; states -1 and 0 go on to init.
        if(initState == 1)
            return;

        SQwanCore.getInstance().init(getContext(), APP_KEY,
                new SQResultListener() {
                    @Override
                    public void onSuccess(Bundle params) {
                        Wan37SDK sdkInstance = Wan37SDK.getInstance();
                        // Marks success before the crash-reporting agent starts, so getInitState
                        // reports 1 from here on.
                        sdkInstance.initState = 1;
                        Log.i("Wan37SDK", "Wan37SDK init成功");


                        //初始化bugly
                        BuglyAgent.initSDK(sdkInstance.getContext(), "YOUR_BUGLY_APP_ID");

                    }

                    @Override
                    public void onFailture(int errorCode, String errorMsg) {
                        Wan37SDK sdkInstance = Wan37SDK.getInstance();
                        // 初始化失败回调, 提示后重新初始化
                        Log.i("Wan37SDK","Wan37SDK init失败");
                        Toast.makeText(sdkInstance.getContext(), "初始化失败: " + errorMsg, Toast.LENGTH_SHORT).show();
                        // State 0 lets the queued retry below get past the guard in init37Sdk.
                        sdkInstance.initState = 0;
                        // The retry is posted to the UI thread instead of being called here, so
                        // each failure queues one fresh attempt. With no counter, this repeats
                        // until init succeeds.
                        sdkInstance.getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Wan37SDK.getInstance().init37Sdk();
                            }
                        });
                    }
                });
    }

    // 获取初始化状态
    public int getInitState(){
        return this.initState;
    }

    // 获取初始化状态
    public static void getInitState(String param){
        // Ignores its string parameter and answers through the bridge as {"state": n} instead of
        // returning a value.
        Wan37SDK sdkInstance = Wan37SDK.getInstance();
        try {
            JSONObject data = new JSONObject();
            //返回数据
            data.put("state", sdkInstance.initState);
            JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "getInitState", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //监听37sdk的回调
    protected void initListener() {
        Log.i("Wan37SDK","Wan37SDK runOnMainInitListener");
        // 监听切换账号的回调
        mSwitchAccountListener = new SQResultListener() {
                    @Override
                    public void onSuccess(Bundle params) {
                        //切换账号 传递参数返回新登录成功的参数
                        Wan37SDK.getInstance().onCutoverAccount(params);

                    }
                    @Override
                    public void onFailture(int errorCode, String errorMsg) {
                        // A failed switch is passed on as null, which makes onCutoverAccount clear
                        // the cache and the flag.
                        Wan37SDK.getInstance().onCutoverAccount(null);
                    }
                };
        SQwanCore.getInstance().setSwitchAccountListener(mSwitchAccountListener);

        // 监听回到游戏登录界面的回调
        mBackToGameLoginListener = new SQResultListener() {
            @Override
            public void onSuccess(Bundle params) {
                Wan37SDK.getInstance().onLoginOutAccount();
            }
            @Override
            public void onFailture(int errorCode, String errorMsg) {
            }
        };
        SQwanCore.getInstance().setBackToGameLoginListener(mBackToGameLoginListener);

        // 截图时向JS请求画布数据, 等待 pushCanvasData 写入位图
        SQwanCore.getInstance().setScreenshotListener(new IScreenshotListener() {
            @Override
            public Bitmap createScreenshot() {
                Log.i("Wan37SDK", "Wan37SDK createScreenshot");
                // The request goes out while mLock is held, and wait releases that lock. A
                // pushCanvasData answering this request therefore cannot reach notifyAll before
                // this thread is waiting.
                synchronized (mLock) {
                    JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "onDrawCanvas", null);
                    try {
                        // Blocks the thread that asked for the screenshot with no timeout. An
                        // interrupt ends the wait early, and the listener then returns whatever
                        // bitmap is stored.
                        mLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // After a normal wake-up, this is the bitmap pushCanvasData just stored, or null
                // if its data failed.
                return mScreenCaptureBitmap;
            }
        });



        // 监听实名认证结果回调
        _setAuthResultListener();
    }

    // push canvas数据
    public static void pushCanvasData(String canvasData){
        // Expects JSON such as {"w":2,"h":3,"data":[...]}, with one int per pixel in data.
        Wan37SDK sdkInstance = Wan37SDK.getInstance();
        try {
            JSONObject data = new JSONObject(canvasData);
            int w = data.getInt("w");
            int h = data.getInt("h");
            JSONArray array = data.getJSONArray("data");
            // Each element is read with getInt, so a non-numeric entry throws JSONException and no
            // bitmap is made.
            int[] colors = new int[array.length()];
            int len = array.length();
            for (int i=0; i<len;i++){
                colors[i] = array.getInt(i);
            }

            // Each int is one packed ARGB pixel, read row by row, so the array must hold at least
            // w*h entries. For example, w=2 and h=3 need 6 entries, and 0xFFFF0000 is opaque red.
            // A short array or a size of zero throws, and the catch below handles it.
            sdkInstance.mScreenCaptureBitmap = Bitmap.createBitmap(colors,w,h,Bitmap.Config.ARGB_8888);

        } catch (JSONException | RuntimeException e) {
            // Data that fails to parse or to fill w*h pixels gives no screenshot.
            sdkInstance.mScreenCaptureBitmap = null;
            e.printStackTrace();
        } finally {
            // The bitmap is stored before notifyAll, so the woken createScreenshot returns the new
            // image, or null after a failed push; it is woken either way.
            synchronized (sdkInstance.mLock) {
                sdkInstance.mLock.notifyAll();
            }
        }
    }

    //sdk登录
    public static void login(String strParam){
        Log.i("Wan37SDK","Wan37SDK login");
        Wan37SDK sdkInstance = Wan37SDK.getInstance();
        // A cached switch result is replayed straight to the bridge as "login", with no SDK call
        // and no UI-thread hop, and keeps its loginFrom of 2.
        if(sdkInstance.loginCache != null){
            Log.i("Wan37SDK","Wan37SDK login byCache");
            JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "login", sdkInstance.loginCache);
            return;
        }

        // The SDK login and account dialogs are started from the UI thread.
        sdkInstance.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Wan37SDK sdkInstance = Wan37SDK.getInstance();
                Activity context = sdkInstance.getContext();
                // false opens the normal SDK login (loginFrom 1); true, as left by a logout, goes
                // through changeAccount (loginFrom 3).
                if(!sdkInstance.isChangeAccount){
                    SQwanCore.getInstance().login(context, new SQResultListener() {
                        @Override
                        public void onSuccess(Bundle data) {
                            try {

                                JSONObject params = new JSONObject();
                                params.put("state",1);
                                // Bundle.getString returns null for a missing key, and
                                // JSONObject.put with a null value removes the key instead of
                                // throwing. A missing token is therefore left out of the result
                                // without failing.
                                params.put("token", data.getString("token"));
                                params.put("gid", data.getString("gid"));
                                params.put("pid", data.getString("pid"));
                                // loginFrom tells the receiver which path produced the result: 1
                                // here, 2 for a replayed switch, 3 for changeAccount.
                                params.put("loginFrom", 1);

                                //返回数据
                                JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "login", params);
                            }catch (JSONException e) {
                                // Joins the frames into one line, each prefixed by a tab and "at",
                                // for the crash report tagged LoginError1. No login answer is sent
                                // to the bridge in this case.
                                String stackText = "";
                                StackTraceElement []arr = e.getStackTrace();
                                for(int i=0; i < arr.length; i++){
                                    stackText += "\tat " + arr[i].toString();
                                }
                                BuglyAgent.postException(5, "LoginError1", e.getMessage(), stackText);
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailture(int code, String msg) {
                            try {
                                JSONObject params = new JSONObject();
                                // Failure sends state 0 with the SDK's code; msg is not passed on.
                                params.put("state",0);
                                params.put("code", code);
                                //返回数据
                                JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "login", params);
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    SQwanCore.getInstance().changeAccount(context, new SQResultListener() {
                        @Override
                        public void onSuccess(Bundle data) {
                            try {
                                JSONObject params = new JSONObject();
                                params.put("state",1);
                                params.put("token", data.getString("token"));
                                params.put("gid", data.getString("gid"));
                                params.put("pid", data.getString("pid"));
                                params.put("loginFrom", 3);
                                //返回数据
                                JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "login", params);
                            }catch (JSONException e) {
                                // Same stack text as the plain login path, reported under the tag
                                // LoginError2.
                                String stackText = "";
                                StackTraceElement []arr = e.getStackTrace();
                                for(int i=0; i < arr.length; i++){
                                    stackText += "\tat " + arr[i].toString();
                                }
                                BuglyAgent.postException(5, "LoginError2", e.getMessage(), stackText);
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailture(int code, String msg) {
                            //发生错误, 提示玩家msg
                            Toast.makeText(Wan37SDK.getInstance().getContext(), msg, Toast.LENGTH_LONG).show();
                            // Unlike plain login, a changeAccount failure also shows msg in a long
                            // toast before state 0 is sent.
                            try {
                                JSONObject params = new JSONObject();
                                params.put("state",0);
                                params.put("code", code);
                                //返回数据
                                JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "login", params);
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    //移除登录缓存
    public static void removeLoginCache(String strParam){
        Wan37SDK sdkInstance = Wan37SDK.getInstance();
        // Clearing both fields makes the next login call open the normal SDK login.
        sdkInstance.loginCache = null;
        sdkInstance.isChangeAccount = false;
    }

    // 获取登录的数据缓存
    public static void loginCache(String strParam){
        // Sends the cache as it stands, which is null when nothing is cached.
        JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "LoginCache", Wan37SDK.getInstance().loginCache);
    }



    //切换账号回调
    public void onCutoverAccount(Bundle params){
        Log.i("Wan37SDK","Wan37SDK onCutoverAccount");
        // null comes from the failure path of the switch listener.
        if(params != null){
            try {
                JSONObject data = new JSONObject();
                data.put("state",1);
                data.put("token", params.getString("token"));
                data.put("gid", params.getString("gid"));
                data.put("pid", params.getString("pid"));
                data.put("loginFrom", 2);

                // The cache is only set after every put succeeds. A JSONException leaves the
                // earlier cache and flag in place, and that earlier cache is then sent below.
                loginCache = data;
                isChangeAccount = true;
                Log.i("Wan37SDK","Wan37SDK onCutoverAccount not null");
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            loginCache=null;
            isChangeAccount = false;
            Log.i("Wan37SDK","Wan37SDK onCutoverAccount null");
        }
        // Sent in both branches, so the receiver gets either the new login data or null.
        JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "onCutoverAccount", loginCache);
    }

    // 切换账号
    public static void cutoverAccount(String strParam){
        final Wan37SDK self = Wan37SDK.getInstance();
        self._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses mSwitchAccountListener, so the outcome arrives through onCutoverAccount
                // and not as a direct reply; initListener must have set that listener first.
                SQwanCore.getInstance().changeAccount(self.getContext(), self.mSwitchAccountListener);
            }
        });
    }

    //登出
    public static void logout(String strParam){
        final Wan37SDK self = Wan37SDK.getInstance();
        self._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses mBackToGameLoginListener: success ends in onLoginOutAccount, and failure
                // sends nothing.
                SQwanCore.getInstance().logout(self.getContext(), self.mBackToGameLoginListener);
            }
        });
    }

    //登录登出回调
    public void onLoginOutAccount(){
        Log.i("Wan37SDK","Wan37SDK onLoginOutAccount");
        loginCache = null;
        // With the cache empty, setting the flag true sends the next login through changeAccount
        // with loginFrom 3.
        isChangeAccount = true;
        // loginCache was just cleared, so onLoginOut always carries null.
        JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "onLoginOut", loginCache);
    }


    //调起SDK支付接口
    public static void pay(final String finParam) {
        final Wan37SDK self = Wan37SDK.getInstance();
        self._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    //解析json数据
                    JSONObject json = new JSONObject(finParam);
                    Activity context = self.getContext();
                    String doid = json.getString("doid");
                    String dpt = json.getString("dpt");
                    String dcn = json.getString("dcn");
                    String dsid = json.getString("dsid");
                    String dsname = json.getString("dsname");
                    String dext = json.getString("dext");
                    String drid = json.getString("drid");
                    String drname = json.getString("drname");
                    int drLevel = json.getInt("drlevel");
                    int dMoney = json.getInt("dmoney");
                    int dRadio = json.getInt("dradio");

                    // Success answers {"state":1} and failure answers {"state":0,"errorCode":n},
                    // both under "pay"; the SDK's error message is dropped.
                    SQwanCore.getInstance().pay(context,doid,dpt,dcn,dsid,dsname,dext,drid,drname,drLevel,dMoney,dRadio, new SQResultListener() {

                        @Override
                        public void onSuccess(Bundle params) {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("state",1);
                                JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "pay", data);
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailture(int errorCode, String errorMsg) {
                            //支付失败回调
                            try {
                                JSONObject data = new JSONObject();
                                data.put("state",0);
                                data.put("errorCode", errorCode);
                                JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "pay", data);
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**角色相关数据上报
     * type：1 创建角色，2 角色选择，3 角色升级
     * param serverId：区服ID
     * param serverName：区服名称
     * param roleId：角色ID
     * param roleName：角色名字
     * param roleLevel：等级
     * param balance：余额
     * param partyName：帮派名称
     * param vipLevel:VIP等级
     * param roleCTime:创建角色时间
     * param roleLevelMTime：角色等级升级时间
     * param serverTime：服务器时间
     */
    public static void report(final String finParam){
        Wan37SDK.getInstance()._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // All eleven fields are read with getString, which also turns a number into
                    // its string form. Any missing key throws, so no report is made and nothing is
                    // sent back.
                    JSONObject json = new JSONObject(finParam);
                    int type = json.getInt("type");

                    HashMap<String,String> map = new HashMap<String,String>();
                    map.put("serverId", json.getString("serverId"));
                    map.put("serverName", json.getString("serverName"));
                    map.put("roleId", json.getString("roleId"));
                    map.put("roleName", json.getString("roleName"));
                    map.put("roleLevel", json.getString("roleLevel"));
                    map.put("balance", json.getString("balance"));
                    map.put("partyName", json.getString("partyName"));
                    map.put("vipLevel", json.getString("vipLevel"));
                    map.put("roleCTime", json.getString("roleCTime"));
                    map.put("roleLevelMTime", json.getString("roleLevelMTime"));
                    map.put("serverTime", json.getString("serverTime"));

                    // Types other than 1, 2 or 3 build the map and then call nothing.
                    if(type == 1){
                        SQwanCore.getInstance().creatRoleInfo(map);
                    }else if(type == 2){
                        SQwanCore.getInstance().submitRoleInfo(map);
                    }else if(type == 3){
                        SQwanCore.getInstance().upgradeRoleInfo(map);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showExitDailog(String finParam){
        Wan37SDK sdkInstance = Wan37SDK.getInstance();
        sdkInstance._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = sdkInstance.getContext();
                // Success finishes the Activity and ends the process; failure leaves the game
                // running.
                SQwanCore.getInstance().showExitDailog(activity, new SQResultListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        activity.finish();
                        System.exit(0);
                    }

                    @Override
                    public void onFailture(int errorCode, String errorMsg) {

                    }
                });
            }
        });
    }

    // 退出游戏提示
    public void onBackPressed(){
        // Only forwards the back press to the bridge, with no data and no native handling.
        JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "onBackPressed", null);
    }

    //开启实名回调
    public static void _setAuthResultListener(){
        Wan37SDK sdkInstance = Wan37SDK.getInstance();
        // Called from initListener, so it uses the Activity stored by initSdk. Success is silent,
        // and only a failure is sent, as onAuthResultFail with no data.
        SQwanCore.getInstance().performFeature(sdkInstance._activity, "authResultCheck", null, new SQResultListener() {
            @Override
            public void onSuccess(Bundle params) {
            }
            @Override
            public void onFailture(int errorCode, String errorMsg) {
                JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "onAuthResultFail", null);
            }
        });
    }

    //获取适龄提示icon url
    public static void getAgeIcons(String finParam){
        final Wan37SDK self = Wan37SDK.getInstance();
        self._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SQwanCore.getInstance().performFeature(self._activity, "age_appropriate_icon", null, new SQResultListener(){

                    @Override
                    public void onSuccess(Bundle bundle) {
                        // A success without this key gives a null url, and then nothing is sent; a
                        // failure is only logged.
                        String url = bundle.getString("age_appropriate_icon");
                        Log.i("适龄提醒", "适龄提醒url:" + url);
                        if (url != null) {
                            try {
                                JSONObject params = new JSONObject();
                                params.put("url",url);
                                //返回数据
                                JSReflect.responeBridger("com/bcpgame/dkgame/Wan37SDK", "getAgeIcons", params);
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onFailture(int code, String msg) {
                        Log.i("获取适龄失败", "获取适龄提醒icon失败，msg: " + msg);
                    }
                });
            }
        });


    }

    // 点击获取适龄icons
    public static void clickAgeIcons(String finParam){
        final Wan37SDK self = Wan37SDK.getInstance();
        self._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity context = self.getContext();
                // The listener is null, so no result comes back for this feature.
                SQwanCore.getInstance().performFeature(context, "showAgeAppropriate", null, null);
            }
        });
    }

    // 显示协议
    public static void showUAgreements(String finParam){
        final Wan37SDK self = Wan37SDK.getInstance();
        self._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity context = self.getContext();
                SQwanCore.getInstance().showUAgreement(context);
            }
        });
    }

    // 显示webDialog
    public static void showSQWebDialog(String finParam){
        try {
            // Parsed on the calling thread; a missing url is only logged and never reaches the UI
            // thread.
            JSONObject json = new JSONObject(finParam);
            final String url = json.getString("url");
            Wan37SDK sdkInstance = Wan37SDK.getInstance();
            sdkInstance._activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SQwanCore.getInstance().showSQWebDialog(url);
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other entry points, this returns its answer directly as a JSON string such as
     * {"gameID":"…","pid":"…"}, or an empty string if building it fails.
     */
    public static String getGameIdInfo(){
        String gameid = SQwanCore.getInstance().getAppConfig().getGameid();
        String partner = SQwanCore.getInstance().getAppConfig().getPartner();

        try {
            JSONObject params = new JSONObject();
            params.put("gameID",gameid);
            params.put("pid",partner);
            return params.toString();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
