/*
 * Gates entry to MainActivity behind a consent step. onCreate reads an "agree" flag from private
 * SharedPreferences and either forwards at once or shows a non-cancelable dialog inflated from
 * dialog_guide. Public View-taking handlers open full-screen text dialogs filled from asset files,
 * close them, or record the decision. onClickAgree stores agree=true and hands off through
 * goToMainActivity, so later launches skip the dialog. onClickDisagree needs two taps before it
 * ends the process.
 */
package demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.szyy.wzyjdkgrs.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * The three Dialog fields are created on first use and kept, so repeat clicks reuse them instead
 * of stacking new windows.
 */
public class AgreementToInform extends Activity {

    protected static final String TAG = "AgreementToInform";
    SharedPreferences data;
    SharedPreferences.Editor editor;
    Dialog dialog;
    Dialog privacyDialog;
    Dialog ruleDialog;
    ACache mCache;

    /**
     * Starts true, so the first disagree tap only clears it. It lives only in this instance, so a
     * recreated activity needs two taps again.
     */
    private boolean mFirstCancel = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCache = ACache.get(AgreementToInform.this);
        // The cached value is read here only to be logged; the decision below uses
        // SharedPreferences alone.
        String privacy = mCache.getAsString("privacy");
        Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!" + privacy);

        Log.e(TAG, "showPrivacy");
        data = getSharedPreferences("D ata", MODE_PRIVATE);
        editor = data.edit();
        // A missing key yields false, so a fresh install always reaches showPrivacy.
        boolean agree = data.getBoolean("agree", false);
        if (!agree) {
            showPrivacy("privacy.txt");
            Log.e(TAG, "++++++++++++++++++++进去隐私协议");
        } else {
            //进入主Activity
            goToMainActivity();
        }
    }

    /**
     * Returns the whole asset text, or null if opening or reading throws IOException;
     * try-with-resources closes the stream either way.
     */
    public String initAssets(String file) {
        // 打开文件open参数可以是文件名也可以是具体路径
        try (InputStream inputStream = getAssets().open(file)) {
            return getString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the stream line by line and rejoins each line with "\n", so "a\r\nb" becomes "a\nb\n"
     * and an empty stream gives "".
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        // 读取出错时继续读取
        while (true) {
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void showPrivacy(String file) {
        initAssets(file);
        View contentView = LayoutInflater.from(AgreementToInform.this).inflate(R.layout.dialog_guide, null);
        // show() both builds and displays the dialog. onClickAgree dismisses this same field, so
        // it relies on showPrivacy having run first.
        dialog = new AlertDialog.Builder(AgreementToInform.this).setView(contentView).show();

        DisplayMetrics dm = new DisplayMetrics();
        dm.setToDefaults();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // With cancelable off, the back key and outside touches do not close it; only the handlers
        // do.
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(R.color.colorPrimaryDark);
    }

    /**
     * 禁止字体大小变化
     */
    @Override
    public Resources getResources() {
        // Resetting to a default Configuration on every call sets fontScale back to 1.0, so the
        // system font-size setting does not scale this screen's text.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * 用户协议
     */
    public void onClickYonhuXieYi(View view) {
        String rule = initAssets("userrule.txt");
        View contentView = LayoutInflater.from(AgreementToInform.this).inflate(R.layout.dialog_privacy_show, null);
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        tvTitle.setText("用户服务协议");
        TextView tvContent = contentView.findViewById(R.id.tv_content);
        tvContent.setText(rule);
        // The first call sizes the window to the display's full pixel width and height; later
        // calls only show the existing dialog again.
        if (ruleDialog == null) {
            ruleDialog = new AlertDialog.Builder(AgreementToInform.this).setView(contentView).show();

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = ruleDialog.getWindow().getAttributes();
            params.width = dm.widthPixels;
            params.height = dm.heightPixels;
            ruleDialog.setCancelable(false);
            ruleDialog.getWindow().setAttributes(params);
            ruleDialog.getWindow().setBackgroundDrawableResource(R.color.colorPrimaryDark);
        } else {
            ruleDialog.show();
        }
        // The marker is written on every open, including reopenings.
        mCache.put("rule-done", "done");
    }

    /**
     * 隐私协议
     */
    public void onClickYinsiXieYi(View view) {
        String privacy = initAssets("privacy.txt");
        View contentView = LayoutInflater.from(AgreementToInform.this).inflate(R.layout.dialog_privacy_show, null);
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        tvTitle.setText("隐私保护指引");
        TextView tvContent = contentView.findViewById(R.id.tv_content);
        tvContent.setText(privacy);
        if (privacyDialog == null) {
            privacyDialog = new AlertDialog.Builder(AgreementToInform.this).setView(contentView).show();

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = privacyDialog.getWindow().getAttributes();
            params.width = dm.widthPixels;
            params.height = dm.heightPixels;
            privacyDialog.setCancelable(false);
            privacyDialog.getWindow().setAttributes(params);
            privacyDialog.getWindow().setBackgroundDrawableResource(R.color.colorPrimaryDark);
        } else {
            privacyDialog.show();
        }
        mCache.put("privacy-done", "done");
    }

    /**
     * 关闭对话框
     */
    public void onClickCloseDialog(View view) {
        // The null and isShowing checks let this run safely when either dialog was never opened or
        // is already hidden.
        if (null != privacyDialog && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        if (null != ruleDialog && ruleDialog.isShowing()) {
            ruleDialog.dismiss();
        }
    }


    /**
     * 同意按钮
     */
    public void onClickAgree(View view) {
        mCache.put("privacy", "done");
        dialog.dismiss();
        editor.putBoolean("agree", true);
        // commit() writes synchronously, so the flag is stored before this activity finishes.
        editor.commit();
        //进入主Activity
        goToMainActivity();
    }

    /**
     * 不同意按钮，第一次不可点，第二次才可点
     */
    public void onClickDisagree(View view) {
        // Trace: first tap turns mFirstCancel from true to false and nothing else happens; the
        // second tap finishes the activity and System.exit(0) ends the process.
        if (!mFirstCancel) {
            finish();
            System.exit(0);
        } else {
            mFirstCancel = false;
        }
    }

    private void goToMainActivity() {
        Intent intent = new Intent(AgreementToInform.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return to the consent dialog.
        finish();
    }
}
