/*
 * Shows one news item passed in the launching intent. onCreate picks the theme from the user's
 * age, lets the window draw under the status bar, wires up the views, reads the parcelable extra
 * and binds it through refresh and bindNewsItem. Binding sets hasSourceUrl, which
 * onCreateOptionsMenu reads to decide whether to inflate the share menu; invalidateOptionsMenu
 * makes the system rebuild the menu after the flag turns true. The share action sends the item's
 * source URL through a chooser.
 */
package com.dalvofen.periodcalendar.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalvofen.periodcalendar.AppConfig;
import com.dalvofen.periodcalendar.analytics.AnalyticsManager;
import com.dalvofen.periodcalendar.analytics.ScreenView;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.dalvofen.periodcalendar.util.HtmlLinks;
import com.dalvofen.periodcalendar.util.ThemeUtils;
import com.dalvofen.periodcalendar.model.NewsItem;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

public class NewsDetailsActivity extends BaseActivity {

    public static final String TAG = NewsDetailsActivity.class.getSimpleName();

    private ImageView imageView;
    private TextView titleText;
    private TextView urlLinkText;
    private TextView dateText;
    private TextView categoryText;
    private WebView webView;
    private LinearLayout linkContainer;

    private NewsItem newsItem;
    /**
     * Starts false so the share menu stays out until a bound item has a non-empty source URL.
     */
    private boolean hasSourceUrl = false;

    private void bindNewsItem() {
        if (newsItem != null) {
            // Requires at least one category with a non-null title; only the first category is
            // shown, upper-cased.
            categoryText.setText(newsItem.getNewsCategories().get(0).getTitle().toUpperCase());
            dateText.setText(DateUtil.formatDateTime(newsItem.getCreationDate()));

            // The placeholder is resolved from a theme attribute, so it follows whichever theme
            // onCreate set.
            Drawable placeholder = getResources().getDrawable(ThemeUtils.getThemeResourceId(this, R.attr.newsPlaceholder));

            // The placeholder shows until the picture loads, with no fade-in, and only the
            // transformed result is cached on disk.
            Glide.with(this)
                    .load(newsItem.getPicture())
                    .placeholder(placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);

            String sourceUrl = newsItem.getSourceURL();

            // A null URL and an empty URL are both treated as having no source.
            hasSourceUrl = sourceUrl != null && !sourceUrl.isEmpty();

            if (hasSourceUrl) {
                linkContainer.setVisibility(View.VISIBLE);
                HtmlLinks.setLinkText(this, urlLinkText, sourceUrl);
                // Makes the system call onCreateOptionsMenu again so the share item appears; only
                // this branch needs it, because the flag starts false.
                invalidateOptionsMenu();
            } else {
                linkContainer.setVisibility(View.GONE);
            }

            titleText.setText(newsItem.getTitle());
            // The CSS is prepended to the item's HTML and registers a font bundled in the app
            // assets, then applies it with size, justification, colour and line height to every
            // element.
            String style = "<style type=\"text/css\">@font-face{font-family:GothamFont;src:url(\"file:///android_asset/fonts/gotham/GothaProReg.otf\")}body,*{font-family:GothamFont;font-size:medium;text-align:justify;color:#555555;line-height:1.3;}</style>";
            webView.loadDataWithBaseURL(null, style + newsItem.getContent(), "text/html", "UTF-8", null);
        }
    }

    private void refresh() {
        // Refresh UI
        bindNewsItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Age in whole years since the birthday stored in the user preferences.
        int userAge = DateUtil.yearsSince(UserPrefs.getInstance().getBirthday());

        // The range includes the lower bound and excludes the upper one: if the limits were 13 and
        // 18, ages 13 to 17 would get the underage theme, while ages 12 and 18 would get the
        // standard theme.
        if (userAge >= AppConfig.getInstance().getMinUnderageAge() && userAge < AppConfig.getInstance().getAdultAge()) {
            setTheme(R.style.AppThemeUnderage);
        } else {
            setTheme(R.style.AppTheme);
        }

        // The theme is set before the layout is inflated, so the inflated views use it.
        setContentView(R.layout.activity_news_details);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // The window may draw under the status bar, which is why setupToolbar pads the toolbar
            // by the status bar height.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.news_toolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow, whose press BaseActivity handles by finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupToolbar(toolbar);

        imageView = (ImageView) findViewById(R.id.news_details_image);
        titleText = (TextView) findViewById(R.id.news_details_title);
        linkContainer = (LinearLayout) findViewById(R.id.link_container);
        urlLinkText = (TextView) findViewById(R.id.news_url_link);
        dateText = (TextView) findViewById(R.id.news_date);
        categoryText = (TextView) findViewById(R.id.news_category);
        webView = (WebView) findViewById(R.id.news_details_webview);
        // A chrome client and JavaScript are enabled for the article HTML; the transparent
        // background lets the layout's background show through.
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // The key must match the one used when the activity is launched; a missing extra leaves
        // newsItem null and the screen unbound.
        newsItem = getIntent().getParcelableExtra("com.dalvofen.periodcalendar.ui.activity.extra_news_item");

        if (newsItem != null) {
            refresh();
        }
        AnalyticsManager.getInstance().trackScreen(new ScreenView("ArticleViewScreen"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean createOptionsMenu = false;
        // The share menu is inflated only when the bound item has a source URL.
        if (hasSourceUrl) {
            createOptionsMenu = true;
            getMenuInflater().inflate(R.menu.activity_news_details_menu, menu);
        } else {
            createOptionsMenu = super.onCreateOptionsMenu(menu);
        }
        return createOptionsMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_news_share:

                if (newsItem != null) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    // The shared text is just the source URL, shown in a chooser with no title.
                    share.putExtra(Intent.EXTRA_TEXT, newsItem.getSourceURL());
                    startActivity(Intent.createChooser(share, null));
                }

                // The share item counts as handled even when no item is bound.
                handled = true;
                break;
            default:
                // Other items, including up, go to BaseActivity, which finishes on up.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
