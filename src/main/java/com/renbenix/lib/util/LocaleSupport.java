/*
 * Maps any Locale onto one of four supported locales and gives subclasses an abstract hook to
 * return a resource for a locale. getIndex resolves a locale first by exact match in sLocaleMap
 * and then by language alone. getLocaleString turns that index into the supported locale's name
 * through sSupportLocales. The static block fills sLocaleMap before building sSupportLocaleNames,
 * because building the names goes through getIndex.
 */
package com.renbenix.lib.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Description:获取跟语种相关的资源的支持类
 *
 * @param <T>
 */
public abstract class LocaleSupport<T> {
    /**
     * Escaped for use as a regular expression, as with String.split, where a bare pipe would mean
     * alternation rather than a literal pipe.
     */
    public static final String LOCAL_SEPERATOR = "\\|";
    public static final Locale zh_CN = new Locale("zh", "CN");
    public static final Locale zh_HK = new Locale("zh", "HK");
    public static final Locale zh_TW = new Locale("zh", "TW");
    public static final Locale en_US = new Locale("en", "US");
    public static final Locale th_TH = new Locale("th", "TH");

    /**
     * Each index is the position of its locale in sSupportLocales, and getLocaleString relies on
     * that to index the array.
     */
    private final static int zh_CN_INDEX = 0;
    private final static int zh_TW_INDEX = 1;
    private final static int en_US_INDEX = 2;
    private final static int th_TH_INDEX = 3;

    public static final Locale[] sSupportLocales = new Locale[]{zh_CN, zh_TW, en_US, th_TH};
    private static Map<Locale, Integer> sLocaleMap = new HashMap<Locale, Integer>();

    public static final Set<String> sSupportLocaleNames = new HashSet<String>();

    static {
        // These entries must be in place before the loop below, otherwise getIndex falls back to
        // language matching and zh_CN would resolve to the zh_TW name.
        sLocaleMap.put(zh_CN, zh_CN_INDEX);
        sLocaleMap.put(zh_TW, zh_TW_INDEX);
        sLocaleMap.put(en_US, en_US_INDEX);
        sLocaleMap.put(th_TH, th_TH_INDEX);

        for (Locale locale : sSupportLocales) {
            sSupportLocaleNames.add(getLocaleString(locale));
        }
    }

    /**
     * 子类根据语种返回对应的资源
     *
     * @param locale 语种
     * @return 对应语种的资源
     */
    public abstract T getLocaleObject(Locale locale);

    /**
     * 按 语言_国家、语言、"def" 的顺序查找对应的值
     *
     * @param locale
     * @param value
     * @return
     */
    public static String getLocaleString(Locale locale, String value) {
        Map<String, String> map = new HashMap<String, String>();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String result = map.get(language + "_" + country);
        if (null == result) { // 相应语言没有，则找对应语言
            result = map.get(language);
            // 没有对应的语言，返回默认值
            if (null == result) {
                result = map.get("def");
            }

        }
        return result;
    }

    public static int getIndex(Locale locale) {
        Integer i = sLocaleMap.get(locale);
        if (i != null)
            return i;
        // Fallback by language only: a Chinese region other than CN or TW, such as zh_HK, resolves
        // to zh_TW, and any other language resolves to en_US.
        if (locale.getLanguage().equals("zh")) {
            return zh_TW_INDEX;
        } else if (locale.getLanguage().equals("en")) {
            return en_US_INDEX;
        } else if (locale.getLanguage().equals("th")) {
            return th_TH_INDEX;
        }

        return en_US_INDEX;
    }

    public static String getLocaleString(Locale locale) {
        int i = getIndex(locale);
        // For example Locale("zh","HK") gives index 1 and returns "zh_TW", while Locale("fr","FR")
        // gives index 2 and returns "en_US".
        return sSupportLocales[i].toString();
    }

}
