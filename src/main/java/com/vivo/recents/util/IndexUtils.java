package com.vivo.recents.util;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The letters of the app list's index bar, and the pinyin that sorts a label under one of them.
 */
public class IndexUtils {
    public static final List<String> sAlphabet = new ArrayList<>();

    static {
        sAlphabet.add("#");
        for (char c = 'A'; c <= 'Z'; c++) {
            sAlphabet.add(String.valueOf(c));
        }
    }

    private static Transliterator sTransliterator;

    /** Latin letters of the label (Chinese characters spelled in pinyin), upper case. */
    public static String getPinYinByLabel(String label) {
        if (TextUtils.isEmpty(label)) {
            return "";
        }
        if (sTransliterator == null) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return sTransliterator.transliterate(label.trim()).toUpperCase(Locale.ROOT);
    }
}
