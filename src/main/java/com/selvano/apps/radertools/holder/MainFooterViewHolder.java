/*
 * Wires up a footer view once that view is passed to setConvertView. Three buttons each open
 * ActivityHtmlView with a bundled asset page and a screen title, passed as the "file_path" and
 * "title" extras. A TextView shows the installed version, and the company info area opens a web
 * page in an outside viewer through ACTION_VIEW. The Context given to the constructor is the one
 * used to start every activity.
 */
package com.selvano.apps.radertools.holder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvano.apps.radertools.ActivityHtmlView;
import com.selvano.apps.radertools.R;

public class MainFooterViewHolder {
    public ViewGroup convertView = null;

    private Context context;
    public MainFooterViewHolder(Context context){
        this.context = context;
    }

    public void setConvertView(ViewGroup convertView){
        // The view is kept in the public field so callers can reach it after binding.
        this.convertView = convertView;

        TextView verTextView = convertView.findViewById(R.id.verTextView);
        LinearLayout companyInfoLayout = convertView.findViewById(R.id.companyInfoLL);
        Button servprotBtn = convertView.findViewById(R.id.servProtBtn);
        Button privpolicyBtn = convertView.findViewById(R.id.privPolicyBtn);
        Button childpolicyBtn = convertView.findViewById(R.id.childPPBtn);

        servprotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent htmlViewIntent = new Intent(context, ActivityHtmlView.class);
                htmlViewIntent.putExtra("file_path", "/android_asset/serv_proto.html");
                // The three titles name the service agreement, privacy policy and children's
                // policy, matching the three asset pages.
                htmlViewIntent.putExtra("title", "服务协议");
                context.startActivity(htmlViewIntent);
            }
        });

        privpolicyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent htmlViewIntent = new Intent(context, ActivityHtmlView.class);
                htmlViewIntent.putExtra("file_path", "/android_asset/priv_policy.html");
                htmlViewIntent.putExtra("title", "隐私政策");
                context.startActivity(htmlViewIntent);
            }
        });

        childpolicyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent htmlViewIntent = new Intent(context, ActivityHtmlView.class);
                htmlViewIntent.putExtra("file_path", "/android_asset/children_pp.html");
                htmlViewIntent.putExtra("title", "儿童政策");
                context.startActivity(htmlViewIntent);
            }
        });

        try {
            // Flags 0 asks only for basic package details, which include versionName and
            // versionCode.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Example: versionName 1.2.0 and versionCode 12 give "v1.2.0_12".
            String versionInfo = "v" + packageInfo.versionName + "_" + String.valueOf(packageInfo.versionCode);
            verTextView.setText(versionInfo);
        }
        catch (Exception e) {
            // If the package lookup fails, the error is logged and the TextView keeps its layout
            // text.
            Log.e("VersionInfo", "Exception", e);
        }

        companyInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opens in whichever app handles ACTION_VIEW for it, outside this app.
                Uri uri = Uri.parse("http://www.app-vendor.example/instrument/");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                context.startActivity(intent);
            }
        });
    }

}
