/*
 * Shows two blocking alert dialogs: a version-update notice whose button opens a download address,
 * and a personal-information notice that stops appearing once the user agrees. The notice stores
 * its answer through SPUtils under the is_read_protocol key, where true means it is still
 * unanswered. Its text has three clickable ranges, and each one opens an HTML page from the app's
 * assets in ActivityHtmlView.
 */
package com.selvano.apps.radertools.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.selvano.apps.radertools.ActivityHtmlView;
import com.selvano.apps.radertools.SPUtils;

public class Manager {
    private Context context;
    private String apkDownloadAddress;
    public Manager(Context context) {
        this.context = context;
    }

    public void popVerUpdateAlertDialog(String content, String downloadAddress) {
        // Kept in a field so the button's listener reads it at click time; a later call replaces
        // the address for any dialog still open.
        apkDownloadAddress = downloadAddress;
        new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null or empty address only closes the dialog, which the user cannot
                        // dismiss any other way.
                        if (apkDownloadAddress != null && apkDownloadAddress.length() > 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(apkDownloadAddress));
                            context.startActivity(intent);
                        }
                    }
                })
                .show();
    }

    public void popProtocolAlertDialog() {
        // true is passed as the fallback, so with nothing stored yet the notice is shown; agreeing
        // stores false and later calls return early.
        boolean isReadProtocol = (boolean) SPUtils.get(context, "is_read_protocol", true);
        if (!isReadProtocol) {
            return;
        }

        // The span offsets below are fixed indexes into this exact text, so editing it, including
        // the leading newline and spaces, moves which characters are clickable.
        SpannableStringBuilder builder = new SpannableStringBuilder("\n" +
                "        请你务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款，包括但不限于：为了向你提供工程计算、公司介绍、产品详情、客服通讯、内容分享等服务，我们需要收集你的设备信息等修改信息。你可以在\"设置\"中查看、变更、删除个人信息并管理你的授权。你可以在主页面最下方点击《服务协议》和《隐私政策》以及《儿童个人信息保护政策》了解详细信息。如你同意，请点击\"同意\"开始接受我们的服务。\n" +
                "        在首次安装时我们会询问您是否授权相关权限：\n" +
                "1. 文件读写权限：保存应用使用状态和版本信息\n" +
                "2. 网络访问权限：获取版本信息以便提示是否有新版本\n");

        // 设置一个ClickableSpan控制点击事件
        ClickableSpan serviceProtocolSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityHtmlView.class);
                // Names a file in the app's assets folder by its /android_asset/ path; the three
                // spans differ only in file and title.
                intent.putExtra("file_path", "/android_asset/serv_proto.html");
                intent.putExtra("title", "服务协议");
                context.startActivity(intent);
            }
        };

        // 设置一个ClickableSpan控制点击事件
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityHtmlView.class);
                intent.putExtra("file_path", "/android_asset/priv_policy.html");
                intent.putExtra("title", "隐私政策");
                context.startActivity(intent);
            }
        };

        // 设置一个ClickableSpan控制点击事件
        ClickableSpan childrenPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityHtmlView.class);
                intent.putExtra("file_path", "/android_asset/children_pp.html");
                intent.putExtra("title", "儿童政策");
                context.startActivity(intent);
            }
        };


        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        builder.setSpan(serviceProtocolSpan, 139,139+6,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置可点击的文字起始位置及结束位置
        builder.setSpan(privacyPolicySpan, 146,146+6,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置可点击的文字起始位置及结束位置
        builder.setSpan(childrenPolicySpan, 154,154+12,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置可点击的文字起始位置及结束位置

        TextView contentView = new TextView(context);
        contentView.setText(builder);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17); //设置文字大小
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        contentView.setMovementMethod(LinkMovementMethod.getInstance()); //绑定TextView

        new AlertDialog.Builder(context)
                .setTitle("个人信息保护指引")
                .setView(contentView)
                .setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SPUtils.put(context, "is_read_protocol", false);
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("alertdialog", " 请保存数据！");
                        // Refusing ends the whole process at once, so nothing is stored and the
                        // notice appears again on the next call.
                        System.exit(0);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
