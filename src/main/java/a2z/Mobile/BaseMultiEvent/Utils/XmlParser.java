package a2z.Mobile.BaseMultiEvent.Utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the event configuration XML.
 */
public class XmlParser {

    private static final String EVENTS_BUTTON_TITLE = "EventsButtonTitle";

    /**
     * Returns the text of the first EventsButtonTitle element (tag names compared without case),
     * or null when the document has none.
     */
    public String getEventsButtonTitle(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && EVENTS_BUTTON_TITLE.equalsIgnoreCase(parser.getName())) {
                return parser.nextText().trim();
            }
        }
        return null;
    }
}
