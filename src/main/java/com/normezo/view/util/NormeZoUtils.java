/*
 * Static helpers for the SDK's screens. They cover touch hit-testing against a window, text and
 * background styling, share and email intents built by probing installed packages,
 * storage-permission checks, and mapping an app type to a default icon and header color resource.
 * In the email path, getDefaultEmailPackage walks EMAIL_PACKAGES through findIntentForPackage, and
 * the package it finds can then go to generateEmailIntent, which fills addresses from
 * NormeZo.getConf(). Storage checks go from addShareImageIntentParams to isExternalStorageReadable
 * to canAccessExternalStorage to hasPermission, which picks a runtime or install-time check by API
 * level. The class keeps no mutable state; its only fields are static final.
 */
package com.normezo.view.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.TextView;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoGeneralCons;
import com.normezo.sdk.NormeZoLogger;

import java.io.File;
import java.util.List;

public class NormeZoUtils {

    public static final String TAP_REASON_SDK_LOG_TAG = "NormeZo";

    /**
     * Order is significant: getDefaultEmailPackage returns the first entry that resolves, so
     * earlier entries win when several of these apps are installed.
     */
    private static final String[] EMAIL_PACKAGES = {NormeZoGeneralCons.NormeZoAppType.EMAIL.getDefaultPackage(),
            "com.yahoo.mobile.client.android.mail", "com.outlook.Z7", "ru.mail.mailapp"};

    /**
     * Compares raw event coordinates with the decor view's size, so the event's coordinates must
     * be relative to that window. The bounds are widened on every side by the window touch slop:
     * with slop 16 and width 1080, x = -10 is inside and x = 1100 is out, since 1100 > 1096.
     */
    public static boolean isOutOfBounds(MotionEvent event, Context context , Window window) {
        // The casts truncate toward zero, so x = -16.7 becomes -16, which is not below -16 and
        // counts as inside.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = window.getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth()+slop))
                || (y > (decorView.getHeight()+slop));
    }

    /**
     * The bold path keeps the current family and adds BOLD. For NORMAL, TextView applies the given
     * typeface as is, so passing a bold typeface alone would keep it bold; a NORMAL variant is
     * derived from it first.
     */
    public static void setTextViewStyle(TextView textView, boolean isBold) {
        if(isBold) {
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }else {
            textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        }
    }

    /**
     * pressedColor 0 is the fully transparent ARGB value, and a clickable view shows it while
     * pressed.
     */
    public static void setBackgroundColor(View view, int backgroundColor) {
        setBackgroundColor(view, backgroundColor , 0);
    }

    /**
     * A stroke resource id of 0 means the four-argument form draws no border.
     */
    public static void setBackgroundColor(View view, int backgroundColor, int pressedColor) {
        setBackgroundColor(view, backgroundColor , pressedColor, 0);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundColor(View view, int backgroundColor, int pressedColor, int strokeColorResourceId) {
        GradientDrawable gradientDrawable =new GradientDrawable();
        gradientDrawable.mutate();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(backgroundColor);
        // Resource id 0 is never valid, so it serves as "no border"; otherwise a 1 px stroke is
        // drawn in the resolved color.
        if(strokeColorResourceId != 0) {
            gradientDrawable.setStroke(1 , view.getResources().getColor(strokeColorResourceId));
        }

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed state is added only if the view is clickable at call time; making it
        // clickable later does not add one.
        if(view.isClickable()) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        }
        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state. It must therefore be added last, or the pressed entry would never be reached.
        stateListDrawable.addState(new int [] {}, gradientDrawable);
        // setBackground exists from API 16 (JELLY_BEAN); older devices fall back to the deprecated
        // setBackgroundDrawable, which @TargetApi keeps lint from flagging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(stateListDrawable);
        } else {
            view.setBackgroundDrawable(stateListDrawable);
        }
    }

    /**
     * Builds an ACTION_SEND text/plain intent pinned to the given package. It returns that intent
     * only if some default activity in the package resolves it, and returns null for a null
     * package or no match. Each call returns a new intent that the caller may fill in.
     */
    public static Intent findIntentForPackage(PackageManager packageManager , String packageName) {
        Intent intent = null;
        if(packageName != null) {
            final Intent candidate = new Intent(android.content.Intent.ACTION_SEND);
            candidate.setType("text/plain");
            candidate.setPackage(packageName);

            // See if the app can resolve the intent
            final List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(candidate, PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfoList != null && !resInfoList.isEmpty()) {
                intent = candidate;
            }
        }
        return intent;
    }

    /**
     * Returns the first EMAIL_PACKAGES entry that can receive a text/plain send, or null when none
     * is installed.
     */
    public static String getDefaultEmailPackage(PackageManager packageManager) {
        String defaultEmailPackage = null;
        for (String emailPackage : EMAIL_PACKAGES) {
            Intent emailIntent = findIntentForPackage(packageManager, emailPackage);
            if (emailIntent != null) {
                defaultEmailPackage = emailPackage;
                break;
            }
        }
        return defaultEmailPackage;
    }

    public static void changeDrawableColor(Drawable drawable , int color) {
        // MULTIPLY scales each channel by the color, so white pixels take the color exactly and
        // black pixels stay black.
        drawable.setColorFilter(color , PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Sends to the configured support address with no body text.
     */
    public static Intent generateFeedbackEmailIntent(PackageManager packageManager, String packageName, String subject) {
        return generateEmailIntent(packageManager  , packageName ,subject, NormeZo.getConf().getSupportEmail() , null );
    }

    /**
     * Returns null when the package cannot resolve a send intent. Empty or null address and
     * content are left out, but the subject is always put, even if null.
     */
    public static Intent generateEmailIntent(PackageManager packageManager, String packageName,String subject, String supportEmail, String content) {
        Intent returnIntent = null;
        Intent mailIntentLocal = findIntentForPackage(packageManager, packageName);
        if(mailIntentLocal != null) {
            if(!TextUtils.isEmpty(supportEmail)) {
                mailIntentLocal.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
            }
            if(!TextUtils.isEmpty(content)) {
                mailIntentLocal.putExtra(Intent.EXTRA_TEXT, content);
            }
            // The default support address is added as CC only when feedback monitoring is on and
            // isDefaultSupportMail() is false; otherwise only the To address is set.
            if(NormeZo.getConf().isMonitorUserFeedback() && !NormeZo.getConf().isDefaultSupportMail()) {
                mailIntentLocal.putExtra(Intent.EXTRA_CC, new String[]{NormeZo.getConf().getDefaultSupportEmail()});
            }
            mailIntentLocal.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The package was matched in findIntentForPackage using text/plain; this type replaces
            // that one afterwards and is not resolved again here.
            mailIntentLocal.setType("message/text");
            returnIntent = mailIntentLocal;
        }
        return returnIntent;
    }

    //Circle round
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void createRoundView(View view, int backgroundColor , int strokeColor) {
        // Draws an OVAL, which fills the view's bounds, so the result is a circle only when the
        // view is square. A non-zero strokeColor adds a 3 px border.
        GradientDrawable gradientDrawable =new GradientDrawable();
        gradientDrawable.mutate();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(backgroundColor);
        if(strokeColor != 0) {
            gradientDrawable.setStroke(3,strokeColor);
        }
        // Same API 16 split as in setBackgroundColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(gradientDrawable);
        } else {
            view.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * True only when canAccessExternalStorage passes and the state is mounted or mounted
     * read-only. Any Throwable, including one from the permission checks, yields false.
     */
    public static boolean isExternalStorageReadable(Context context) {
        try {
            if(canAccessExternalStorage(context)) {
                String state = Environment.getExternalStorageState();
                return Environment.MEDIA_MOUNTED.equals(state) ||
                        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            } else {
                return false;
            }
        }catch (Throwable ignore) {
            return false;
        }
    }

    private static boolean canAccessExternalStorage(Context context) {
        // Traced by API level: on 19 and above the method returns true whatever is granted. Below
        // 19, `can` can only be true when can19 is false, which there means WRITE is not granted,
        // so `can` is false. Thus on API 18, granting WRITE returns true and lacking it returns
        // false.
        boolean can19 = (Build.VERSION.SDK_INT <= 19) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE.toString(), context);
        boolean can = !can19 && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE.toString(), context)
                && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, context);
        return (Build.VERSION.SDK_INT >= 19) || can19 || can;
    }

    /**
     * checkSelfPermission exists only from API 23, where permissions are granted at runtime.
     * Earlier levels ask PackageManager about this app's install-time grants. Both paths return
     * false for a null context or empty permission.
     */
    public static boolean hasPermission(String permission, Context context) {
        if(Build.VERSION.SDK_INT < 23) {
            return hasPermissionPreM(permission, context);
        }else {
            return hasPermissionPostM(permission, context);
        }
    }

    @TargetApi(23)
    private static boolean hasPermissionPostM(String permission, Context context) {
        int result = PackageManager.PERMISSION_DENIED;
        try {
            if (context != null && !TextUtils.isEmpty(permission)) {
                result = context.checkSelfPermission(permission);
            }
        } catch (Throwable th) {
            NormeZoLogger.innerErrorLog(th);
        }
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean hasPermissionPreM(String permission, Context context) {
        int result = PackageManager.PERMISSION_DENIED;
        try {
            if (context != null && !TextUtils.isEmpty(permission)) {
                result = context.getPackageManager().checkPermission(permission, context.getPackageName());
            }
        } catch (Throwable th) {
            NormeZoLogger.innerErrorLog(th);
        }
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Uses a default border width of 3 px.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void createBorderWithRoundedCorners(View view, int backgroundColor, int borderColor, float corners) {
        createBorderWithRoundedCorners(view, backgroundColor, borderColor, corners, 3);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void createBorderWithRoundedCorners(View view, int backgroundColor, int borderColor, float corners, int borderWidth) {
        // The corner radius in pixels applies to all four corners. A stroke is always set, even
        // when borderColor is 0.
        GradientDrawable gradientDrawable =new GradientDrawable();
        gradientDrawable.mutate();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(corners);
        gradientDrawable.setStroke(borderWidth,borderColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(gradientDrawable);
        } else {
            view.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * The name is a bare resource name without a type prefix; getIdentifier returns 0 when no
     * drawable by that name exists in the app package.
     */
    public static int getDrawableResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name ,"drawable" , context.getPackageName());
    }


    /**
     * Changes the intent only when the path is non-empty, storage is readable and the file exists;
     * otherwise the intent is left as it was. Any exception is swallowed, leaving the intent
     * possibly unchanged.
     */
    public static void addShareImageIntentParams(Intent shareIntent, String pathToFile, Context context) {
        try {
            if(!TextUtils.isEmpty(pathToFile) && NormeZoUtils.isExternalStorageReadable(context)) {
                File file = new File(pathToFile);
                if (file.exists()) {
                    Uri uri = Uri.parse("file://" + pathToFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("*/*");
                }
            }
        }catch (Exception ignore) {

        }
    }

    public static Drawable getAppIcon(Context context) {
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }

    public static int getDefaultTopIconByAppType(NormeZoGeneralCons.NormeZoAppType normeZoAppType){
        // Types with no case of their own, such as EMAIL, keep tap_reason_10. A null argument
        // makes the enum switch throw NullPointerException.
        int drawableId = R.drawable.tap_reason_10;
        switch (normeZoAppType) {
            case FACEBOOK:
                drawableId = R.drawable.tap_reason_facebook_6;
                break;
            case TWITTER:
                drawableId = R.drawable.tap_reason_19;
                break;
            case WHATSAPP:
                drawableId = R.drawable.tap_reason_whatsapp_3;
                break;
            case KAKAO:
                drawableId = R.drawable.tap_reason_kakao_2;
                break;
            case VK:
                drawableId = R.drawable.tap_reason_vk_3;
                break;
            case WECHAT:
                drawableId = R.drawable.tap_reason_wechat_2;
                break;
            case KIK:
                drawableId = R.drawable.tap_reason_kik_1;
                break;
            case LINE:
                drawableId = R.drawable.tap_reason_line_2;
                break;
            case VIBER:
                drawableId = R.drawable.tap_reason_viber_1;
                break;
            case SMS:
                drawableId = R.drawable.tap_reason_sms_1;
                break;
            case HANGOUTS:
                drawableId = R.drawable.tap_reason_google_hangouts_1;
                break;
            case SKYPE:
                drawableId = R.drawable.tap_reason_skype_1;
                break;
            case SLACK:
                drawableId = R.drawable.tap_reason_slack_3;
                break;
            case ODNOKLASSNIKI:
                drawableId = R.drawable.tap_reason_ok_2;
                break;
            case SNAPCHAT:
                drawableId = R.drawable.tap_reason_snapchat_1;
                break;
            case INSTAGRAM:
                drawableId = R.drawable.tap_reason_instagram_6;
                break;
            case PINTEREST:
                drawableId = R.drawable.tap_reason_pinterest_1;
                break;
            case LINKEDIN:
                drawableId = R.drawable.tap_reason_linkedin_1;
                break;
            case TUMBLER:
                drawableId = R.drawable.tap_reason_tumbler_1;
                break;
            case GROUPME:
                drawableId = R.drawable.tap_reason_group_me_1;
                break;
            case TANGO:
                drawableId = R.drawable.tap_reason_tango_1;
                break;
            case IMO:
                drawableId = R.drawable.tap_reason_imo_1;
                break;
            case TELEGRAM:
                drawableId = R.drawable.tap_reason_telegram_6;
                break;
            case GOOGLE_MESSENGER:
                drawableId = R.drawable.tap_reason_google_messanger_1;
                break;
            default:
                break;
        }
        return drawableId;
    }

    public static int getDefaultHeaderColorResource(NormeZoGeneralCons.NormeZoAppType normeZoAppType){
        // Types with no case of their own keep white. As with the icon lookup, a null type throws
        // NullPointerException at the switch.
        int color = R.color.tap_reason_white;
        switch (normeZoAppType) {
            case FACEBOOK:
                color = R.color.tap_reason_facebook_title;
                break;
            case TWITTER:
                color = R.color.tap_reason_twitter_title;
                break;
            case WHATSAPP:
                color = R.color.tap_reason_whatsapp_title;
                break;
            case KAKAO:
                color = R.color.tap_reason_kakao_title;
                break;
            case VK:
                color = R.color.tap_reason_vk_title;
                break;
            case WECHAT:
                color = R.color.tap_reason_wechat_title;
                break;
            case KIK:
                color = R.color.tap_reason_kik_title;
                break;
            case LINE:
                color = R.color.tap_reason_line_title;
                break;
            case VIBER:
                color = R.color.tap_reason_viber_title;
                break;
            case SMS:
                color = R.color.tap_reason_sms_title;
                break;
            case HANGOUTS:
                color = R.color.tap_reason_google_hangouts_title;
                break;
            case SKYPE:
                color = R.color.tap_reason_skype_title;
                break;
            case SLACK:
                color = R.color.tap_reason_slack_title;
                break;
            case ODNOKLASSNIKI:
                color = R.color.tap_reason_odnoklassniki_title;
                break;
            case SNAPCHAT:
                color = R.color.tap_reason_snapchat_title;
                break;
            case INSTAGRAM:
                color = R.color.tap_reason_instagram_title;
                break;
            case PINTEREST:
                color = R.color.tap_reason_pinterest_title;
                break;
            case LINKEDIN:
                color = R.color.tap_reason_linkedin_title;
                break;
            case TUMBLER:
                color = R.color.tap_reason_tumbler_title;
                break;
            case GROUPME:
                color = R.color.tap_reason_groupme_title;
                break;
            case TANGO:
                color = R.color.tap_reason_tango_title;
                break;
            case IMO:
                color = R.color.tap_reason_imo_title;
                break;
            case TELEGRAM:
                color = R.color.tap_reason_telegram_title;
                break;
            case GOOGLE_MESSENGER:
                color = R.color.tap_reason_google_messenger_title;
                break;
            default:
                break;
        }
        return color;
    }
}
