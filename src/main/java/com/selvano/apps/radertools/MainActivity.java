/*
 * Hosts the main screen: a list of tool and picture rows, a one-time privacy dialog, a permission
 * request and an update prompt. onCreate opens LaunchActivity over itself, builds the list, then
 * calls popProtocolAlertDialog. That dialog, or the stored "is_show_protocol" flag once it is
 * false, leads to checkPermission. The permission result starts CheckNewVersionAsyncTask, whose
 * Handler compares the server version with the installed one and may show popVerUpdateAlertDialog.
 * apkDownloadAddress is shared: fillData sets it first, each version result overwrites it, and the
 * update dialog opens it.
 */
package com.selvano.apps.radertools;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    private ListView rdAdListView;
    private AdListViewAdapter listViewAdapter;
    /**
     * Read by the update dialog's OK button; replaced by each version-check result, possibly with
     * null.
     */
    private String apkDownloadAddress;
    private CheckNewVersionAsyncTask readNewVersionAsyncTask;
    /**
     * Set in fillData and read by popProtocolAlertDialog for SPUtils, so fillData must run first.
     */
    private Context ctx;
    private final int REQUEST_CODE_ADDRESS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 加载启动页
        Intent intent = new Intent();
        intent.setClass(this, LaunchActivity.class);
        // Starts LaunchActivity without finishing this one, so the list below is still built
        // behind it.
        startActivity(intent);

        findView();
        fillData();
        popProtocolAlertDialog();
     }

    /**
     * Any request code is handled the same way; only grantResults is judged, and its indexes
     * follow the array in checkPermission, so 0 is INTERNET and 2 is WRITE_EXTERNAL_STORAGE.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 返回0 已授权， -1 未授权。MOUNT_UNMOUNT_FILESYSTEMS 只授予系统应用，其结果 [1] 不作要求
        if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            // 启动读取版本信息的线程
            readNewVersionAsyncTask = new CheckNewVersionAsyncTask(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Runs on the main thread, since the Handler was created here in the
                    // permission callback.
                    Bundle bundle = msg.getData();
                    // An empty Bundle from a failed check gives 0 here, which skips the dialog.
                    int newVerCode = bundle.getInt("version_code");
                    // Example: installed code 3 and server code 5 shows the dialog; a server code
                    // of 3 or 0 does not.
                    int curVerCode = getAppVersionCode(getApplicationContext());
                    // Overwrites the address set in fillData even when no update is offered, and
                    // is null if the server gave no address.
                    apkDownloadAddress =  bundle.getString("download_address");
                    if (newVerCode > 0) {
                        if (newVerCode > curVerCode) {
                            // 如有网站上有新版本，弹出对话框，提示用户更新
                            popVerUpdateAlertDialog();
                        }
                    }
                    // Returning false lets the Handler's own handleMessage run as well.
                    return false;
                }
            }));
            // Each granted result builds a new task, since one task instance can only be executed
            // once.
            readNewVersionAsyncTask.execute();
         } else {
            Toast.makeText(getApplicationContext(), "权限被禁用", Toast.LENGTH_SHORT).show();
        }
    }

    // MOUNT_UNMOUNT_FILESYSTEMS 不会授予本应用，所以每次调用都会发出请求，由请求结果启动版本检查
    private void checkPermission() {
        try {
            // Any one missing permission re-requests all three with request code 1; if all three
            // were granted, no request is made and the version check does not start.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } catch (Exception e) {

        }
    }

    private void findView() {
        rdAdListView = (ListView) findViewById(R.id.rdAdListView);
    }

    private void fillData() {
        ctx = this;
        // Starting address; the first version-check result replaces it.
        apkDownloadAddress = "http://a.app.qq.com/o/simple.jsp?pkgname=com.selvano.apps.radertools";
        List<Map<String, Object>> items = getDataForItems();
        // Rows come from getDataForItems; the adapter reports a row tap as a ready-made Intent,
        // which is started as given.
        listViewAdapter = new AdListViewAdapter(this, items, new AdListViewAdapter.OnItemClickListener(){
            @Override
            public void OnClick(Intent intent) {
                startActivity(intent); }
            });
        rdAdListView.setAdapter(listViewAdapter);

		rdAdListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				// Hides the soft keyboard when a finger drag starts while the adapter holds a
				// focused EditText, so the keyboard does not stay over the scrolling list.
				if (i==SCROLL_STATE_TOUCH_SCROLL&& listViewAdapter.focusEditText!=null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(listViewAdapter.focusEditText.getWindowToken(), 0);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

			}
		});
    }

    /**
     * Each row is a map whose "type" string tells the adapter the kind of row; "url" and "img"
     * pair a link with a drawable.
     */
    private Map<String, Object> getDataForHeader() {
        Map<String, Object> item = new HashMap<>();
        item.put("url", "http://m.vendor.example/cases/");
        item.put("img", R.drawable.ad0);
        item.put("type", "ItemType_AdFull");
        return item;
    }

    private Map<String, Object> getDataForFooter() {
        Map<String, Object> item = new HashMap<>();
        item.put("url", "http://m.vendor.example/");
        item.put("type", "ItemType_Info");
        return item;
    }

    private Map<String, Object> getDataForRdToolTemp() {
        Map<String, Object> item = new HashMap<>();
        item.put("type", "ItemType_RdToolTemp");
        return item;
    }

    private Map<String, Object> getDataForRdToolPsych() {
        Map<String, Object> item = new HashMap<>();
        item.put("type", "ItemType_RdToolPsych");
        return item;
    }

    /**
     * Builds twelve rows in display order: the two tool rows, a header picture, one line picture,
     * seven half-width rows that each carry two url/img pairs, and the footer.
     */
    private List<Map<String, Object>> getDataForItems() {
        List<Map<String, Object>> items = new ArrayList<>();
        // rdtool - temp
        items.add(getDataForRdToolTemp());
        // rdtool - psych
        items.add(getDataForRdToolPsych());
        // header
        items.add(getDataForHeader());
        // line
        Map<String, Object> item = new HashMap<>();
        item.put("url", "http://m.vendor.example/news/39.html");
        item.put("img", R.drawable.ad01);
        item.put("type", "ItemType_AdLine");
        items.add(item);

        // The variable is pointed at a fresh map for each row, so rows already added are not
        // changed.
        item = new HashMap<>();
        item.put("url1", "http://m.vendor.example/supply/tcfzl/");
        item.put("img1", R.drawable.ad1);
        item.put("url2", "http://m.vendor.example/supply/tcfzl/");
        item.put("img2", R.drawable.ad2);
        item.put("type", "ItemType_AdHalf");
        items.add(item);

        item = new HashMap<>();
        item.put("url1", "http://m.vendor.example/supply/tdcchy/");
        item.put("img1", R.drawable.ad3);
        item.put("url2", "http://m.vendor.example/supply/tcfzl/");
        item.put("img2", R.drawable.ad4);
        item.put("type", "ItemType_AdHalf");
        items.add(item);

        item = new HashMap<>();
        item.put("url1", "http://m.vendor.example/supply/tdcchy/");
        item.put("img1", R.drawable.ad5);
        item.put("url2", "http://m.vendor.example/supply/bmccdjc/");
        item.put("img2", R.drawable.ad6);
        item.put("type", "ItemType_AdHalf");
        items.add(item);

        item = new HashMap<>();
        item.put("url1", "http://m.vendor.example/supply/tcfzl/");
        item.put("img1", R.drawable.ad7);
        item.put("url2", "http://m.vendor.example/supply/ptsb/");
        item.put("img2", R.drawable.ad8);
        item.put("type", "ItemType_AdHalf");
        items.add(item);

        item = new HashMap<>();
        item.put("url1", "http://m.vendor.example/supply/ptsb/");
        item.put("img1", R.drawable.ad9);
        item.put("url2", "http://m.vendor.example/supply/tcfzl/");
        item.put("img2", R.drawable.ad10);
        item.put("type", "ItemType_AdHalf");
        items.add(item);

        item = new HashMap<>();
        item.put("url1", "http://m.vendor.example/supply/bmclsb/");
        item.put("img1", R.drawable.ad11);
        item.put("url2", "http://m.vendor.example/supply/bmclsb/");
        item.put("img2", R.drawable.ad12);
        item.put("type", "ItemType_AdHalf");
        items.add(item);

        item = new HashMap<>();
        item.put("url1", "http://m.vendor.example/supply/hjjcsb/");
        item.put("img1", R.drawable.ad13);
        item.put("url2", "http://m.vendor.example/supply/ltdjc/");
        item.put("img2", R.drawable.ad14);
        item.put("type", "ItemType_AdHalf");
        items.add(item);

        // footer
        items.add(getDataForFooter());

        return items;
    }

    // 获取版本
    private int getAppVersionCode(Context context) {
        // Stays 0 if the package lookup throws, which makes any positive server code look newer.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

    // 更新版对话框
    private void popVerUpdateAlertDialog() {
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("您有最新版本，是否需要立即更新！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Guards against a null or empty address, as when the server sent a
                        // version code but no address.
                        if (apkDownloadAddress!=null&&apkDownloadAddress.length()>0) {
                            // ACTION_VIEW lets the system choose which app opens the address.
                            Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(apkDownloadAddress));
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("alertdialog", " 请保存数据！");
                    }
                }).show();
    }

    // 个人信息保护指引
    private void popProtocolAlertDialog() {
        // 已同意时，每次启动直接检查权限和版本
        if (!((boolean)SPUtils.get(ctx, "is_show_protocol", true))) {
            // The flag reads true until the agree button stores false, so the dialog shows on
            // every launch before that.
            checkPermission();
            return;
        }

        // The clickable ranges below are fixed character offsets into this string, so any edit
        // before or inside them moves which characters act as links.
        String str = "\n        请你务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款，包括但不限于：为了向你提供工程计算、公司介绍、产品详情、客服通讯、内容分享等服务，" +
                "我们需要收集你的设备信息等修改信息。你可以在\"设置\"中查看、变更、删除个人信息并管理你的授权。你可以在主页面最下方点击" +
                "《服务协议》"+"和" + "《隐私政策》" + "了解详细信息。如你同意，请点击\"同意\"开始接受我们的服务。\n" +
                "        在首次安装时我们会询问您是否授权相关权限：\n" +
                "1. 文件读写权限：保存应用使用状态和版本信息\n" +
                "2. 网络访问权限：获取版本信息以便提示是否有新版本\n";
        SpannableStringBuilder style = new SpannableStringBuilder(str);

        ClickableSpan serviceProtocolSpan = new ClickableSpan () {
            @Override
            public void onClick(View widget) {
                // Both links open ActivityHtmlView, passing an asset path and a title as extras.
                Intent it = new Intent(MainActivity.this, ActivityHtmlView.class);
                it.putExtra("file_path", "/android_asset/serv_proto.html");
                it.putExtra("title", "服务协议");
                startActivity(it);
            }
        };

        ClickableSpan privacyPolicySpan = new ClickableSpan () {
            @Override
            public void onClick(View widget) {
                Intent it = new Intent(MainActivity.this, ActivityHtmlView.class);
                it.putExtra("file_path", "/android_asset/priv_policy.html");
                it.putExtra("title", "隐私政策");
                startActivity(it);
            }
        };
        // Each range runs from its start offset up to, but not including, its end offset.
        style.setSpan(serviceProtocolSpan, 139, 145, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(privacyPolicySpan, 146, 152, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = new TextView(this);
        textView.setText(style);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        // Without LinkMovementMethod the ClickableSpans would not react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        new AlertDialog.Builder(this)
                .setTitle("个人信息保护指引")
                .setView(textView)
                .setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before the permission check, so later launches skip
                        // this dialog.
                        SPUtils.put(ctx, "is_show_protocol", false);
                        checkPermission();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("alertdialog", " 请保存数据！");
                        // Declining ends the process; setCancelable(false) below leaves the two
                        // buttons as the only way to close the dialog.
                        System.exit(0);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
