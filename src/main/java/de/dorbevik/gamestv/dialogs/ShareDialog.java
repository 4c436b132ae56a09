/*
 * Shows a dialog that lists the activities able to receive plain-text ACTION_SEND, sorted by
 * label, and shares the video set through setVideo with the one the user taps. The choice depends
 * on the package: Facebook gets its SDK share dialog, a fixed list of messaging packages and the
 * Twitter package get text-only intents bound to that package, and every other activity gets text
 * plus the video's image. That image is fetched by the inner PrepareImage task, which then starts
 * the share and closes the dialog. setVideo must be called before an item is tapped, because every
 * branch reads the video.
 */
package de.dorbevik.gamestv.dialogs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.facebook.widget.FacebookDialog;

import de.dorbevik.gamestv.R;
import de.dorbevik.gamestv.activities.FacebookShareDialogActivity;
import de.dorbevik.gamestv.adapter.ShareAdapter;
import de.dorbevik.gamestv.entities.Video;
import de.dorbevik.gamestv.utils.AnalyticUtils;
import de.dorbevik.gamestv.utils.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = ShareDialog.class.getSimpleName();
    /**
     * This link is added to every shared text and set as the Facebook share link.
     */
    private static final String SHARING_LINK = "http://bit.ly/1x3hrzB";
    /**
     * Set in onViewCreated; the tap handler and PrepareImage both use it to start activities and
     * read resources.
     */
    private Context context;
    private ListView listView;
    private ProgressBar progressBar;
    private Video video;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_share, container);
        // Asked for here because a window feature must be requested before the dialog gets its
        // content view, which comes after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        listView = (ListView) view.findViewById(R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		return view;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Flag 0 asks for every matching activity; sorting by display name gives the list a
        // stable, readable order.
        List<ResolveInfo> chooserIntentList = packageManager.queryIntentActivities(intent, 0);
        Collections.sort(chooserIntentList, new ResolveInfo.DisplayNameComparator(packageManager));
        ShareAdapter shareAdapter = new ShareAdapter(context, packageManager, chooserIntentList);
        listView.setAdapter(shareAdapter);
        listView.setOnItemClickListener(this);
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int selectedPosition, long id) {
        // The cast assumes the ShareAdapter items are the ResolveInfo entries handed to it in
        // onViewCreated.
        ResolveInfo resolveInfo = (ResolveInfo) parent.getItemAtPosition(selectedPosition);
        ActivityInfo selectedApp = resolveInfo.activityInfo;
        Log.i(TAG, " Sharing app package " + selectedApp.applicationInfo.packageName);
        if ("com.facebook.katana".equals(selectedApp.applicationInfo.packageName)) {
            // If the installed app cannot show the SDK share dialog, nothing is shared: the code
            // only logs and closes the dialog.
            if (FacebookDialog.canPresentShareDialog(context,
                    FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
                        .setApplicationName(context.getResources().getString(R.string.app_name))
                        .setName(String.format("GamesTV24 %s", video.getName()))
                        .setPicture(video.getImageURL())
                        .setLink(SHARING_LINK)
                        .setCaption("App kostenlos herunterladen")
                        .build();
                ((FacebookShareDialogActivity)getActivity()).getUiHelper().trackPendingDialogCall(shareDialog.present());
            } else {
                Log.d(TAG, "Success!");
            }
            dismiss();
        } else if ("com.android.mms".equals(selectedApp.applicationInfo.packageName)
                || "com.whatsapp".equals(selectedApp.applicationInfo.packageName)
                || "com.google.android.talk".equals(selectedApp.applicationInfo.packageName)
                || "com.hellotext.hello".equals(selectedApp.applicationInfo.packageName)
                || "com.p1.chompsms".equals(selectedApp.applicationInfo.packageName)
                || "com.handcent.nextsms".equals(selectedApp.applicationInfo.packageName)
                || "com.jb.gosms".equals(selectedApp.applicationInfo.packageName)
                || "com.textra".equals(selectedApp.applicationInfo.packageName)
                || "om.minus.android".equals(selectedApp.applicationInfo.packageName)
                || "com.mysms.android.sms".equals(selectedApp.applicationInfo.packageName)
                || "com.viber.voip".equals(selectedApp.applicationInfo.packageName)) {
            // setPackage lets the system pick the matching activity inside the chosen app, while
            // the last branch names the exact activity.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage(selectedApp.applicationInfo.packageName);
            // correctingUrl gives an empty string for unknown hosts, so the text can then hold a
            // label with no link after it.
            String initialText = "Jetzt in der GamesTV24-App anschauen:\n" + video.getName() + "\n \n" + video.getDescription() + "\n \n Zum Anschauen hier klicken: " + correctingUrl(SystemUtils.getBestVideoURL(video.getVideoEncodings())) + "\n \n Kostenloser Download der App hier: " + SHARING_LINK;
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, initialText);
            startActivity(shareIntent);
        } else if ("com.twitter.android".equals(selectedApp.applicationInfo.packageName)) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage(selectedApp.applicationInfo.packageName);
            // A shorter text than the other branches; its length is logged so it can be checked
            // against the service's limit.
            String initialText = "GamesTV24: " + video.getName() + " Video: " + correctingUrl(SystemUtils.getBestVideoURL(video.getVideoEncodings())) + " App: " + SHARING_LINK;
            Log.i(TAG, "Share twitte text length: " + initialText.length());
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, initialText);
            startActivity(shareIntent);
        } else {
            // The component is built from the tapped entry, so the share goes straight to that
            // activity and not to a chooser.
            ComponentName componentName = new ComponentName(selectedApp.applicationInfo.packageName, selectedApp.name);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setComponent(componentName);
            shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, "GamesTV24");
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Games TV 24: " + video.getName());
            String initialText = "Jetzt in der GamesTV24-App anschauen:\n" + video.getName() + "\n \n" + video.getDescription() + "\n \n Zum Anschauen hier klicken: " + correctingUrl(SystemUtils.getBestVideoURL(video.getVideoEncodings())) + "\n \n Kostenloser Download der App hier: " + SHARING_LINK;
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, initialText);
            // The intent is not started here; PrepareImage starts it once the image attempt ends,
            // whether or not it worked, and the dialog stays open until then.
            PrepareImage prepareImage = new PrepareImage(progressBar, video, shareIntent);
            prepareImage.execute();
        }
    }

    // Maps a video CDN URL to its public share page; unknown hosts yield an empty string
    private String correctingUrl(String url){
        if(url.contains("cdn-a.example")){
            return url.replace("http://vcdn.cdn-a.example/ct/", "http://www.videoshare.example/sharevid/ct/");
        } else if(url.contains("cdn-b.example")){
            return url.replace("http://video.cdn-b.example/", "http://www.videoshare.example/sharevid/4p/");
        }
        return "";
    }

    /**
     * An inner class, so it can use the dialog's context and call dismiss when it finishes.
     */
    public class PrepareImage extends AsyncTask<String, Integer, Uri> {

        private final String TAG = PrepareImage.class.getSimpleName();

        protected View progressBar;
        private Video video;
        private Intent shareIntent;

        public PrepareImage(View progressBar, Video video, Intent shareIntent){
            this.progressBar = progressBar;
            this.video = video;
            this.shareIntent = shareIntent;
        }

        @Override
        protected void onPreExecute() {
            // Removing the click listener and showing the bar signal that the download is in
            // progress.
            if(progressBar != null) {
                progressBar.setOnClickListener(null);
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected Uri doInBackground(String... params) {
            try {
                // Downloads the video's image URL; a null or bad URL throws, and the catch below
                // turns that into no image.
                URL url = new URL(video.getImageURL());
                URLConnection ucon = url.openConnection();
                ucon.connect();
                // Define InputStreams to read from the URLConnection.
                InputStream is = ucon.getInputStream();
                // The same fixed file in the external download folder is overwritten on every
                // share.
                String PATH = Environment.getExternalStorageDirectory() + "/download/";
                File file = new File(PATH);
                file.mkdirs();
                File outputFile = new File(file,"share_temp.png");
                // Both streams are closed also when the download or the write fails.
                try (InputStream in = is; FileOutputStream fos = new FileOutputStream(outputFile)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                }
                // The saved file is decoded through SystemUtils.decodeFile with 300 and 200 and
                // added to the media store, whose returned string becomes the content Uri for the
                // share.
                String pathOfImage = MediaStore.Images.Media.insertImage(context.getContentResolver(), SystemUtils.decodeFile(outputFile, 300, 200), "Nur",null);
                return Uri.parse(pathOfImage);
            } catch (Exception e) {
                // Every failure ends with a null result, so the share still goes ahead with text
                // only.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            if(progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            super.onPostExecute(uri);
            // Only with an image is EXTRA_STREAM set and the type changed to image/png; the
            // text-only intent keeps no type, since this branch never set one.
            if(uri != null){
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/png");
            }
            // An analytics event carrying the video id is recorded for each share that reaches
            // this point.
            Map<String, String> tags = new HashMap<>();
            tags.put("videoId", video.getId() + "");
            AnalyticUtils.analyticTrack("FavorizeAction", tags);
            // The share starts from the stored context, and only then is the dialog closed.
            context.startActivity(shareIntent);
            dismiss();
        }
    }
}
