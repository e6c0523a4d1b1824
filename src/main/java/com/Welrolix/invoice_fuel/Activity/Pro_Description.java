package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Welrolix.invoice_fuel.R;

public class Pro_Description extends Activity {
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	        setContentView(R.layout.pro_decsription_view);
	        WebView description_view=findViewById(R.id.web1);
	        description_view.setWebViewClient(new WebViewClient());
	        description_view.getSettings().setJavaScriptEnabled(true);
	        Bundle bundle=getIntent().getExtras();
	        if(bundle!=null&&!bundle.getString("pro_description").equals(""))
	        {    
	        // fromHtml followed by toString strips the markup, so the WebView shows only the plain
	        // text of the description, escaped and wrapped in a bare html body.
	        Spanned prodecription=Html.fromHtml(bundle.getString("pro_description"));
	        String decription=prodecription.toString();
	        String htmlformatDesp="<html><body>"+TextUtils.htmlEncode(decription)+"</body></html>";
	        description_view.loadData(htmlformatDesp, "text/html", "utf-8");
	         }
	}
	
	

}
