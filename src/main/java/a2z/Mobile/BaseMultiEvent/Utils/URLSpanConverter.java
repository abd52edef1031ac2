/*
 * Used with RichTextUtils.replaceAll, this converter replaces each URLSpan with a ThemedURLSpan
 * for the same address. Clicks still open the link; only the drawing changes.
 */
package a2z.Mobile.BaseMultiEvent.Utils;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * Turns plain links into links drawn in the event's theme colour without an underline.
 */
public class URLSpanConverter implements RichTextUtils.SpanConverter<URLSpan, URLSpanConverter.ThemedURLSpan> {

    @Override
    public ThemedURLSpan convert(URLSpan span) {
        // Only the address carries over from the old span.
        return new ThemedURLSpan(span.getURL());
    }

    public static class ThemedURLSpan extends URLSpan {

        public ThemedURLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super sets the link colour and underline first; the next two lines override both.
            // The colour is read on every draw.
            super.updateDrawState(ds);
            ds.setColor(AppSettings.get().getThemeColor(A2zApplication.getApp()));
            ds.setUnderlineText(false);
        }
    }
}
