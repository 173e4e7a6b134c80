/*
 * Splits an HTML-like string into text runs and tag pieces by regular expression, and extracts the
 * attribute text of img, video or map tags. getTextFromHtml cuts the string with cutStringByImgTag
 * and sorts each piece by the tag name it contains. It runs getImgSrc on the tag pieces and
 * returns the list picked by the same flag it cut with.
 */
package com.lk.zh.main.langkunzw.richtext.xrichtext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentUtil {

    /**
     * 通过img标签对内容分段存储
     *
     * @return
     */
    public static List<String> cutStringByImgTag(String targetStr, int flag) {
        // Pieces keep source order: "a<img src=x>b" with flag 1 gives "a", "<img src=x>", "b".
        List<String> splitTextList = new ArrayList<>();
        int lastOffset = 0, start = 0;
        Pattern pattern = null;
        // The reluctant ".*?" stops at the first '>', so each match is one tag; flags other than 1
        // to 3 match any tag.
        if (flag == 1) {
            pattern = Pattern.compile("<img.*?>");
        } else if (flag == 2) {
            pattern = Pattern.compile("<video.*?>");
        } else if (flag == 3) {
            pattern = Pattern.compile("<map.*?>");
        } else {
            pattern = Pattern.compile("<.*?>");
        }
        Matcher matcher = pattern.matcher(targetStr);
        while (matcher.find()) {
            start = matcher.start();
            // Skips the empty run between two adjacent tags, or before a tag at offset 0.
            if (start > lastOffset) {
                splitTextList.add(targetStr.substring(lastOffset, start));
            }
            splitTextList.add(targetStr.substring(matcher.start(), matcher.end()));
            lastOffset = matcher.end();
        }
        // Keeps any text after the last tag; an empty input gives an empty list.
        if (lastOffset != targetStr.length()) {
            splitTextList.add(targetStr.substring(lastOffset, targetStr.length()));
        }

        return splitTextList;
    }


    /**
     * 获取img地址
     *
     * @param content
     * @return
     */
    public static String getImgSrc(String content, int type) {
        // Returns the text between the tag name and the first '>', not only the src value: "<img
        // src=x>" gives " src=x".
        Pattern p = null;
        if (type == 1) {
            p = Pattern.compile("<img(.*?)>");
        } else if (type == 2) {
            p = Pattern.compile("<video(.*?)>");
        } else if (type == 3) {
            p = Pattern.compile("<map(.*?)>");
        }
        String str = null;
        Matcher matcher = p.matcher(content);
        boolean isFind = matcher.find();
        if (isFind) {
            // When a piece holds several matching tags, the last one wins; str stays null when
            // none match.
            while (isFind) {
                // 取最后一个匹配标签内的属性部分
                str = matcher.group(1);
                isFind = matcher.find();
            }
        }
        return str;
    }

    /**
     * 获取文本内容
     * isGetImage 类型
     * @return
     */
    public static ArrayList<String> getTextFromHtml(String html, int isGetImage) {
        ArrayList<String> imageList = new ArrayList<>();
        ArrayList<String> textList = new ArrayList<>();
        ArrayList<String> recordList = new ArrayList<>();
        ArrayList<String> mapList = new ArrayList<>();
        List<String> list = ContentUtil.cutStringByImgTag(html,isGetImage);
        for (int x = 0; x < list.size(); x++) {
            String tempText = list.get(x);
            // A piece containing both "<img" and "<video" counts as an image. With flag 0, tags
            // such as "<p>" land in the text list, so "<p>hi</p>" returns "<p>", "hi", "</p>".
            if (tempText.contains("<img")) {
                String imagePath = ContentUtil.getImgSrc(tempText, 1);
                imageList.add(imagePath);
            } else if (tempText.contains("<video")) {
                String imagePath = ContentUtil.getImgSrc(tempText, 2);
                recordList.add(imagePath);
            } else if (tempText.contains("<map")) {
                String imagePath = ContentUtil.getImgSrc(tempText, 3);
                mapList.add(imagePath);
            } else {
                textList.add(tempText);
            }
        }
        // Any value other than 1 to 3 returns the text list.
        if(isGetImage == 1){
            return imageList;
        }else if(isGetImage == 2){
            return recordList;
        }else if(isGetImage == 3){
            return mapList;
        }else {
            return textList;
        }

    }


}
