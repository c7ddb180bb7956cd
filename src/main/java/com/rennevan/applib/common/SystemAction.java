/*
 * Builds implicit Android intents for system settings screens, the browser, SMS, the phone dialer,
 * package install and uninstall, the store page, media playback and email, then starts them from
 * the given Context. The three settings openers start their intent directly. Every other public
 * method hands its intent to the private startActivity helper, which wraps it in a chooser when
 * the first optional dialog title is non-empty. Email building first picks the intent action from
 * the attachment count, then adds recipients, subject and body to that intent. No state is kept
 * between calls.
 */
package com.rennevan.applib.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.rennevan.applib.MainApp;
import com.rennevan.applib.entity.Email;

import java.util.ArrayList;

/**
 * 系统调用类
 */
public class SystemAction {
    /**
     * 打开无线网设置界面
     * @param context
     */
    public static void setWireless(Context context){
        // Settings screens bypass the startActivity helper, so they never take a dialog title and
        // never show a chooser.
        Intent mIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        context.startActivity(mIntent);
    }

    /**
     * 打开Wi-Fi设置界面
     * @param context
     */
    public static void setWiFi(Context context){
        Intent mIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(mIntent);
    }

    /**
     * 打开GPS设置界面
     * @param context
     */
    public static void setGPS(Context context){
        Intent mIntent =new  Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(mIntent);
    }

    /**
     * 打开网页浏览器
     * @param context
     * @param url
     */
    public static void openInternetExplorer(Context context,String url,String ...dialogTitle){
        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_VIEW);
        // Uri.parse throws NullPointerException for a null url, so a null url fails here before
        // any activity is started.
        mIntent.setData(Uri.parse(url));
        startActivity(context,mIntent,dialogTitle);
    }

    /**
     * 打开短信编辑界面
     * @param context
     * @param toTel 收信人号码
     * @param msg 预设短信息内容
     */
    public static void sendSMS(Context context,String toTel,String msg,String ...dialogTitle){
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        Uri smsToUri = Uri.parse("smsto://"+toTel);
        smsIntent.setData(smsToUri);
        // "sms_body" is the extra messaging apps read to prefill the text box.
        smsIntent.putExtra("sms_body", msg);
        startActivity(context,smsIntent,dialogTitle);
    }

    /**
     * 调用打电话界面，
     * <uses-permission android:name="android.permission.CALL_PHONE"/>
     * @param context
     * @param tel 电话号码
     * @param isCall 是否拨打
     */
    public static void callTel(Context context,String tel,boolean isCall,String ...dialogTitle){
        Intent mintent=new Intent();
        // ACTION_CALL places the call at once, while ACTION_DIAL only fills the number into the
        // dialer and waits for the user.
        if (isCall) {//是否立即拨打
            mintent.setAction(Intent.ACTION_CALL);	//直接拨打电话
        }else {
            mintent.setAction(Intent.ACTION_DIAL);
        }
        // The number is appended after "tel:", so tel "123" gives "tel:123".
        mintent.setData(Uri.parse("tel:"+tel));
        startActivity(context,mintent,dialogTitle);
    }

    /**
     * 安装应用程序
     * @param context
     * @param path
     * @param dialogTitle
     */
    public static void installApp(Context context,String path,String ...dialogTitle){
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        Uri mUri = Uri.parse(path);
        // setDataAndType is used because setData clears a previously set type and setType clears
        // the data, so calling them one after the other would lose one value.
        mIntent.setDataAndType(mUri,"application/vnd.android.package-archive");
        startActivity(context,mIntent,dialogTitle);
    }

    /**
     * 卸载应用程序
     * packagename就是包名呗
     * “卸载某个程序只需要知道这个程序的包名就可以了”。
     * @param context
     */
    public static void unInstallApp(Context context,String pageName,String ...dialogTitle){
        // The package name follows the "package:" scheme, so "a.b" becomes "package:a.b".
        Uri packageUri = Uri.parse("package:" + pageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(context,intent,dialogTitle);
    }

    /**
     * 去应用商店进行评论
     * @param context
     */
    public static void goMarket(Context context,String ...dialogTitle){
        // The store page is for the package name returned by MainApp.getPagename(), not for a
        // package passed in by the caller.
        Intent mIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + MainApp.getPagename()));
        startActivity(context,mIntent,dialogTitle);
    }

    /**
     *  视频播放
     * @param context
     * @param path
     * @param dialogTitle
     */
    public static void playerVideo(Context context,String path,String ...dialogTitle){
        playerMedia(context,"video/*",path,dialogTitle);
    }

    /**
     * 音频播放
     * @param context
     * @param path
     * @param dialogTitle
     */
    public static void playerAudio(Context context,String path,String ...dialogTitle){
        playerMedia(context,"audio/*",path,dialogTitle);
    }

    /**
     * 多媒体播放
     * @param context
     * @param type
     * @param path
     * @param dialogTitle
     */
    private static void playerMedia(Context context,String type,String path,String ...dialogTitle){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(path);
        // Data and type are set in one call for the same reason as in installApp, since separate
        // setData and setType calls clear each other.
        intent.setDataAndType(uri, type);
        startActivity(context,intent,dialogTitle);
    }

    /**
     * 邮件发送
     * @param context
     * @param email
     */
    public static void sendEmail(Context context,Email email){
        // A null email returns without starting anything.
        if(email!=null){
            Intent emailIntent;
            // 无附件用SENDTO，单个附件用SEND，多个附件用SEND_MULTIPLE
            if(email.getFilePaths()==null||email.getFilePaths().size()==0){
                emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                if(TextUtils.isEmpty(email.getType())){
                    emailIntent.setType("message/rfc822");
                }else {
                    emailIntent.setType(email.getType());
                }
                emailIntent.setData(Uri.parse("mailto:"));
            }else{
                if(email.getFilePaths()!=null&&email.getFilePaths().size()==1){
                    emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // A single path is parsed to a Uri and stored as one Parcelable in
                    // EXTRA_STREAM.
                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(email.getFilePaths().get(0))); //添加附件
                    // 在声明Intent时，若为附件没有明确类型，可使用setType("application/octet-stream");或setType("*/*");
                    if(TextUtils.isEmpty(email.getType())){
                        emailIntent.setType("application/octet-stream");
                    }else {
                        emailIntent.setType(email.getType());
                    }
                }else {
                    emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                    // With two or more paths, each one is parsed in order and the whole list is
                    // stored in EXTRA_STREAM as an ArrayList<Uri>, which ACTION_SEND_MULTIPLE
                    // expects.
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    for (int i = 0; i < email.getFilePaths().size(); i++) {
                        imageUris.add(Uri.parse(email.getFilePaths().get(i)));
                    }
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    if(TextUtils.isEmpty(email.getType())){
                        emailIntent.setType("application/octet-stream");
                    }else {
                        emailIntent.setType(email.getType());
                    }
                }
            }
            //收件人
            if(email.getToAddresses()!=null){
                // Without attachments one recipient goes in the mailto data. Otherwise recipients go
                // in EXTRA_EMAIL as a String[]. An empty list also takes this branch and stores an empty array.
                if(email.getToAddresses().size()==1&&Intent.ACTION_SENDTO.equals(emailIntent.getAction())){
                    emailIntent.setData(Uri.parse("mailto:"+email.getToAddresses().get(0)));
                }else{
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,email.getToAddresses().toArray(new String[0]));
                }
            }
            // 抄送
            if(email.getCcAddresses()!=null){
                // An empty CC list falls to the else branch and stores an empty array.
                if(email.getCcAddresses().size()==1){
                    // A single CC address is stored as a one-element String[], and several are stored as a
                    // String[].
                    emailIntent.putExtra(Intent.EXTRA_CC, new String[]{email.getCcAddresses().get(0)});
                }else {
                    emailIntent.putExtra(Intent.EXTRA_CC, email.getCcAddresses().toArray(new String[0]));
                }
            }
            // 密送
            if(email.getBccAddresses()!=null){
                // An empty BCC list likewise stores an empty array.
                if(email.getBccAddresses().size()==1){
                    // Same rule as CC: one address is stored as a one-element String[], several as a String[].
                    emailIntent.putExtra(Intent.EXTRA_BCC, new String[]{email.getBccAddresses().get(0)});
                }else {
                    emailIntent.putExtra(Intent.EXTRA_BCC, email.getBccAddresses().toArray(new String[0]));
                }
            }

            // Subject and text are added on every path, including null values returned by the
            // getters.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
            emailIntent.putExtra(Intent.EXTRA_TEXT, email.getText());
            // The dialog title comes from the Email object, so whether a chooser appears follows
            // the same rule as the other actions.
            startActivity(context,emailIntent,email.getDialogTitle());
        }
    }

    /**
     * 启动Activity，有标题时使用选择器
     * @param context
     * @param intent
     * @param dialogTitle
     */
    private static void startActivity(Context context,Intent intent,String ...dialogTitle){
        // A direct start happens when the title array is null or empty or its first element is
        // null or empty. Only dialogTitle[0] is read, so any later titles are ignored. For
        // example, calling with no title starts the intent directly, while a title of "Share"
        // wraps it in a chooser titled "Share".
        if(dialogTitle==null||dialogTitle.length==0||TextUtils.isEmpty(dialogTitle[0])){
            context.startActivity(intent);
        }else{
            context.startActivity(Intent.createChooser(intent,dialogTitle[0]));
        }
    }

}
