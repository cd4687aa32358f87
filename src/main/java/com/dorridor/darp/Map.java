/*
 * Shows the current position, gl.posx/gl.posy as latitude and longitude, on a Google Maps page in
 * a WebView. A progress bar stays visible until the page finishes loading; at exactly 0,0 only a
 * toast is shown. Language and position are saved to and restored from the Bundle, and the WebView
 * cache is cleared on start and on back.
 */
package com.dorridor.darp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class Map extends PBase {

	private WebView webView;

	private double latitude,longitude;
	private ProgressBar pbar;
	
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		super.InitBase();
		
		webView=(WebView) findViewById(R.id.webView1);
		pbar = (ProgressBar) findViewById(R.id.progressBar1);
		pbar.setVisibility(View.VISIBLE); 
		
		// Restored before AppLang is built so the toast uses the saved language.
		if (savedInstanceState!=null) restoreInstance(savedInstanceState);
		
		lg = new AppLang(this,gl.lang);
		
		toast(lg.str("Loading map ...","Cargando mapa ..."));
		
		// Cleared on every start so no cached map page is shown.
		webView.clearCache(true);

		try {
		    latitude=gl.posx;
		    longitude=gl.posy;

		    // The position counts as unknown only at exactly 0,0.
		    if (latitude==0 && longitude==0) {
			toast(lg.str("Unknown position , can not show the map !","Posicion desconicida, no se puede mostrar la mapa !"));
		    } else {

			webView.setWebViewClient(new MyBrowser());
			webView.setWebViewClient(new WebViewClient() {
			    @Override
			    public void onPageFinished(WebView view, String url) {
				   pbar.setVisibility(View.INVISIBLE);
			    }
			});
			
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			
			// Coordinates are joined as plain Java double strings into the q= query, for example
			// q=1.5,-2.25.
			url="http://maps.google.com/maps?q="+latitude+","+longitude;
			webView.loadUrl(url);
		    }
		    
		} catch (Exception e) {
		    mu.msgbox(e.getMessage());
		}

	}
	
	// ---you tell WebView to open links within your application---	
	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}		
	}
	
	// salva variables
			public void onSaveInstanceState(Bundle savedInstanceState) {
				 savedInstanceState.putInt("lang", gl.lang);
				 savedInstanceState.putDouble("posx",gl.posx);
				 savedInstanceState.putDouble("posy",gl.posy);
				 super.onSaveInstanceState(savedInstanceState);
			}

			// restaura variables
			public void onRestoreInstanceState(Bundle savedInstanceState) {
				 super.onRestoreInstanceState(savedInstanceState);
				 restoreInstance(savedInstanceState);
			}

			// restaura variables
			private void restoreInstance(Bundle savedInstanceState) {
				// Missing or unreadable values reset to 0, which onCreate then treats as an
				// unknown position.
				try {
				  gl.lang=savedInstanceState.getInt("lang");
				  gl.posx=savedInstanceState.getDouble("posx");
				  gl.posy=savedInstanceState.getDouble("posy");
				} catch (Exception e) {
					gl.lang=0;
					gl.posx=0;
					gl.posy=0;
				}
			}
			
			private void clearCache(){
				try{
					webView.clearCache(true);
				} catch(Exception e){}
			}
			
			@Override
		    public void onBackPressed() {
			  clearCache();
		      super.onBackPressed();
			}

}
