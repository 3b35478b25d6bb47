/*
 * Builds a tweet-intent URI from four query parameters and hands it to the system as a view
 * action, so a browser or other handler opens the composer.
 */
package com.brilatec.senpaime;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the tweet composer in the browser with the given fields, URL-encoded.
 */
public class ShareUtils {

    public static void shareTwitter(Activity activity, String text, String url, String via, String hashtags) {
        Uri tweetUri = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                .appendQueryParameter("text", text)
                .appendQueryParameter("url", url)
                .appendQueryParameter("via", via)
                .appendQueryParameter("hashtags", hashtags)
                .build();
        // startActivity throws ActivityNotFoundException when no app can handle the link.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, tweetUri));
    }
}
