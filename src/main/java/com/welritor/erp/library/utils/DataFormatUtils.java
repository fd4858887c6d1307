/*
 * Parses table configuration written as bracketed groups of comma-separated values, such as
 * "[A,B][C,D]". getItemFormat and getColumnFormat read a table's ITEMFORMAT property, upper-case
 * it and split it into groups, then lists, to choose which columns fill the title, subtitle and
 * extra slots. extractBracketValues, parseBracketMap and parseBracketMapBool are the shared
 * parsers, and CellFormatter also uses them for value maps.
 */
package com.welritor.erp.library.utils;

import android.text.TextUtils;

import com.welritor.erp.library.ui.TitleSubTitleExtraItems;
import com.welritor.erp.library.ui.TitleSubTitleItems;
import com.welritor.rcp.RCPDataTable;
import com.welritor.rcp.utils.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataFormatUtils {
    /**
     * ITEMFORMAT must hold exactly three groups, or ArrayIndexOutOfBoundsException is thrown with
     * a fixed message. "[a,b][c][d]" gives titles [A,B], subtitles [C] and extras [D], passed to
     * the constructor as subtitles, extras, titles. A missing or empty property gives three nulls.
     */
    public static final TitleSubTitleExtraItems getItemFormat(RCPDataTable table) {
        String itemformat = null;
        if (table != null) {
            if (table.isExistExtendedPropertyKey("ITEMFORMAT")) {
                itemformat = table.GetExtendedPropertity("ITEMFORMAT");
            }
        }
        TitleSubTitleExtraItems format;
        if (TextUtils.isEmpty(itemformat)) {
            format = new TitleSubTitleExtraItems(null, null, null);
        } else {
            ArrayList<String> propertys = extractBracketValues(itemformat.toUpperCase());
            int count = propertys == null ? 0 : propertys.size();
            if (count != 3) {
                throw new ArrayIndexOutOfBoundsException("数据现显示块配置错误");
            } else {
                List<String> titles = Arrays.asList(propertys.get(0).split(","));
                List<String> subtitles = Arrays.asList(propertys.get(1).split(","));
                List<String> extraitems = Arrays.asList(propertys.get(2).split(","));
                format = new TitleSubTitleExtraItems(subtitles, extraitems, titles);
            }
        }
        return format;
    }

    /**
     * A null date returns null, and an empty format falls back to yyyy-MM-dd.
     */
    public static String formatDate(Date when, String format) {
        if (when == null) {
            return null;
        } else {
            if (format == null || format.length() <= 0) {
                format = "yyyy-MM-dd";
            }
            SimpleDateFormat formater = new SimpleDateFormat(format);
            return formater.format(when);
        }
    }

    /**
     * The lazy match takes each shortest bracket pair, so "[a][b]" gives ["a","b"] and "[a[b]c]"
     * gives ["a[b"]. Null or empty input returns null, while text without brackets returns an
     * empty list.
     */
    public static ArrayList<String> extractBracketValues(String text) {
        ArrayList<String> result = null;
        if (text != null && text.length() > 0) {
            String regex = "\\[(.*?)\\]";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(text);
            result = new ArrayList<String>();
            while (matcher.find()) {
                result.add(matcher.group(1));
            }
        }
        return result;
    }

    /**
     * In each group the first item is the key and the second the value; further items are ignored.
     * "[1]" maps 1 to null, and a repeated key keeps its last value. splitChar is used as a
     * regular expression by String.split. Null or empty input returns null rather than an empty
     * map.
     */
    public static HashMap<String, String> parseBracketMap(String text, String splitChar) {
        HashMap<String, String> result = null;
        if (text != null && text.length() > 0) {
            result = new HashMap<String, String>();
            String _regex = "\\[(.*?)\\]";
            Pattern _pattern = Pattern.compile(_regex);
            Matcher _matcher = _pattern.matcher(text);
            while (_matcher.find()) {
                String _strM = _matcher.group(1);
                String[] strS = _strM.split(splitChar);
                result.put(strS[0], strS.length > 1 ? strS[1] : null);
            }
        }
        return result;
    }

    /**
     * With no ITEMFORMAT, the first two columns whose HIDDEN is not "1" become titles, the next
     * three become subtitles, and the scan stops after five. With columns A, B (hidden), C, D, E,
     * F, G this gives titles A,C and subtitles D,E,F. With ITEMFORMAT, exactly two groups are
     * required. Arrays.asList returns fixed-size lists.
     */
    public static final TitleSubTitleItems getColumnFormat(RCPDataTable table) {
        List<String> titles = null;
        List<String> subtitles = null;
        String itemformat = null;
        if (table != null) {
            if (table.isExistExtendedPropertyKey("ITEMFORMAT")) {
                itemformat = table.GetExtendedPropertity("ITEMFORMAT");
            }
        }
        if (TextUtils.isEmpty(itemformat)) {
            titles = new ArrayList<>();
            subtitles = new ArrayList<>();
            int index = 0;
            if (table != null) for (String columnName : table.ColumnNames) {
                String hidden = "0";
                if (table.isExistColExtendedPropertityKey(columnName, "HIDDEN")) {
                    hidden = table.GetColExtendedPropertity(columnName, "HIDDEN");
                }
                if (!TextUtils.equals(hidden, "1")) {
                    if (index == 0 || index == 1) {
                        titles.add(columnName);
                        index++;
                    } else if (index == 2 || index == 3 || index == 4) {
                        subtitles.add(columnName);
                        index++;
                    } else break;
                }
            }
        } else {
            ArrayList<String> propertys = extractBracketValues(itemformat.toUpperCase());
            int count = propertys == null ? 0 : propertys.size();
            if (count != 2) {
                throw new ArrayIndexOutOfBoundsException("数据现显示块配置错误");
            } else {
                titles = Arrays.asList(propertys.get(0).split(","));
                subtitles = Arrays.asList(propertys.get(1).split(","));
            }
        }
        return new TitleSubTitleItems(titles, subtitles);
    }

    /**
     * Keys "true" and "false", in any case, are stored as "1" and "0", so "[TRUE,Yes]" is found
     * under "1", matching CellFormatter.toBit output.
     */
    public static HashMap<String, String> parseBracketMapBool(String text, String splitChar) {
        HashMap<String, String> result = null;
        if (text != null && text.length() > 0) {
            result = new HashMap<String, String>();
            String _regex = "\\[(.*?)\\]";
            Pattern _pattern = Pattern.compile(_regex);
            Matcher _matcher = _pattern.matcher(text);
            while (_matcher.find()) {
                String _strM = _matcher.group(1);
                String[] strS = _strM.split(splitChar);
                result.put(StringHelper.equalsIgnoreCase(strS[0], "true") ? "1" : (StringHelper.equalsIgnoreCase(strS[0], "false") ? "0" : strS[0]), strS.length > 1 ? strS[1] : null);
            }
        }
        return result;
    }

    /**
     * Accepts an optional leading sign followed by digits, with no length limit: "-12" matches,
     * "1.5" and "12a" don't. Null or empty input is false.
     */
    public static boolean isIntegerString(String value) {
        boolean result = false;
        if (value != null && value.length() > 0) {
            Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
            result = pattern.matcher(value).matches();
        }
        return result;
    }

    /**
     * Upper-cases the whole input, then splits each bracket group on commas, so "[a,b][c]" gives
     * rows [A,B] and [C]. Empty input gives an empty list.
     */
    public static List<String[]> splitBracketRows(String str) {
        List<String[]> result = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            ArrayList<String> strS = extractBracketValues(str.toUpperCase());
            for (String line : strS) {
                String[] cellStrS = line.split(",");
                result.add(cellStrS);
            }
        }
        return result;
    }

}
