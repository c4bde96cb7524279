package com.vivo.recents.settings.utils;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Reads list configs (package names, switcher names): every non-empty text of the XML is one entry. */
public class XmlFileUtils {

    public static List<String> readXmlData(byte[] content) throws Exception {
        return read(new ByteArrayInputStream(content));
    }

    /** The list from the app's own copy of the config, in its assets. */
    public static List<String> readXmlDatas(Context context, String fileName) throws Exception {
        try (InputStream in = context.getAssets().open(fileName)) {
            return read(in);
        }
    }

    private static List<String> read(InputStream in) throws Exception {
        List<String> items = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.TEXT && !parser.getText().trim().isEmpty()) {
                items.add(parser.getText().trim());
            }
        }
        return items;
    }
}
