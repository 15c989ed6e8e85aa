/*
 * Builds the caption lines for a photo film from the cached baby profile and picks a random
 * caption color. getSubtitle chooses among four caption sets by photo count and by whether the
 * photo time falls after the birthday. Age phrases come from BabyTimeFormater and are reworded by
 * getProperAgeStr_impl before they go into sentences. Nothing is shared between calls, and the
 * profile is read fresh each time.
 */
package us.renbenix.baby360.photofilm;

import android.content.Context;

import com.rockerhieu.emoji.emojicon.emoji.Emojicon;

import us.renbenix.baby360.album.archive.BabyInfoCache;
import us.renbenix.baby360.album.model.BabyInfo;
import us.renbenix.baby360.timeline.model.BabyTimeFormater;

public class PhotoFilmText {
    /**
     * Six packed ARGB ints form the palette; getRandomBgColor draws from it with equal odds.
     */
    private static int[] mTextColors = {-30908, -13051463, -8037379, -12211457, -104548,
            -41662};

    public static int getRandomBgColor() {
        // Math.random() is in [0,1), so multiplying by 6 and truncating gives 0 to 5 and never
        // runs past the array.
        int ran = (int) (Math.random() * mTextColors.length);
        return mTextColors[ran];
    }

    public static String[] getSubtitle(Context context, int photoNum, long time) {
        BabyInfoCache babyInfoCache = new BabyInfoCache(context);
        BabyInfo babyInfo = babyInfoCache.getBabyInfo();
        String[] subTitlArr = null;
        // Up to six photos get the six-line set, more get the long one (10 lines after birth, 9
        // before). The birthday test is strict, so a photo taken exactly at the birthday timestamp
        // gets the before-born text.
        if (photoNum <= 6) {
            subTitlArr = babyInfo.getBirthday() < time ? getShortSubtitle(context, babyInfo, time)
                    : getShortSubtitle_beforeBorn(context, babyInfo, time);
        } else {
            subTitlArr = babyInfo.getBirthday() < time ? getLongSubtitle(context, babyInfo, time)
                    : getLongSubtitle_beforeBorn(context, babyInfo, time);
        }
        return subTitlArr;
    }

    private static String[] getShortSubtitle(Context context, BabyInfo babyInfo, long time) {
        String[] subtitles = new String[6];
        subtitles[0] = babyInfo.babyName + " "
                + BabyTimeFormater.getBabyAgeStr_short(context, time, babyInfo);
        subtitles[1] = String.format("来自%s的你，么么哒",
                BabyTimeFormater.date2Constellation(context, babyInfo.getBirthday()));
        // Only gender 1 takes the first wording; every other value, including an unset one, takes
        // the second.
        subtitles[2] = String.format("你是%s%s", babyInfo.gender == 1 ? "帅气的" : "可爱的",
                babyInfo.gender == 1 ? "小王子" : "小公主");
        subtitles[3] = "You are my lovely angel" + Emojicon.newString(0x1f603);
        subtitles[4] = "I love you so much" + Emojicon.newString(0x1f60b);
        subtitles[5] = "You are the best present for me" + Emojicon.newString(0x1f38a);
        return subtitles;
    }

    private static String[] getLongSubtitle(Context context, BabyInfo babyInfo, long time) {
        String properAge = getProperAgeStr(context, time, babyInfo);
        String[] subtitles1 = new String[10];
        subtitles1[0] = String.format("亲爱的%s", babyInfo.babyName);
        // An empty age leaves out the "ago" part rather than producing a sentence with a blank in
        // it.
        subtitles1[1] = "".equals(properAge) ? "从你呱呱坠地那天开始" : String.format("从%s前你呱呱坠地那天开始", properAge);
        subtitles1[2] = "爸爸妈妈一直相信" + Emojicon.newString(0x1f61b);
        subtitles1[3] = "你是上帝打过烙印送来的馈赠";
        subtitles1[4] = "你的每一点变化" + Emojicon.newString(0x1f49d);
        subtitles1[5] = "都积攒了我们的期待";
        subtitles1[6] = String.format("我亲爱的%s", babyInfo.gender == 1 ? "小王子" : "小公主");
        subtitles1[7] = "请你慢些长大" + Emojicon.newString(0x1f338);
        subtitles1[8] = "让我仔细地欣赏" + Emojicon.newString(0x1f433);
        subtitles1[9] = "这时间最美丽的图画";
        String[] subtitles2 = new String[10];
        subtitles2[0] = String.format("亲爱的%s", babyInfo.babyName);
        subtitles2[1] = "".equals(properAge) ? "从你呱呱坠地那天开始" : String.format("从%s前你呱呱坠地那天开始",
                properAge);
        subtitles2[2] = "爸爸妈妈一直相信" + Emojicon.newString(0x1f61b);
        subtitles2[3] = "你是上帝打过烙印送来的馈赠";
        subtitles2[4] = "你成长欢乐的细节" + Emojicon.newString(0x1f61a);
        subtitles2[5] = "已经成了家里最重要的话题";
        subtitles2[6] = String.format("我亲爱的%s", babyInfo.gender == 1 ? "小王子" : "小公主");
        subtitles2[7] = "请你慢些长大" + Emojicon.newString(0x1f338);
        subtitles2[8] = "让我从容地体会" + Emojicon.newString(0x1f381);
        subtitles2[9] = "你一天一天的变化" + Emojicon.newString(0x1f389);

        String[] subtitles3 = new String[10];
        subtitles3[0] = babyInfo.babyName + " "
                + BabyTimeFormater.getBabyAgeStr_short(context, time, babyInfo);
        subtitles3[1] = String.format("来自%s的你，么么哒",
                BabyTimeFormater.date2Constellation(context, babyInfo.getBirthday()));
        subtitles3[2] = String.format("你是%s%s", babyInfo.gender == 1 ? "帅气的" : "可爱的",
                babyInfo.gender == 1 ? "小王子" : "小公主");

        subtitles3[3] = "You are my lovely angel";
        subtitles3[4] = "I love you so much";
        subtitles3[5] = "宝宝，你的每一点变化";
        subtitles3[6] = "都积攒了我们的期待" + Emojicon.newString(0x1f495);
        subtitles3[7] = "你细节的成长与欢乐" + Emojicon.newString(0x1f490);
        subtitles3[8] = "已经成了家里最重要的话题";
        subtitles3[9] = "You are the best present for me";
        // All three ten-line variants are built on every call and one is kept: 0 keeps subtitles1,
        // 1 takes subtitles2, and 2 falls to default and takes subtitles3.
        switch ((int) (Math.random() * 3)) {
            case 0:
                break;
            case 1:
                subtitles1 = subtitles2;
                break;
            default:
                subtitles1 = subtitles3;
                break;
        }
        return subtitles1;
    }

    private static String[] getLongSubtitle_beforeBorn(Context context, BabyInfo baby, long time) {
        // The expected date is passed as the time to measure at, and the photo time is passed as
        // both birthday and expected day. The formatter therefore gives the span from the photo to
        // the due date. An empty result selects the "born today" line.
        String age = getProperAgeStr(context, baby.getExpecteDate(), time, time);
        String[] str = new String[9];
        str[0] = "当我知道你将要来到世界上的那一刻";
        str[1] = "我真的好感恩";
        str[2] = "在孕育你，等待你成长的过程中";
        str[3] = "你带给了妈妈很多第一次";
        str[4] = "每一分每一秒";
        str[5] = age.equals("") ? "今天，你出生啦！～" : String.format("还有%s你就出生了", age);
        str[6] = "特别想看看你到底长的什么样子";
        str[7] = "希望你健康快乐的成长";
        str[8] = "开开心心来到我们身边";
        return str;
    }

    private static String[] getShortSubtitle_beforeBorn(Context context, BabyInfo baby, long time) {
        // Same remaining-time computation as the long pre-birth set, with a six-line text.
        String age = getProperAgeStr(context, baby.getExpecteDate(), time, time);
        String[] str = new String[6];
        str[0] = "宝贝，在我们共同的努力下";
        str[1] = "你已经在妈妈身体里慢慢长大";
        str[2] = "是爱让我忘记了怀孕的不适";
        str[3] = "留下的只是满满的幸福";
        str[4] = age.equals("") ? "今天，你出生啦！～" : String.format("%s后,你将来到我们的身边", age);
        str[5] = "共同分享一家人美好的时光";
        return str;
    }

    /**
     * When the text ends in 天, this removes the 天 and the run of digits just before it. For
     * example, "1岁2个月15天" becomes "1岁2个月" and "15天" becomes "". Text that does not end in 天 is
     * returned unchanged.
     */
    private static String getStrWithoutDay(String str) {
        if (str.endsWith("天")) {
            str = str.substring(0, str.length() - ("天").length());
            int i = str.length();
            // The loop walks backward while it sees digits, leaving i at the first digit of the
            // trailing run. If no digit precedes 天, i stays at the length and only 天 is cut.
            for (int j = str.length() - 1; (j >= 0) && Character.isDigit(str.charAt(j)); j--) {
                i = j;
            }
            str = str.substring(0, i);
        }
        return str;
    }

    private static String replaceSuiToNian(String str) {
        // A null input is passed back as null.
        return (str != null && str.contains("岁")) ? str.replace("岁", "年") : str;
    }

    /**
     * Measures age from the full BabyInfo; the long overload below takes explicit birthday and
     * expected-day values instead. Both send the text through getProperAgeStr_impl.
     */
    private static String getProperAgeStr(Context context, long timeStamp, BabyInfo baby) {
        String age = BabyTimeFormater.getBabyAgeStr_short(context, timeStamp, baby);
        return getProperAgeStr_impl(age);
    }

    private static String getProperAgeStr(Context context, long timeStamp, long birthday,
                                          long expectedDay) {
        String age = BabyTimeFormater.getBabyAgeStr_short(context, timeStamp, birthday,
                expectedDay);
        return getProperAgeStr_impl(age);
    }

    /**
     * "岁"换成"年"，去掉"出生"和结尾的"n天"；只剩天数时保留原值，"满月"输出"一个月"
     */
    private static String getProperAgeStr_impl(String age) {
        String ret;
        // A null age becomes "", which callers read as "no age", for example the born-today line.
        if (age == null) {
            ret = "";
        } else {
            age = replaceSuiToNian(age);
            if (age.contains("出生")) {
                age = age.replace("出生", "");
            }
            // The text is saved before the days are stripped, so an age that is only days
            // survives. For example, "3天" strips to "" and is restored to "3天".
            ret = new String(age);
            age = getStrWithoutDay(age);
            if (age.equals("")) {
                age = ret;
            }
            // This check runs after stripping, so it matches only when 满月 is the whole remaining
            // text.
            if ("满月".equals(age)) {
                age = "一个月";
            }
            ret = age;
        }
        return ret;
    }
}
