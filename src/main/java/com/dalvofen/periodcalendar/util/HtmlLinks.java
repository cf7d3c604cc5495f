/*
 * Puts HTML into TextViews: setHtml parses the markup into styled text, setHtmlWithLinks also
 * makes its anchors respond to taps, and setLinkText builds one anchor labelled with the url's
 * host.
 */
package com.dalvofen.periodcalendar.util;

import android.app.Activity;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class HtmlLinks {

    /**
     * Shows the url's host as a link that opens the url.
     */
    public static void setLinkText(Activity activity, TextView textView, String url) {
        setHtmlWithLinks(activity, textView, "<a href=\"" + url + "\">" + stripWwwHost(url) + "</a>");
    }

    public static void setHtmlWithLinks(Activity activity, TextView textView, String html) {
        setHtml(textView, html);
        // Without LinkMovementMethod the anchors are drawn as links but tapping them does nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setHtml(TextView textView, String html) {
        textView.setText(html == null ? "" : Html.fromHtml(html));
    }

    /**
     * The url's host without a leading "www.", e.g. "news.example.com".
     */
    public static String stripWwwHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return url;
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }
}
