/*
 * Reads XML text into a StringBuilder, either from a file path or from an asset in another
 * installed package, and converts XmlPullParser attribute strings to typed values. Both readers
 * decode UTF-8 line by line and join the lines with no separator. They close their streams in
 * finally and report any failure by returning null rather than throwing. Debug logging is gated by
 * LogUtils.sLogEnable.
 */
package com.vivo.recents.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.vivo.recents.RecentsApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

public class XMLUtilities {
    private static final String TAG = "XMLUtilities";

    /**
     * Picks the result type from the runtime class of defaultValue. A String or null default
     * returns the raw text. Integer and Long defaults parse it and fall back on a
     * NumberFormatException. A Boolean default maps "true" in any case to true and anything else
     * to false. For example, attribute "12" with default 0 gives 12, and "abc" gives 0. Any other
     * default type, such as Float, is returned unchanged even when the attribute exists.
     */
    public static <E> E getAttributeValue(XmlPullParser parser, String namespace, String name, E defaultValue) {
        if (parser == null || name == null) {
            return defaultValue;
        }
        String strValue = parser.getAttributeValue(namespace, name);
        if (strValue == null) {
            return defaultValue;
        }

        if (defaultValue instanceof String || defaultValue == null) {
            return (E) strValue;
        }

        if (defaultValue instanceof Integer) {
            try {
                return (E) Integer.valueOf(strValue);
            } catch (NumberFormatException nfe) {
                return defaultValue;
            }
        }

        if (defaultValue instanceof Long) {
            try {
                return (E) Long.valueOf(strValue);
            } catch (NumberFormatException nfe) {
                return defaultValue;
            }
        }

        if (defaultValue instanceof Boolean) {
            return (E) Boolean.valueOf(strValue);
        }

        return defaultValue;
    }

    /**
     * 读取XMLFile 文件
     */
    public static StringBuilder getXMLFile(String filePathName, String tag) {
        // A null tag only changes which log tag is used.
        if (tag == null) {
            tag = TAG;
        }
        if (filePathName == null) {
            return null;
        }
        StringBuilder xmlFileValueSB = new StringBuilder();
        File file = new File(filePathName);
        InputStreamReader isr = null;
        BufferedReader reader = null;
        InputStream is = null;

        try {
            is = new FileInputStream(file);
            isr = new InputStreamReader(is, "UTF-8");
            reader = new BufferedReader(isr);

            String line;
            // readLine drops line terminators, so the result holds all lines back to back. Each
            // line is turned back into bytes with the platform default charset and decoded as
            // UTF-8 before being appended.
            while ((line = reader.readLine()) != null) {
                line = EncodingUtils.getString(line.getBytes(), "UTF-8");
                xmlFileValueSB.append(line);
            }
            if (LogUtils.sLogEnable) {
                LogUtils.d(tag, "Successfully read the xml file:" + filePathName);
            }
        } catch (FileNotFoundException fne) {
            if (LogUtils.sLogEnable) {
                LogUtils.w(tag, "Failed to read the file, because the file is empty");
            }
            // A missing path yields null, while an existing empty file yields an empty builder.
            xmlFileValueSB = null;
        } catch (Exception e) {
            LogUtils.w(tag, "Failed to read the file.");
            xmlFileValueSB = null;
        } finally {
            // Closing the reader also closes the wrapped InputStreamReader and stream, so the
            // second close on is does nothing harmful. Close errors are ignored so the read result
            // stands.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                }
            }
        }
        if (LogUtils.sLogEnable) {
            LogUtils.d(tag, "the xml file value is:" + xmlFileValueSB);
        }
        return xmlFileValueSB;
    }

    /**
     * 读取demo版本中的extra_drawer_preconfig.xml文件
     */
    public static StringBuilder getXMLFileFromDemoApp(String tag) {
        if (tag == null) {
            tag = TAG;
        }
        StringBuilder xmlFileValueSB = new StringBuilder();
        BufferedReader reader = null;
        InputStream is = null;

        try {
            // Throws when that package is not installed, which the generic catch turns into a null
            // result.
            Context customizeContext = RecentsApplication.getRightContext()
                    .createPackageContext("com.android.newfeaturedemo.x60",
                            Context.CONTEXT_IGNORE_SECURITY);
            AssetManager am = customizeContext.getAssets();
            is = am.open("extra_drawer_preconfig.xml");

            if (is != null) {
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String line;
                while ((line = reader.readLine()) != null) {
                    line = EncodingUtils.getString(line.getBytes(), "UTF-8");
                    xmlFileValueSB.append(line);
                }
                if (LogUtils.sLogEnable) {
                    LogUtils.d(tag, "Successfully read the xml file from demo app");
                }
            }
        } catch (FileNotFoundException fne) {
            if (LogUtils.sLogEnable) {
                LogUtils.w(tag, "Failed to read the file from demo app, because the file is empty");
            }
            // The finally block still runs after these returns, so the streams are closed on every
            // path.
            return null;
        } catch (Exception e) {
            LogUtils.w(tag, "Failed to read the file from demo app.");
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                }
            }
        }
        return xmlFileValueSB;
    }

}
