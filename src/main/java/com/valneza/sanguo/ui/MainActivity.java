/*
 * Hosts the game in a WebView and connects it to the union SDK for login. onCreate first sends the
 * user to PermissionActivity if storage write permission is missing. It then starts the SDK, asks
 * for storage access and fetches a remote JSON package list. setData finds the entry for this
 * package, clears the old cache directory when the stored version differs, derives a share URL and
 * loads the game page. If the fetch fails or the list has no entry for this package, the URL comes
 * from ConfigManager instead. The page calls showLogin through a JavaScript interface and gets the
 * user id back through jsLoginSuccess.
 */
package com.valneza.sanguo.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalvozo.sgqz.PermissionActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valneza.sanguo.App;
import com.valneza.sanguo.config.BaseConfig;
import com.valneza.sanguo.config.ConfigManager;
import com.valneza.sanguo.entry.PackageInfo;
import com.valneza.sanguo.utils.DeleteFileUtil;
import com.valneza.sanguo.utils.PrefNormalUtils;
import com.valneza.sanguo.utils.Utils;
import com.valneza.sanguo.webview.MyWebChromeClient;
import com.valneza.sanguo.webview.MyWebViewClient;
import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.wanzhuan.valneza.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Remote list read by getLoadUrl. Each entry is matched on package name and carries a version
     * and a URL.
     */
    public static final String GET_APP_INFO = "http://cdn.games-two.example/info.json";
    private WebView wbContent;
    /**
     * Static, so it is shared across instances. It is true only in the 1.5 second window after the
     * first back press.
     */
    private static boolean isExit;
    private UnionSDKManager manager;
    private IntentFilter intentFilter;
    private MyBroadcastReceiver myBroadcastReceiver;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Remote version waiting for a cache clear. Zero means nothing is pending, and
     * onRequestPermissionsResult checks for that.
     */
    private int mVer = 0;
    private Handler mHandler = new Handler();
    /**
     * Network warning toast. onCreate posts it with a 30 second delay, and initWeb or onDestroy
     * removes it.
     */
    private Runnable mRunnable;

    /**
     * Request code shared by both storage requests, so onRequestPermissionsResult can finish a
     * pending cache clear.
     */
    private static final int REQUESTCODE = 6001;

    //权限列表
    private final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //检查权限列表
    private void checkAppPermision() {
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(this,PERMISSIONS[i])!= PackageManager.PERMISSION_GRANTED) {
                permissionList.add(PERMISSIONS[i]);
            }
        }

        //权限有缺失时跳到提示界面
        if(permissionList.size()>0){
            // Happens only when something is missing; otherwise onCreate goes on normally.
            StartPermissionActivity();
        }
    }

    //跳转到权限提示界面
    private void StartPermissionActivity() {
        Intent intent = new Intent(this, PermissionActivity.class);
        startActivity(intent);

        // Finishing here makes the isFinishing check in onCreate skip the rest of setup.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAppPermision();
        // Stops setup when checkAppPermision has already handed off to PermissionActivity, so the
        // SDK and page are not started on a closing activity.
        if (isFinishing()) {
            return;
        }
        startSdk();

        setContentView(R.layout.activity_main);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        //读写权限
        if (Build.VERSION.SDK_INT > 21) {
            // On API levels above 21, a missing write permission triggers a request for both read
            // and write together.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUESTCODE);
            }
        }

        // Below API 23 the list fetch waits for a loading_complete broadcast; from 23 on it starts
        // at once.
        if (Build.VERSION.SDK_INT < 23) {
            intentFilter = new IntentFilter();
            // 指定BroadcastReceiver监听的Action
            intentFilter.addAction("loading_complete");
            // 注册BroadcastReceiver
            myBroadcastReceiver = new MyBroadcastReceiver();
            registerReceiver(myBroadcastReceiver, intentFilter);
        } else {
            getLoadUrl();
        }

        mRunnable = new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.this,
                        "当前网络状况较差，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
        };

        // The toast shows only if initWeb has not removed it within 30 seconds.
        mHandler.postDelayed(mRunnable, 30000);
    }

    private void initWeb(String loadUrl) {
        // Created only here, so wbContent stays null until a URL is known. getLoadUrl relies on
        // that to choose the fallback.
        wbContent = new WebView(this);
        WebSettings settings = wbContent.getSettings();
        settings.setJavaScriptEnabled(true);
        // 设置是否允许js打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        // 判断是否支持手动缩放
        settings.setBuiltInZoomControls(true);
        // 设置是否启用缩放按钮
        settings.setUseWideViewPort(true);
        // 设置加载的页面的适应屏幕
        settings.setSupportMultipleWindows(true);
        // 支持同时打开多个视窗
        settings.setAppCacheEnabled(true);// 支持缓存
        settings.setDomStorageEnabled(true);// DOM缓存
        settings.setGeolocationEnabled(true);// 支持地址信息，h5地址解析需要
        // 设置缓存大小
        settings.setAppCacheMaxSize(Long.MAX_VALUE);

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Makes the WebView load pages from the network rather than from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        MyWebViewClient myWebViewClient = new MyWebViewClient(MainActivity.this);
        MyWebChromeClient myWebChromeClient = new MyWebChromeClient(MainActivity.this);
        wbContent.setWebViewClient(myWebViewClient);
        wbContent.setWebChromeClient(myWebChromeClient);
        wbContent.loadUrl(loadUrl);

        // Exposes this activity to page scripts as MainActivity. Only methods marked
        // @JavascriptInterface, here showLogin, can be called from the page.
        wbContent.addJavascriptInterface(this, "MainActivity");

        setContentView(wbContent);
        // A page has started loading, so the network warning is cancelled.
        mHandler.removeCallbacks(mRunnable);
    }

    private void startSdk() {
        // The init and logout listeners only log, so SDK failures do not change what the activity
        // does.
        manager = UnionSDKManager.getInstance(this);
        manager.init(this, new OnInitListener() {

            @Override
            public void onSuccess() {

                Log.d("Unity", "onInitSucceed");

            }

            @Override
            public void onFailure(String errMsg) {

                Log.d("Unity", "onInitFailed");

            }
        });

        manager.setLogoutListener(new OnLogoutListener() {

            @Override
            public void onLogoutSuccess(int code, String msg) {

                Log.d("Unity", "LogoutSuccess");

            }

            @Override
            public void onLogoutFailure(int code, String msg) {

                Log.d("Unity", "onLogoutFailed");

            }

        });
        // Forwards the activity's onCreate to the SDK manager after the listeners are set.
        manager.onCreate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the SDK manager so login flows it started from this activity
        // can finish.
        manager.onActivityResult(requestCode, resultCode, data);
    }

    @JavascriptInterface
    public void showLogin() {
        // JavaScript interface calls arrive off the UI thread, so the login and the later loadUrl
        // are moved onto it.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                manager.login(false, new OnLoginListener() {

                    @Override
                    public void onLoginSuccess(LoginResult result) {

                        Log.d("Unity", "succeed:" + result.uid);

                        // Calls the page's jsLoginSuccess with the uid as a quoted string, so uid
                        // 42 runs jsLoginSuccess('42').
                        wbContent.loadUrl("javascript:jsLoginSuccess('" + result.uid + "')");

                    }

                    @Override
                    public void onLoginFailure(int errCode, String errMsg) {

                        // A failed login is only logged, and the page is not told.
                        Log.d("Unity", "failed:" + errMsg);


                    }
                });
            }
        });
    }

    public void getLoadUrl() {
        // Tagged with this activity so onDestroy can cancel the request.
        OkGo.<String>get(GET_APP_INFO)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson mGson = new Gson();
                        // The body is parsed as a JSON array of PackageInfo. An empty body gives
                        // null, which skips setData.
                        List<PackageInfo> listArray = mGson.fromJson(response.body(), new TypeToken<List<PackageInfo>>() {
                        }.getType());
                        if (listArray != null) {
                            setData(listArray);
                        }
                        // If wbContent is still null, no entry matched this package, so the config
                        // fallback URL is used.
                        if (wbContent == null) {
                            onError(response);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Fallback for network errors and for lists with no matching entry: the
                        // URL comes from the config for this package.
                        ConfigManager configManager = ConfigManager.getInstance(MainActivity.this);
                        BaseConfig config = configManager.getUrl();
                        initWeb(config.getUrl());
                    }
                });
    }

    private void setData(List<PackageInfo> listArray) {
        String packageName = this.getPackageName();
        for (int i = 0; i < listArray.size(); i++) {
            if (packageName.equals(listArray.get(i).getPkg())) {
                // The last cleared version is stored in preferences under the package name, with 0
                // as the default.
                int ver = PrefNormalUtils.getInstance(App.sContext).getInt(App.sContext.getPackageName(), 0);

                // Any difference, up or down, starts a clear. For example, stored 0 and remote 3
                // sets mVer to 3.
                if (listArray.get(i).getVer() != ver) {
                    mVer = listArray.get(i).getVer();
                    if (Build.VERSION.SDK_INT > 21) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Without permission the clear is put off, and
                            // onRequestPermissionsResult uses mVer to finish it once access is
                            // granted.
                            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUESTCODE);
                        } else {
                            String filePath = Environment.getExternalStorageDirectory() + File.separator + "/" + App.sContext.getPackageName();
                            // Deletes the package-named directory on external storage, then stores
                            // the new version so the clear runs once per version.
                            boolean result = DeleteFileUtil.deleteDirectory(filePath);
                            Log.e("delete", "删除旧版本" + result);
                            PrefNormalUtils.getInstance(App.sContext).putInt(App.sContext.getPackageName(), listArray.get(i).getVer());
                        }
                    }
                }
                String loadUrl = listArray.get(i).getUrl();
                // 去掉协议头，留下主机及其后的部分
                String loadUrl_share1 = listArray.get(i).getUrl().substring(loadUrl.indexOf("//") + 2);

                String loadUrl_share2 ;
                // Cuts at the first "/", or at the first "?" if there is no slash, keeping just
                // the host part. For example, host/path?query gives host.
                if (loadUrl_share1.contains("/")) {
                    loadUrl_share2 = loadUrl_share1.substring(0, loadUrl_share1.indexOf("/"));
                }else if (loadUrl_share1.contains("?")){
                    loadUrl_share2 = loadUrl_share1.substring(0, loadUrl_share1.indexOf("?"));
                }else {
                    loadUrl_share2 = loadUrl_share1;
                }

                // The share endpoint puts "gm-" before the derived host and adds the
                // share_recharge API path over http.
                App.sGameUrl = "http://gm-" + loadUrl_share2 + "/api/share_recharge";
                Log.e("init_url",Utils.appendUrl(loadUrl));
                Log.e("share_url_000",App.sGameUrl);


                initWeb(Utils.appendUrl(loadUrl));
                // Stops at the first matching entry, so any later entries for the same package are
                // ignored.
                return;
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
       switch (requestCode){
           case REQUESTCODE:
               // Clears only when a version is pending and write access is now granted. After a
               // denial the stored version stays unchanged, so the clear is tried again on the
               // next launch.
               if (mVer == 0 || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                   break;
               }
               String filePath = Environment.getExternalStorageDirectory() + File.separator + "/" + App.sContext.getPackageName();
               boolean result = DeleteFileUtil.deleteDirectory(filePath);
               Log.e("delete", "删除旧版本" + result);
               // Does the same as the granted branch in setData.
               PrefNormalUtils.getInstance(App.sContext).putInt(App.sContext.getPackageName(), mVer);
       }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(myBroadcastReceiver != null) {
            // The receiver exists only below API 23, hence the null check.
            unregisterReceiver(myBroadcastReceiver);
        }
        mHandler.removeCallbacks(mRunnable);
        // Cancels a pending list request so its callbacks do not run against a destroyed activity.
        OkGo.getInstance().cancelTag(this);
        if (wbContent != null) {
            wbContent.destroy();
        }
    }
    public class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("app_receiver","receiver");
            // The broadcast starts the same list fetch that API 23 and later start directly in
            // onCreate.
            getLoadUrl();
        }
    }

    @Override
    public void onBackPressed() {
        exitBy2Click();
    }

    //退出应用
    private void exitBy2Click() {
        // The first press sets the flag and a one-shot timer clears it. A second press inside that
        // window finishes the activity.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程式", Toast.LENGTH_SHORT).show();
            // The timer thread only writes the static flag and touches no UI.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 1500); // 如果1.5秒钟内没有按下返回键，则启动定时器取消掉刚才执行退出
        } else {
            finish();
        }
    }
}
