package a2z.Mobile.BaseMultiEvent.Utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

/**
 * Rewrites the spans of styled text.
 */
public class RichTextUtils {

    /**
     * Returns a copy of the text in which every span of the given type is replaced, over the same
     * range and with the same flags, by the span that the converter makes of it.
     */
    public static <A, B> Spannable replaceAll(Spanned original, Class<A> sourceType, SpanConverter<A, B> converter) {
        SpannableString result = new SpannableString(original);
        for (A span : result.getSpans(0, result.length(), sourceType)) {
            int start = result.getSpanStart(span);
            int end = result.getSpanEnd(span);
            int flags = result.getSpanFlags(span);
            result.removeSpan(span);
            result.setSpan(converter.convert(span), start, end, flags);
        }
        return result;
    }

    public interface SpanConverter<A, B> {
        B convert(A span);
    }
}
