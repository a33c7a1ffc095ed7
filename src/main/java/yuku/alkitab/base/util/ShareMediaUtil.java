/*
 * Builds and launches the system share sheet for plain text. Both shareOnOtherSocialMedia
 * overloads query every activity that handles ACTION_SEND with text/plain. They put each one whose
 * package name contains "facebook" into an exclusion set, then start a chooser that hides those
 * components. The first overload uses a fixed subject, may append a store link depending on a
 * preference, and can add the new-task flag; the second takes its subject and chooser title from
 * the caller. shareViaFacebook instead shows the Facebook SDK's ShareDialog with link content
 * built from whichever arguments are non-null.
 */
package yuku.alkitab.base.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import yuku.afw.storage.Preferences;
import yuku.alkitab.debug.R;

public class ShareMediaUtil {

    /**
     * addFlagNewTask is unboxed at each check, so passing null throws NullPointerException. Set it
     * when context is not an Activity, since starting an activity from such a context requires
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void shareOnOtherSocialMedia(Context context, String msg, Boolean addFlagNewTask) {
        List<Intent> targetedShareIntents = new ArrayList<>();
        Set<ComponentName> excludeComponentNames = new HashSet<>();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
        // If no app can handle a text share, the method returns without showing anything.
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                String packageName = info.activityInfo.packageName;
                // The test is a case-insensitive substring match on the package name, so
                // "com.facebook.katana" is excluded, as is any package with "facebook" anywhere in
                // it.
                if (!packageName.toLowerCase().contains("facebook")) {
                    Intent targetedShare = new Intent();
                    targetedShare.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    targetedShare.setAction(Intent.ACTION_SEND);
                    targetedShare.setType("text/plain");
                    targetedShare.setPackage(packageName);
                    targetedShare.putExtra(Intent.EXTRA_SUBJECT, "Share Verse");
                    if (Preferences.getBoolean(context.getString(R.string.pref_copyWithShareUrl_key), context.getResources().getBoolean(R.bool.pref_copyWithShareUrl_default))) {
                        targetedShare.putExtra(Intent.EXTRA_TEXT, msg + "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
                    } else {
                        targetedShare.putExtra(Intent.EXTRA_TEXT, msg);
                    }
                    targetedShareIntents.add(targetedShare);
                } else {
                    excludeComponentNames.add(new ComponentName(packageName, info.activityInfo.name));
                }
            }
            share.putExtra(Intent.EXTRA_SUBJECT, "Share Verse");
            // The preference is read with its resource default. When it is true, the text becomes
            // msg, then a blank line, then a store listing link ending in this app's package name.
            // For example, msg "John 3:16" becomes "John 3:16", two newlines, and the link.
            if (Preferences.getBoolean(context.getString(R.string.pref_copyWithShareUrl_key), context.getResources().getBoolean(R.bool.pref_copyWithShareUrl_default))) {
                share.putExtra(Intent.EXTRA_TEXT, msg + "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
            } else {
                share.putExtra(Intent.EXTRA_TEXT, msg);
            }
            if (!excludeComponentNames.isEmpty()) {
                Intent chooserIntent = Intent.createChooser(share, context.getResources().getString(R.string.share_text));
                // The cast lets the ComponentName[] go in as a Parcelable array extra, which the
                // chooser reads to drop those entries from its list.
                chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, (Parcelable[]) excludeComponentNames.toArray(new ComponentName[]{}));
                if (addFlagNewTask) {
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(chooserIntent);
            } else {
                // No matching apps were found, so the chooser is started without an exclusion
                // list.
                Intent chooserIntent = Intent.createChooser(share, context.getResources().getString(R.string.share_text));
                if (addFlagNewTask) {
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(chooserIntent);
            }
        }
    }

    /**
     * Like the first overload, except that a null subject leaves out EXTRA_SUBJECT, msg is sent
     * exactly as given with no link, chooserText titles the chooser, and no new-task flag is set,
     * so context must be able to start activities directly, such as an Activity.
     */
    public static void shareOnOtherSocialMedia(Context context, String msg, String subject, String chooserText) {
        List<Intent> targetedShareIntents = new ArrayList<>();
        Set<ComponentName> excludeComponentNames = new HashSet<>();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                String packageName = info.activityInfo.packageName;
                if (!packageName.toLowerCase().contains("facebook")) {
                    Intent targetedShare = new Intent();
                    targetedShare.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    targetedShare.setAction(Intent.ACTION_SEND);
                    targetedShare.setType("text/plain");
                    targetedShare.setPackage(packageName);
                    if (subject != null) {
                        targetedShare.putExtra(Intent.EXTRA_SUBJECT, subject);
                    }
                    targetedShare.putExtra(Intent.EXTRA_TEXT, msg);
                    targetedShareIntents.add(targetedShare);
                } else {
                    excludeComponentNames.add(new ComponentName(packageName, info.activityInfo.name));
                }
            }
            if (subject != null) {
                share.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            share.putExtra(Intent.EXTRA_TEXT, msg);
            if (!excludeComponentNames.isEmpty()) {
                Intent chooserIntent = Intent.createChooser(share, chooserText);
                chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, (Parcelable[]) excludeComponentNames.toArray(new ComponentName[]{}));
                context.startActivity(chooserIntent);
            } else {
                context.startActivity(Intent.createChooser(share, chooserText));
            }
        }
    }

    /**
     * Each call creates its own CallbackManager and ShareDialog. A successful share or an error
     * shows a toast, and a cancel does nothing.
     */
    static public void shareViaFacebook(Activity activity, Uri URL, String title, String quotes, String description, Uri ImageUrl) {
        CallbackManager callbackManager;
        ShareDialog shareDialog;

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Toast.makeText(activity, "Thanks for sharing  experience", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(activity, "Some error occur please try later", Toast.LENGTH_SHORT).show();
                    }

                });
        try {
            // If the dialog cannot show link content, nothing appears and the user gets no
            // message.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                // Each field is set only when its argument is non-null, so null parameters are
                // left out of the shared content.
                if (URL != null)
                    builder.setContentUrl(URL);
                if (title != null)
                    builder.setContentTitle(title);
                if (quotes != null)
                    builder.setQuote(quotes);
                if (description != null)
                    builder.setContentDescription(description);
                if (ImageUrl != null)
                    builder.setImageUrl(ImageUrl);
                shareDialog.show(builder.build());
            }
        } catch (Exception e) {
            // Any exception thrown while building or showing the dialog is logged and reported to
            // the user with a toast instead of propagating.
            e.printStackTrace();
            Toast.makeText(activity, "Unable to share on facebook", Toast.LENGTH_SHORT).show();
        }
    }
}
