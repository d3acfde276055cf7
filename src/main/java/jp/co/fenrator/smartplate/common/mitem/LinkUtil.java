/*
 * Turns every web address in a TextView's current text into a clickable span that opens a browser,
 * then reports link taps and plain taps on the view to an optional listener.
 */
package jp.co.fenrator.smartplate.common.mitem;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * TextView の中の URL をタップでブラウザを開くリンクにする
 */
public class LinkUtil {

	public interface OnClickListener {
		/** テキストがタップされた */
		void onClicked();

		/** リンクがタップされた（ブラウザを開いたあと） */
		void onLinkClicked(String link);
	}

	public static void autoLink(TextView textView, final OnClickListener listener) {
		// The text is copied into a SpannableString so that spans can be attached to the matches
		// Patterns.WEB_URL finds.
		SpannableString text = new SpannableString(textView.getText());
		Matcher m = Patterns.WEB_URL.matcher(text);
		while (m.find()) {
			final String link = m.group();
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					String url = link.startsWith("http") ? link : "http://" + link;
					widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					if (listener != null) {
						listener.onLinkClicked(link);
					}
				}
			}, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(text);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClicked();
				}
			}
		});
	}
}
