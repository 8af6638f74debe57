/*
 * Shows, in a WebView, a Google Maps directions page between two location strings taken from the
 * intent extras. JavaScript is enabled and geolocation prompts are granted. The progress bar is
 * shown while a page loads and hidden when it finishes. Link navigation inside the page is
 * intercepted: maps.app.goo.gl links hand off to the Maps app's navigation to the customer
 * location, and every other link is blocked.
 */
package geso.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import geso.best.opv.R;

public class viewmap extends Activity {
    WebView webview;
    ProgressBar progressBar;
    Button btnBack;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewmap);
        Intent getIntent = getIntent();
        // Both strings go verbatim into the URL path, e.g. "x" and "y" give .../maps/dir/x/y.
        String vitricuaDdkd = getIntent.getStringExtra("vitricuaDdkd");
        String vitricuaKh = getIntent.getStringExtra("vitricuaKh");

        // This local shadows the webview field, which stays unset.
        WebView webview = (WebView) findViewById(R.id.webmapview);
        // Replaced later by the client that handles the progress bar and link interception.
        webview.setWebViewClient(new WebViewClient());

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String baseURL = "https://www.google.com/maps/dir/"+vitricuaDdkd+"/"+vitricuaKh;


        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             finish();
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to the requesting origin for this request only, without
                // remembering the choice.
                callback.invoke(origin, true, false); }
        });


      webview.setWebViewClient(new WebViewClient() {
          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
              super.onPageStarted(view, url, favicon);
              progressBar.setVisibility(View.VISIBLE);
          }

          @Override
          public void onPageFinished(WebView view, String url) {
              super.onPageFinished(view, url);
              progressBar.setVisibility(View.GONE);
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
              Log.e("WEb ", url);
              // Any URL containing the short maps link opens turn-by-turn navigation to vitricuaKh
              // instead of loading in the page.
              if (url.contains("https://maps.app.goo.gl")) {
                  Uri gmmIntentUri = Uri.parse("google.navigation:q="+vitricuaKh);
                  Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                  mapIntent.setPackage("com.google.android.apps.maps");

                  // If no activity handles the intent, nothing happens and the page stays as it
                  // is.
                  if (mapIntent.resolveActivity(getPackageManager()) != null) {
                      startActivity(mapIntent);
                  }
              }
              // Returning true for every URL stops the WebView from following links or redirects
              // itself. Only the direct loadUrl call loads content.
              return true;
          }
      });
      webview.loadUrl(baseURL);
  }

    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load each URL itself.
            return (false);
        }
    }
}
