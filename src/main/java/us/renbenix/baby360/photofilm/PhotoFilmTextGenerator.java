/*
 * Builds the subtitle lines shown over a photo film from the cached baby profile and a moment in
 * time, and picks a random background color for them. getSubtitle is the entry point. It loads the
 * profile, then chooses the short six-line set or a longer set by media count. It also chooses
 * before-birth or after-birth wording by comparing the birthday with the timestamp. Age text comes
 * from BabyTimeFormater and is normalised by getProperAgeStr_impl, which swaps the year word,
 * drops the birth word and a trailing day count, so it reads as a duration inside the sentences.
 */
package us.renbenix.baby360.photofilm;

import android.content.Context;

import com.rockerhieu.emoji.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;

public class PhotoFilmTextGenerator {
    /**
     * Palette read only by getRandomBgColor.
     */
    private static int[] mTextColors = {0xFFFF8744,0xFF38D9B9, 0xFF855BFD, 0xFF45AAFF, 0xFFFE679C, 0xFFFF5D42};

    public static int getRandomBgColor() {
        // Math.random() is in [0,1), so with six entries the product stays below 6 and truncates
        // to an index from 0 to 5.
        final int ran = (int) (Math.random() * mTextColors.length);
        return mTextColors[ran];
    }


    /**
     * 根据宝宝的信息和时间戳，生成文字
     */
    public static String[] getSubtitle(Context context, int maxMediaNum, long timeStamp) {

        // The profile is reloaded from the cache on every call; nothing is kept between calls.
        BabyInfoCache babyInfoCache = new BabyInfoCache(context);
        BabyInfo babyInfo = babyInfoCache.getBabyInfo();

        // Six or fewer media items get the six-line sets and more get the longer ones; the
        // birthday test is strict, so a timestamp equal to the birthday takes the before-birth
        // wording.
        if(maxMediaNum <= 6) {
            return babyInfo.getBirthday() < timeStamp ? getShortSubtitle(context, babyInfo, timeStamp) : getShortSubtitle_beforeBorn(context, babyInfo, timeStamp);
        } else {
            return babyInfo.getBirthday() < timeStamp ? getLongSubtitle(context, babyInfo, timeStamp) : getLongSubtitle_beforeBorn(context, babyInfo, timeStamp);
        }
    }

    private static String[] getShortSubtitle(Context context, BabyInfo babyInfo, long timeStamp) {
        // Exactly six slots, each filled below.
        String[] subtitles = {"","","","","",""};

        subtitles[0] = babyInfo.babyName + " " + BabyTimeFormater.getBabyAgeStr_short(context, timeStamp, babyInfo);
        subtitles[1] = String.format("来自%s的你，么么哒", BabyTimeFormater.date2Constellation(context, babyInfo.getBirthday()));
        subtitles[2] = String.format("你是%s%s", babyInfo.gender == 1 ? "帅气的" : "可爱的", babyInfo.gender == 1 ? "小王子" : "小公主");
        subtitles[3] = "You are my lovely angel" + Emojicon.newString(0x1F603);
        subtitles[4] = "I love you so much"+Emojicon.newString(0x1F60B);
        subtitles[5] = "You are the best present for me" + Emojicon.newString(0x1F38A);
        return subtitles;
    }

    private static String[] getShortSubtitle_beforeBorn(Context context, BabyInfo babyInfo, long timeStamp) {
        String []subtitles = new String[6];
        // Passes the expected date as the moment to format and the timestamp as both birthday and
        // expected day; an empty result selects the born-today line instead of the countdown
        // sentence.
        String ageText = getProperAgeStr(context,babyInfo.getExpecteDate(), timeStamp,timeStamp);
        subtitles[0] = "宝贝，在我们共同的努力下";
        subtitles[1] = "你已经在妈妈身体里慢慢长大";
        subtitles[2] = "是爱让我忘记了怀孕的不适";
        subtitles[3] = "留下的只是满满的幸福";
        subtitles[4] = ageText.equals("")?"今天，你出生啦！～":String.format("%s后,你将来到我们的身边", ageText);
        subtitles[5] = "共同分享一家人美好的时光";
        return subtitles;
    }




    private static String[] getLongSubtitle(Context context, BabyInfo babyInfo, long timeStamp) {
        // An empty age text drops the duration from the line about the day of birth rather than
        // leaving a blank gap in it.
        String ageText = getProperAgeStr(context, timeStamp, babyInfo);

        String[] subtitles1 = {"","","","","","","","","","",};

        subtitles1[0] = String.format("亲爱的%s", babyInfo.babyName);
        subtitles1[1] = "".equals(ageText) ? "从你呱呱坠地那天开始": String.format("从%s前你呱呱坠地那天开始", ageText);
        subtitles1[2] = "爸爸妈妈一直相信" + Emojicon.newString(0x1F61B);
        subtitles1[3] = "你是上帝打过烙印送来的馈赠";
        subtitles1[4] = "你的每一点变化"+Emojicon.newString(0x1F49D);
        subtitles1[5] = "都积攒了我们的期待";
        subtitles1[6] = String.format("我亲爱的%s", babyInfo.gender == 1 ? "小王子" : "小公主");
        subtitles1[7] = "请你慢些长大"+Emojicon.newString(0x1F338);
        subtitles1[8] = "让我仔细地欣赏"+Emojicon.newString(0x1F433);
        subtitles1[9] = "这世间最美丽的图画";


        String[] subtitles2 = {"","","","","","","","","","",};

        subtitles2[0] = String.format("亲爱的%s", babyInfo.babyName);
        subtitles2[1] = "".equals(ageText) ? "从你呱呱坠地那天开始": String.format("从%s前你呱呱坠地那天开始", ageText);
        subtitles2[2] = "爸爸妈妈一直相信" + Emojicon.newString(0x1F61B);
        subtitles2[3] = "你是上帝打过烙印送来的馈赠";
        subtitles2[4] = "你成长欢乐的细节"+Emojicon.newString(0x1F61A);
        subtitles2[5] = "已经成了家里最重要的话题";
        subtitles2[6] = String.format("我亲爱的%s", babyInfo.gender == 1 ? "小王子" : "小公主");
        subtitles2[7] = "请你慢些长大"+Emojicon.newString(0x1F338);
        subtitles2[8] = "让我从容地体会"+Emojicon.newString(0x1F381);
        subtitles2[9] = "你一天一天的变化"+Emojicon.newString(0x1F389);

        String[] subtitles3 = {"","","","","","","","","",""};
        subtitles3[0] = babyInfo.babyName + " " + BabyTimeFormater.getBabyAgeStr_short(context, timeStamp, babyInfo);
        subtitles3[1] = String.format("来自%s的你，么么哒", BabyTimeFormater.date2Constellation(context, babyInfo.getBirthday()));
        subtitles3[2] = String.format("你是%s%s", babyInfo.gender == 1 ? "帅气的" : "可爱的", babyInfo.gender == 1 ? "小王子" : "小公主");
        subtitles3[3] = "You are my lovely angel";
        subtitles3[4] = "I love you so much";
        subtitles3[5] = "宝宝，你的每一点变化";
        subtitles3[6] = "都积攒了我们的期待"+Emojicon.newString(0x1F495);
        subtitles3[7] = "你细节的成长与欢乐"+Emojicon.newString(0x1F490);
        subtitles3[8] = "已经成了家里最重要的话题";
        subtitles3[9] = "You are the best present for me";

        List<String[]> list = new ArrayList<String[]>();
        list.add(subtitles1);
        list.add(subtitles2);
        list.add(subtitles3);
        // Picks one of the three ten-line variants with equal chance, so repeated calls with the
        // same input can return different text.
        int ran = (int) (Math.random() * list.size());
        return list.get(ran);
    }


    private static String[] getLongSubtitle_beforeBorn(Context context, BabyInfo babyInfo, long timeStamp) {
        // Nine slots, all filled below, so callers get a shorter array than the after-birth long
        // set.
        String[] subtitles = new String[9];
        String ageText = getProperAgeStr(context,babyInfo.getExpecteDate(), timeStamp,timeStamp);

        subtitles[0] = "当我知道你将要来到世界上的那一刻";
        subtitles[1] = "我真的好感恩";
        subtitles[2] = "在孕育你，等待你成长的过程中";
        subtitles[3] = "你带给了妈妈很多第一次";
        subtitles[4] = "每一分每一秒";
        // Same empty-text rule as the short before-birth set.
        subtitles[5] = ageText.equals("")?"今天，你出生啦！～":String.format("还有%s你就出生了", ageText);
        subtitles[6] = "特别想看看你到底长的什么样子";
        subtitles[7] = "希望你健康快乐的成长";
        subtitles[8] = "开开心心来到我们身边";
        return subtitles;
    }

    /**
     *  删除最后的“天”及其前面的数字
     */
    private static String getStrWithoutDay(String str) {
        String days = "天";
        // Only a string ending in the day character changes; any other is returned as given.
        if (str.endsWith(days)) {
            str = str.substring(0,str.length() - days.length());

            int i = str.length();

            // Walks back over the digits before the removed character and stops at the first
            // non-digit, so "1年2个月15天" becomes "1年2个月" and "15天" becomes an empty string.
            loop:
            for (; i > 0; i--) {
                if (!Character.isDigit(str.charAt(i - 1))) {
                    break loop;
                }
            }
            str = str.substring(0, i);
        }
        return str;
    }


    /**
     * 把“岁”替换成“年”
     */
    private static String replaceSuiToNian(String src) {

        // Null is passed through unchanged.
        if(src != null && src.contains("岁")) {
            return src.replace("岁", "年");
        }

        return src;
    }


    /**
     * 返回处理后的年龄信息文本
     */
    private static String getProperAgeStr(Context context, long timeInMillis, BabyInfo babyInfo) {
        String ageStr = BabyTimeFormater.getBabyAgeStr_short(context,timeInMillis,babyInfo);

        return getProperAgeStr_impl(ageStr);

    }

    private static String getProperAgeStr(Context context, long timeInMillis, long birthday,long expectedDay) {
        String ageStr = BabyTimeFormater.getBabyAgeStr_short(context, timeInMillis, birthday, expectedDay);

        return getProperAgeStr_impl(ageStr);
    }

    private static String getProperAgeStr_impl(String testStr) {

        //如果传入的为空，那么返回空字符串
        if(testStr == null) {
            return "";
        }

        testStr = replaceSuiToNian(testStr);

        String ageStr = null;

        // Removes the birth word wherever it occurs, not only at the end.
        if (testStr.contains("出生")) {
            ageStr = testStr.replace("出生", "");
        } else {
            ageStr = testStr;
        }

        // Keeps the text from before day stripping so that a pure day count is not lost.
        String backStr = new String(ageStr);
        ageStr = getStrWithoutDay(ageStr);


        // For "15天" the stripped form is empty, so "15天" is kept; a longer age such as "2岁3个月5天"
        // ends as "2年3个月".
        if (ageStr.equals("")) {
            ageStr = backStr;
        }

        // The full-month label is rewritten as a one-month duration so it fits the sentence
        // patterns.
        if ("满月".equals(ageStr)) {
            ageStr = "一个月";
        }


        return ageStr;
    }
}
