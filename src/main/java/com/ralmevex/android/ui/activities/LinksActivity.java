/*
 * Shows one hard-coded HTML link and sends its click to WebViewActivity instead of an outside
 * browser. onCreate renders the anchor with Html.fromHtml, copies the text without its spans, and
 * puts a CustomerTextClick over each former URLSpan range. That span stores its URL in
 * WebViewActivity's static url field and starts the activity from the static ctx. ctx is set in
 * onCreate and cleared in onDestroy only if it still points to this instance.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmevex.mobile.R;

public class LinksActivity extends AbstractActivity{
	/**
	 * Static so the static span class can start an activity; it refers to the most recently
	 * created instance.
	 */
	private static Context ctx = null;
	private TextView noRowMessage;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_fieldez);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.links_list);
		addSupportToolbar(LinksActivity.this, "Links", true,false);
		ctx = this;
		title=(TextView)findViewById(R.id.contactsTitle);
		noRowMessage = (TextView) findViewById(R.id.noRowMsgView);
		LinearLayout links_holder = (LinearLayout)findViewById(R.id.links_holder);

		final TextView textView = new TextView(this);
		textView.setClickable(true);
		// LinkMovementMethod is what lets the spans receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		String text = "<a href='http://www.brand.example/in/home/'> BRAND </a>";
		textView.setText(Html.fromHtml(text));
		links_holder.addView(textView);
		CharSequence sequence = textView.getText();
		// Replace the default URL spans so that links open inside the app's WebViewActivity
		if (sequence instanceof Spannable) {
			int end = sequence.length();
			Spannable sp = (Spannable)textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style=new SpannableStringBuilder(sequence);
			// Removes the copied spans so only the replacement spans added below remain, over the
			// same character ranges.
			style.clearSpans();
			for (URLSpan url : urls) {
				CustomerTextClick myURLSpan = new CustomerTextClick(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(style); }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still refers to this instance, so a newer instance's reference is
		// kept.
		if (ctx == this) {
			ctx = null;
		}
		super.onDestroy();
	}
	private static class CustomerTextClick extends ClickableSpan {
		private String mUrl;
		CustomerTextClick(String url) {
			mUrl = url;
		}
		@Override
		public void onClick(View widget) {
			// The URL is handed over through the static field, not as an intent extra.
			WebViewActivity.url = mUrl;
			Intent intent = new Intent(ctx, WebViewActivity.class);
			ctx.startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(menuItem);
	}
}
