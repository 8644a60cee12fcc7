/*
 * Supplies the emoji data and helpers for a chat input: ordered lists of built-in picture emoji,
 * integer-coded emoji and localized GIF stickers, a renderer that turns bracketed labels in text
 * into image spans, and file helpers for downloadable sticker packs. Rendering runs through
 * wrapTextEmoji, which finds each [label] with a regex and asks getEmotionRes for a drawable id;
 * getEmotionRes reads a static map that is filled on the first lookup. Sticker packs live under
 * emotionPath in one folder per type, and the pack's zip sits inside that same folder. needLoadAll
 * checks whether the zip exists, unZipEmotion extracts it on a background thread and reports on
 * the UI thread, and deleteZipEmotion removes it.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.common.lib.logcat.L;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import ctrip.android.imlib.nodb.sdk.utils.FileUtil;
import com.ctrip.implus.lib.callback.ResultCallBack;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so the lists and the lookup map are shared by every caller in the
 * process; nothing here needs an instance.
 */
public class EmoUtils {
    /**
     * Root folder for every sticker pack. It is assigned once in the static block below and has a
     * trailing separator, so getEmotionFolder can append the type directly.
     */
    public static final String emotionPath;
    //表情中emojiInfo参照正则表达式
    private static Pattern emojiPattern = Pattern.compile("\\[[^\\[\\]]*\\]");

    static {
        // FileUtil.FOLDER is used as given, so whether a separator falls between it and Emotion
        // depends on that constant; the trailing File.separator is what lets the other path
        // helpers concatenate without adding one.
        emotionPath = FileUtil.FOLDER + "Emotion" + File.separator;
    }

    /**
     * Maps a label, written exactly as it appears in text with brackets and case, to a drawable
     * id. It starts empty and is filled only by fillClassicEmotionMap on the first getEmotionRes
     * call. Keys are case-sensitive, so [worry] is found and [Worry] is not.
     */
    private static final HashMap<String, Integer> classicEmotionMapNew = new HashMap<>();

    /**
     * Picker order for the built-in picture emoji. Each entry pairs a drawable with an English
     * label and a Chinese label. An entry with id -1 and empty labels follows every 23 real
     * entries and appears once more at the end, after the last 7. Arrays.asList returns a
     * fixed-size list: set works, but add or remove throws. The field is public and non-final. The
     * lookup map is filled separately and is not built from this list.
     */
    public static List<NewClassicEmojiItemInfo> classicEmotionNew = Arrays.asList(
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_grin, "[Grin]", "[龇牙]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_joyful, "[Joyful]", "[愉快]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_smile, "[Smile]", "[微笑]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_trick, "[Trick]", "[坏笑]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_askance, "[Askance]", "[斜眼看]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_tongue, "[Tongue]", "[调皮]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_chukle, "[Chukle]", "[偷笑]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_bald, "[Bald]", "[秃了]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_happy, "[Happy]", "[开心]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_tension, "[Tension]", "[紧张]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_think, "[Think]", "[思考]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_grimace, "[Grimace]", "[鬼脸]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_facepalm, "[Facepalm]", "[捂脸]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_joy_tears, "[JoyTears]", "[笑哭]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_like, "[Like]", "[喜欢]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_cry, "[Cry]", "[大哭]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_awkward, "[Awkward]", "[尴尬]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_tiptop, "[Tiptop]", "[强]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_sob, "[Sob]", "[哭]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_kiss, "[Kiss]", "[亲亲]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_clap, "[Clap]", "[鼓掌]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_smart, "[Smart]", "[机智]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_congratulate, "[Congratulate]", "[庆祝]"),
        new NewClassicEmojiItemInfo(-1, "", ""),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_onlooker, "[Onlooker]", "[吃瓜]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_sneer, "[Sneer]", "[冷笑]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_shy, "[Shy]", "[害羞]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_afraid, "[Afraid]", "[害怕]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_worry, "[worry]", "[担心]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_panic, "[Panic]", "[惊悚]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_surprise, "[Surprise]", "[惊讶]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_pick_eyebrows, "[PickEyebrows]", "[挑眉]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_scowl, "[Scowl]", "[呆]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_bye, "[Bye]", "[再见]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_go_fot_it, "[GoFotIt]", "[加油]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_yawn, "[Yawn]", "[打哈欠]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_salute, "[Salute]", "[抱拳]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_confusion, "[Confusion]", "[疑惑]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_eyepalm, "[Eyepalm]", "[捂眼]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_aixinlian, "[LoveFace]", "[爱心脸]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_ye, "[Yeah!]", "[耶]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_em, "[Sweat]", "[em]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_baozha, "[Explode]", "[爆炸]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_xingxingyan, "[StarEyes]", "[星星眼]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_yes_sir, "[YesSir]", "[yesSir]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_baiyan, "[Slight]", "[白眼]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_liekai, "[Split]", "[裂开]"),
        new NewClassicEmojiItemInfo(-1, "", ""),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_yun, "[Giddy]", "[晕]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_tianshi, "[Angel]", "[天使]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_xu, "[Shhh]", "[嘘]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_wabikong, "[NosePick]", "[挖鼻孔]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_shengqi, "[Angry]", "[生气]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_nanguo, "[Sad]", "[难过]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_linggan, "[Idea]", "[灵感]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_yanjing, "[Glasses]", "[眼镜]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_weiqu, "[Wronged]", "[委屈]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_jingxi, "[Surprising]", "[惊喜]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_tuhuo, "[SpitFire]", "[吐火]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_ruhua, "[Ruhua]", "[如花]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_touteng, "[Headache]", "[头疼]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_outu, "[Vomit]", "[呕吐]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_666, "[Awesome]", "[666]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_leile, "[Tired]", "[累了]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_kun, "[Sleepy]", "[困]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_shuai, "[Toasted]", "[衰]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_lalianzui, "[Secret]", "[拉链嘴]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_keai, "[Cute]", "[可爱]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_tanqi, "[Sigh]", "[叹气]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_jianshen, "[Fitness]", "[健身]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_tuxue, "[Hematemesis]", "[吐血]"),
        new NewClassicEmojiItemInfo(-1, "", ""),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_tanshou, "[Helpless]", "[摊手]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_gongzuo, "[Work]", "[工作]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_hekele, "[Coke]", "[喝可乐]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_fuetou, "[Incapable]", "[扶额头]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_kouzhao, "[Mask]", "[口罩]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_haipa, "[Fear]", "[恐惧]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_ganben, "[Cheers]", "[干杯]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_hecha, "[Tea]", "[喝茶]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_jiaban, "[Overtime]", "[加班]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_exin, "[Nausea]", "[恶心]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_dapenti, "[Sneeze]", "[打喷嚏]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_mojing, "[CoolGuy]", "[墨镜]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_bucuowo, "[GoodJob]", "[不错哦]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_fashou, "[Fever]", "[发烧]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_fangdajing, "[Loupe]", "[放大镜]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_xinsui, "[HeartBroken]", "[心碎]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_huo, "[Fire]", "[火]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_huashu, "[Flower]", "[花束]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_birthday, "[Birthday]", "[生日]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_gift, "[Gift]", "[礼物]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_shui, "[Drops]", "[水]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_xingxing, "[Star]", "[星星]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_taiyang, "[Sun]", "[太阳]"),
        new NewClassicEmojiItemInfo(-1, "", ""),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_yibaifen, "[100]", "[一百分]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_wenhao, "[?]", "[问号]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_gantanhao, "[!]", "[感叹号]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_woshou, "[ShakeHands]", "[握手]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_dadianhua, "[Call]", "[打电话]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_jiandaoshou, "[Victory]", "[剪刀手]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_paishou, "[Clapping]", "[拍手]"),
        new NewClassicEmojiItemInfo(R.drawable.imkit_emoji_bixin, "[Heart]", "[比心]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_ok, "[Ok]", "[ok]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_thumbs_up, "[ThumbsUp]", "[点赞]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_thumbs_down, "[ThumbsDown]", "[踩]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_beg, "[Beg]", "[合掌]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_hands_up, "[HandsUp]", "[举手]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_doge, "[Doge]", "[狗]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_husky, "[Husky]", "[二哈]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_cat, "[Cat]", "[猫]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_shit, "[Shit]", "[便便]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_pig, "[Pig]", "[猪]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_demon, "[Demon]", "[恶魔]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_love, "[Love]", "[爱心]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_stars_eye, "[StarsEye]", "[星星眼uu]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_blink, "[Blink]", "[眨眼]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_dizzy, "[Dizzy]", "[晕uu]"),
        new NewClassicEmojiItemInfo(-1, "", ""),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_frighten, "[Frighten]", "[吓]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_like_uu, "[LikeUu]", "[喜欢uu]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_speechless, "[Speechless]", "[无语]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_why, "[Why]", "[问号uu]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_push_glasses, "[PushGlasses]", "[托眼镜]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_angry_uu, "[AngryUu]", "[生气uu]"),
        new NewClassicEmojiItemInfo(R.drawable.im_emoji_shy_uu, "[ShyUu]", "[害羞uu]"),
        new NewClassicEmojiItemInfo(-1, "", "")
    );

    /**
     * Second picker list, built from integer values passed to ClassicEmojiItemInfo. A -1 entry
     * follows every 20 values and appears again at the end, after the last 9. Nothing in this file
     * reads the list.
     */
    public static List<ClassicEmojiItemInfo> classicEmotion = Arrays.asList(
        new ClassicEmojiItemInfo(0x1F601),
        new ClassicEmojiItemInfo(0x1F602),
        new ClassicEmojiItemInfo(0x1F603),
        new ClassicEmojiItemInfo(0x1F604),
        new ClassicEmojiItemInfo(0x1F605),
        new ClassicEmojiItemInfo(0x1F606),
        new ClassicEmojiItemInfo(0x1F609),
        new ClassicEmojiItemInfo(0x1F60A),
        new ClassicEmojiItemInfo(0x1F60B),
        new ClassicEmojiItemInfo(0x1F60D),
        new ClassicEmojiItemInfo(0x1F618),
        new ClassicEmojiItemInfo(0x1F61A),
        new ClassicEmojiItemInfo(0x1F60F),
        new ClassicEmojiItemInfo(0x1F623),
        new ClassicEmojiItemInfo(0x1F625),
        new ClassicEmojiItemInfo(0x1F62A),
        new ClassicEmojiItemInfo(0x1F62B),
        new ClassicEmojiItemInfo(0x1F60C),
        new ClassicEmojiItemInfo(0x1F61C),
        new ClassicEmojiItemInfo(0x1F61D),
        new ClassicEmojiItemInfo(-1),
        new ClassicEmojiItemInfo(0x1F612),
        new ClassicEmojiItemInfo(0x1F613),
        new ClassicEmojiItemInfo(0x1F614),
        new ClassicEmojiItemInfo(0x1F632),
        new ClassicEmojiItemInfo(0x1F616),
        new ClassicEmojiItemInfo(0x1F61E),
        new ClassicEmojiItemInfo(0x1F624),
        new ClassicEmojiItemInfo(0x1F622),
        new ClassicEmojiItemInfo(0x1F62D),
        new ClassicEmojiItemInfo(0x1F628),
        new ClassicEmojiItemInfo(0x1F629),
        new ClassicEmojiItemInfo(0x1F630),
        new ClassicEmojiItemInfo(0x1F631),
        new ClassicEmojiItemInfo(0x1F633),
        new ClassicEmojiItemInfo(0x1F635),
        new ClassicEmojiItemInfo(0x1F621),
        new ClassicEmojiItemInfo(0x1F620),
        new ClassicEmojiItemInfo(0x1F637),
        new ClassicEmojiItemInfo(0x1F44C),
        new ClassicEmojiItemInfo(0x1F44D),
        new ClassicEmojiItemInfo(-1),
        new ClassicEmojiItemInfo(0x1F64F),
        new ClassicEmojiItemInfo(0x1F4AA),
        new ClassicEmojiItemInfo(0x1F47F),
        new ClassicEmojiItemInfo(0x1F47B),
        new ClassicEmojiItemInfo(0x1F49D),
        new ClassicEmojiItemInfo(0x1F381),
        new ClassicEmojiItemInfo(0x1F382),
        new ClassicEmojiItemInfo(0x1F388),
        new ClassicEmojiItemInfo(0x1F4B0),
        new ClassicEmojiItemInfo(-1)
    );

    /**
     * Sticker entries. Each holds an asset name, a caption fetched from SharkI18NManager with a
     * null first argument, and the literal youyou. The twenty captions are fetched once, when
     * EmoUtils is first loaded, so the first use of the class triggers these lookups, and a later
     * language change does not update them.
     */
    public static List<GifEmotionItemInfo> youyouEmotion = Arrays.asList(
            new GifEmotionItemInfo("im_emoji_youyou_thanks", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_thanks), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_ok", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_all_right), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_smile", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_smile), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_dianzan", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_like), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_bye", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_bye), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_moe", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_acting_cute), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_hi", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_hi), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_holdon", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_hold_on), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_shock", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_shock), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_please", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_please), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_heihei", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_heyhey), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_jiong", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_jiong), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_hahaha", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_hahaha), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_pu", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_smirking), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_weiqu", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_wronged), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_cahan", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_sweat), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_chu", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_muah), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_hug", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_hug), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_wua", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_cry), "youyou"),
            new GifEmotionItemInfo("im_emoji_youyou_sign", SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_helpless), "youyou")
    );

    /**
     * Deletes text as if the soft keyboard's delete key were pressed. The EditText's own key
     * handling decides what goes, for example the character before the cursor or the selected
     * text. A null field is ignored.
     */
    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        // The arguments are downTime, eventTime, action 0 (ACTION_DOWN), key code, repeat count,
        // meta state, device id, scan code and flags, and only this down event is sent.
        // FLAG_SOFT_KEYBOARD marks the event as coming from an on-screen keyboard, and
        // FLAG_KEEP_TOUCH_MODE keeps the view in touch mode.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }


    /**
     * Returns at once and reports no result; the type's zip is removed later on a background
     * thread. Extracted files in the type folder stay in place. Once the zip is gone, needLoadAll
     * returns true for that type.
     */
    public static void deleteZipEmotion(final String type) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                //删除zip文件
                FileUtil.deleteFileFromSdcard(getEmotionZipPath(type));
            }
        });
    }

    /**
     * Registers each label by hand. getEmotionRes never reads classicEmotionNew, so an entry added
     * to that list renders in messages only after a matching put is added here. A repeated key
     * overwrites the earlier value in the HashMap, so the last put for a label wins.
     */
    private static void fillClassicEmotionMap() {
        // Labels are mostly registered in English and Chinese pairs that point at the same
        // drawable, so text typed with either label renders the same image.
        putClassicEmotionMap("[Grin]", R.drawable.im_emoji_grin);
        putClassicEmotionMap("[龇牙]", R.drawable.im_emoji_grin);
        putClassicEmotionMap("[Joyful]", R.drawable.im_emoji_joyful);
        putClassicEmotionMap("[愉快]", R.drawable.im_emoji_joyful);
        putClassicEmotionMap("[Smile]", R.drawable.im_emoji_smile);
        putClassicEmotionMap("[微笑]", R.drawable.im_emoji_smile);
        putClassicEmotionMap("[Trick]", R.drawable.im_emoji_trick);
        putClassicEmotionMap("[坏笑]", R.drawable.im_emoji_trick);
        putClassicEmotionMap("[Askance]", R.drawable.im_emoji_askance);
        putClassicEmotionMap("[斜眼看]", R.drawable.im_emoji_askance);
        putClassicEmotionMap("[Bald]", R.drawable.im_emoji_bald);
        putClassicEmotionMap("[秃了]", R.drawable.im_emoji_bald);
        putClassicEmotionMap("[Chukle]", R.drawable.im_emoji_chukle);
        putClassicEmotionMap("[偷笑]", R.drawable.im_emoji_chukle);
        putClassicEmotionMap("[Sneer]", R.drawable.im_emoji_sneer);
        putClassicEmotionMap("[冷笑]", R.drawable.im_emoji_sneer);
        putClassicEmotionMap("[Tongue]", R.drawable.im_emoji_tongue);
        putClassicEmotionMap("[调皮]", R.drawable.im_emoji_tongue);
        putClassicEmotionMap("[Happy]", R.drawable.im_emoji_happy);
        putClassicEmotionMap("[开心]", R.drawable.im_emoji_happy);
        putClassicEmotionMap("[Grimace]", R.drawable.im_emoji_grimace);
        putClassicEmotionMap("[鬼脸]", R.drawable.im_emoji_grimace);
        putClassicEmotionMap("[Onlooker]", R.drawable.im_emoji_onlooker);
        putClassicEmotionMap("[吃瓜]", R.drawable.im_emoji_onlooker);
        putClassicEmotionMap("[Facepalm]", R.drawable.im_emoji_facepalm);
        putClassicEmotionMap("[捂脸]", R.drawable.im_emoji_facepalm);
        putClassicEmotionMap("[JoyTears]", R.drawable.im_emoji_joy_tears);
        putClassicEmotionMap("[笑哭]", R.drawable.im_emoji_joy_tears);
        putClassicEmotionMap("[Tension]", R.drawable.im_emoji_tension);
        putClassicEmotionMap("[紧张]", R.drawable.im_emoji_tension);
        putClassicEmotionMap("[Cry]", R.drawable.im_emoji_cry);
        putClassicEmotionMap("[大哭]", R.drawable.im_emoji_cry);
        putClassicEmotionMap("[Sob]", R.drawable.im_emoji_sob);
        putClassicEmotionMap("[哭]", R.drawable.im_emoji_sob);
        putClassicEmotionMap("[Awkward]", R.drawable.im_emoji_awkward);
        putClassicEmotionMap("[尴尬]", R.drawable.im_emoji_awkward);
        putClassicEmotionMap("[Tiptop]", R.drawable.im_emoji_tiptop);
        putClassicEmotionMap("[强]", R.drawable.im_emoji_tiptop);
        putClassicEmotionMap("[Think]", R.drawable.im_emoji_think);
        putClassicEmotionMap("[思考]", R.drawable.im_emoji_think);
        putClassicEmotionMap("[Clap]", R.drawable.im_emoji_clap);
        putClassicEmotionMap("[鼓掌]", R.drawable.im_emoji_clap);
        putClassicEmotionMap("[Smart]", R.drawable.im_emoji_smart);
        putClassicEmotionMap("[机智]", R.drawable.im_emoji_smart);
        putClassicEmotionMap("[Congratulate]", R.drawable.im_emoji_congratulate);
        putClassicEmotionMap("[庆祝]", R.drawable.im_emoji_congratulate);
        putClassicEmotionMap("[Kiss]", R.drawable.im_emoji_kiss);
        putClassicEmotionMap("[亲亲]", R.drawable.im_emoji_kiss);
        putClassicEmotionMap("[Like]", R.drawable.im_emoji_like);
        putClassicEmotionMap("[喜欢]", R.drawable.im_emoji_like);
        putClassicEmotionMap("[Shy]", R.drawable.im_emoji_shy);
        putClassicEmotionMap("[害羞]", R.drawable.im_emoji_shy);
        putClassicEmotionMap("[Afraid]", R.drawable.im_emoji_afraid);
        putClassicEmotionMap("[害怕]", R.drawable.im_emoji_afraid);
        // The key is lower-case, like the label in classicEmotionNew. Lookups are exact, so
        // [Worry] returns 0.
        putClassicEmotionMap("[worry]", R.drawable.im_emoji_worry);
        putClassicEmotionMap("[担心]", R.drawable.im_emoji_worry);
        putClassicEmotionMap("[Panic]", R.drawable.im_emoji_panic);
        putClassicEmotionMap("[惊悚]", R.drawable.im_emoji_panic);
        putClassicEmotionMap("[Surprise]", R.drawable.im_emoji_surprise);
        putClassicEmotionMap("[惊讶]", R.drawable.im_emoji_surprise);
        putClassicEmotionMap("[PickEyebrows]", R.drawable.im_emoji_pick_eyebrows);
        putClassicEmotionMap("[挑眉]", R.drawable.im_emoji_pick_eyebrows);
        putClassicEmotionMap("[Scowl]", R.drawable.im_emoji_scowl);
        putClassicEmotionMap("[呆]", R.drawable.im_emoji_scowl);
        putClassicEmotionMap("[Bye]", R.drawable.im_emoji_bye);
        putClassicEmotionMap("[再见]", R.drawable.im_emoji_bye);
        putClassicEmotionMap("[GoFotIt]", R.drawable.im_emoji_go_fot_it);
        putClassicEmotionMap("[加油]", R.drawable.im_emoji_go_fot_it);
        putClassicEmotionMap("[Yawn]", R.drawable.im_emoji_yawn);
        putClassicEmotionMap("[打哈欠]", R.drawable.im_emoji_yawn);
        putClassicEmotionMap("[Salute]", R.drawable.im_emoji_salute);
        putClassicEmotionMap("[抱拳]", R.drawable.im_emoji_salute);
        putClassicEmotionMap("[Confusion]", R.drawable.im_emoji_confusion);
        putClassicEmotionMap("[疑惑]", R.drawable.im_emoji_confusion);
        putClassicEmotionMap("[Eyepalm]", R.drawable.im_emoji_eyepalm);
        putClassicEmotionMap("[捂眼]", R.drawable.im_emoji_eyepalm);
        // Both spellings are registered because keys are case-sensitive; the second label of this
        // pair is the Latin [ok].
        putClassicEmotionMap("[Ok]", R.drawable.im_emoji_ok);
        putClassicEmotionMap("[ok]", R.drawable.im_emoji_ok);
        putClassicEmotionMap("[ThumbsUp]", R.drawable.im_emoji_thumbs_up);
        putClassicEmotionMap("[点赞]", R.drawable.im_emoji_thumbs_up);
        putClassicEmotionMap("[ThumbsDown]", R.drawable.im_emoji_thumbs_down);
        putClassicEmotionMap("[踩]", R.drawable.im_emoji_thumbs_down);
        putClassicEmotionMap("[Beg]", R.drawable.im_emoji_beg);
        putClassicEmotionMap("[合掌]", R.drawable.im_emoji_beg);
        putClassicEmotionMap("[HandsUp]", R.drawable.im_emoji_hands_up);
        putClassicEmotionMap("[举手]", R.drawable.im_emoji_hands_up);
        putClassicEmotionMap("[Doge]", R.drawable.im_emoji_doge);
        putClassicEmotionMap("[狗]", R.drawable.im_emoji_doge);
        putClassicEmotionMap("[Husky]", R.drawable.im_emoji_husky);
        putClassicEmotionMap("[二哈]", R.drawable.im_emoji_husky);
        putClassicEmotionMap("[Cat]", R.drawable.im_emoji_cat);
        putClassicEmotionMap("[猫]", R.drawable.im_emoji_cat);
        putClassicEmotionMap("[Shit]", R.drawable.im_emoji_shit);
        putClassicEmotionMap("[便便]", R.drawable.im_emoji_shit);
        putClassicEmotionMap("[Pig]", R.drawable.im_emoji_pig);
        putClassicEmotionMap("[猪]", R.drawable.im_emoji_pig);
        putClassicEmotionMap("[Demon]", R.drawable.im_emoji_demon);
        putClassicEmotionMap("[恶魔]", R.drawable.im_emoji_demon);
        putClassicEmotionMap("[Love]", R.drawable.im_emoji_love);
        putClassicEmotionMap("[爱心]", R.drawable.im_emoji_love);
        putClassicEmotionMap("[StarsEye]", R.drawable.im_emoji_stars_eye);
        putClassicEmotionMap("[星星眼uu]", R.drawable.im_emoji_stars_eye);
        putClassicEmotionMap("[Blink]", R.drawable.im_emoji_blink);
        putClassicEmotionMap("[眨眼]", R.drawable.im_emoji_blink);
        putClassicEmotionMap("[Dizzy]", R.drawable.im_emoji_dizzy);
        putClassicEmotionMap("[晕uu]", R.drawable.im_emoji_dizzy);
        putClassicEmotionMap("[Frighten]", R.drawable.im_emoji_frighten);
        putClassicEmotionMap("[吓]", R.drawable.im_emoji_frighten);
        putClassicEmotionMap("[LikeUu]", R.drawable.im_emoji_like_uu);
        putClassicEmotionMap("[喜欢uu]", R.drawable.im_emoji_like_uu);
        putClassicEmotionMap("[Speechless]", R.drawable.im_emoji_speechless);
        putClassicEmotionMap("[无语]", R.drawable.im_emoji_speechless);
        putClassicEmotionMap("[Why]", R.drawable.im_emoji_why);
        putClassicEmotionMap("[问号uu]", R.drawable.im_emoji_why);
        putClassicEmotionMap("[PushGlasses]", R.drawable.im_emoji_push_glasses);
        putClassicEmotionMap("[托眼镜]", R.drawable.im_emoji_push_glasses);
        putClassicEmotionMap("[AngryUu]", R.drawable.im_emoji_angry_uu);
        putClassicEmotionMap("[生气uu]", R.drawable.im_emoji_angry_uu);
        putClassicEmotionMap("[ShyUu]", R.drawable.im_emoji_shy_uu);
        putClassicEmotionMap("[害羞uu]", R.drawable.im_emoji_shy_uu);
        // From here the Chinese labels of the imkit_ drawables come first. Only the first three
        // are paired with their English label; English labels for the rest follow in the second
        // block.
        putClassicEmotionMap("[爱心脸]", R.drawable.imkit_emoji_aixinlian);
        putClassicEmotionMap("[LoveFace]", R.drawable.imkit_emoji_aixinlian);
        putClassicEmotionMap("[耶]", R.drawable.imkit_emoji_ye);
        putClassicEmotionMap("[Yeah!]", R.drawable.imkit_emoji_ye);
        putClassicEmotionMap("[em]", R.drawable.imkit_emoji_em);
        putClassicEmotionMap("[Sweat]", R.drawable.imkit_emoji_em);
        putClassicEmotionMap("[爆炸]", R.drawable.imkit_emoji_baozha);
        putClassicEmotionMap("[星星眼]", R.drawable.imkit_emoji_xingxingyan);
        // [yesSir] here and [YesSir] below are separate keys for the same drawable.
        putClassicEmotionMap("[yesSir]", R.drawable.imkit_emoji_yes_sir);
        putClassicEmotionMap("[白眼]", R.drawable.imkit_emoji_baiyan);
        putClassicEmotionMap("[裂开]", R.drawable.imkit_emoji_liekai);
        putClassicEmotionMap("[晕]", R.drawable.imkit_emoji_yun);
        putClassicEmotionMap("[天使]", R.drawable.imkit_emoji_tianshi);
        putClassicEmotionMap("[嘘]", R.drawable.imkit_emoji_xu);
        putClassicEmotionMap("[挖鼻孔]", R.drawable.imkit_emoji_wabikong);
        putClassicEmotionMap("[生气]", R.drawable.imkit_emoji_shengqi);
        putClassicEmotionMap("[难过]", R.drawable.imkit_emoji_nanguo);
        putClassicEmotionMap("[灵感]", R.drawable.imkit_emoji_linggan);
        putClassicEmotionMap("[眼镜]", R.drawable.imkit_emoji_yanjing);
        putClassicEmotionMap("[委屈]", R.drawable.imkit_emoji_weiqu);
        putClassicEmotionMap("[惊喜]", R.drawable.imkit_emoji_jingxi);
        putClassicEmotionMap("[吐火]", R.drawable.imkit_emoji_tuhuo);
        putClassicEmotionMap("[如花]", R.drawable.imkit_emoji_ruhua);
        putClassicEmotionMap("[头疼]", R.drawable.imkit_emoji_touteng);
        putClassicEmotionMap("[呕吐]", R.drawable.imkit_emoji_outu);
        // Digits, like ? and ! later, are allowed inside brackets because the matching regex
        // excludes only [ and ].
        putClassicEmotionMap("[666]", R.drawable.imkit_emoji_666);
        putClassicEmotionMap("[累了]", R.drawable.imkit_emoji_leile);
        putClassicEmotionMap("[困]", R.drawable.imkit_emoji_kun);
        putClassicEmotionMap("[衰]", R.drawable.imkit_emoji_shuai);
        putClassicEmotionMap("[拉链嘴]", R.drawable.imkit_emoji_lalianzui);
        putClassicEmotionMap("[可爱]", R.drawable.imkit_emoji_keai);
        putClassicEmotionMap("[叹气]", R.drawable.imkit_emoji_tanqi);
        putClassicEmotionMap("[健身]", R.drawable.imkit_emoji_jianshen);
        putClassicEmotionMap("[吐血]", R.drawable.imkit_emoji_tuxue);
        putClassicEmotionMap("[摊手]", R.drawable.imkit_emoji_tanshou);
        putClassicEmotionMap("[工作]", R.drawable.imkit_emoji_gongzuo);
        putClassicEmotionMap("[喝可乐]", R.drawable.imkit_emoji_hekele);
        putClassicEmotionMap("[扶额头]", R.drawable.imkit_emoji_fuetou);
        putClassicEmotionMap("[口罩]", R.drawable.imkit_emoji_kouzhao);
        putClassicEmotionMap("[恐惧]", R.drawable.imkit_emoji_haipa);
        putClassicEmotionMap("[干杯]", R.drawable.imkit_emoji_ganben);
        putClassicEmotionMap("[喝茶]", R.drawable.imkit_emoji_hecha);
        putClassicEmotionMap("[加班]", R.drawable.imkit_emoji_jiaban);
        putClassicEmotionMap("[恶心]", R.drawable.imkit_emoji_exin);
        putClassicEmotionMap("[打喷嚏]", R.drawable.imkit_emoji_dapenti);
        putClassicEmotionMap("[墨镜]", R.drawable.imkit_emoji_mojing);
        putClassicEmotionMap("[不错哦]", R.drawable.imkit_emoji_bucuowo);
        putClassicEmotionMap("[发烧]", R.drawable.imkit_emoji_fashou);
        putClassicEmotionMap("[放大镜]", R.drawable.imkit_emoji_fangdajing);
        putClassicEmotionMap("[心碎]", R.drawable.imkit_emoji_xinsui);
        putClassicEmotionMap("[火]", R.drawable.imkit_emoji_huo);
        putClassicEmotionMap("[花束]", R.drawable.imkit_emoji_huashu);
        putClassicEmotionMap("[生日]", R.drawable.imkit_emoji_birthday);
        putClassicEmotionMap("[礼物]", R.drawable.imkit_emoji_gift);
        putClassicEmotionMap("[水]", R.drawable.imkit_emoji_shui);
        putClassicEmotionMap("[星星]", R.drawable.imkit_emoji_xingxing);
        putClassicEmotionMap("[太阳]", R.drawable.imkit_emoji_taiyang);
        putClassicEmotionMap("[一百分]", R.drawable.imkit_emoji_yibaifen);
        putClassicEmotionMap("[问号]", R.drawable.imkit_emoji_wenhao);
        putClassicEmotionMap("[感叹号]", R.drawable.imkit_emoji_gantanhao);
        putClassicEmotionMap("[握手]", R.drawable.imkit_emoji_woshou);
        putClassicEmotionMap("[打电话]", R.drawable.imkit_emoji_dadianhua);
        putClassicEmotionMap("[剪刀手]", R.drawable.imkit_emoji_jiandaoshou);
        putClassicEmotionMap("[拍手]", R.drawable.imkit_emoji_paishou);
        putClassicEmotionMap("[比心]", R.drawable.imkit_emoji_bixin);

        // English labels for the Chinese entries registered above; each points at the same
        // drawable as its Chinese counterpart.
        putClassicEmotionMap("[Explode]", R.drawable.imkit_emoji_baozha);
        putClassicEmotionMap("[StarEyes]", R.drawable.imkit_emoji_xingxingyan);
        putClassicEmotionMap("[YesSir]", R.drawable.imkit_emoji_yes_sir);
        putClassicEmotionMap("[Slight]", R.drawable.imkit_emoji_baiyan);
        putClassicEmotionMap("[Split]", R.drawable.imkit_emoji_liekai);
        putClassicEmotionMap("[Giddy]", R.drawable.imkit_emoji_yun);
        putClassicEmotionMap("[Angel]", R.drawable.imkit_emoji_tianshi);
        putClassicEmotionMap("[Shhh]", R.drawable.imkit_emoji_xu);
        putClassicEmotionMap("[NosePick]", R.drawable.imkit_emoji_wabikong);
        putClassicEmotionMap("[Angry]", R.drawable.imkit_emoji_shengqi);
        putClassicEmotionMap("[Sad]", R.drawable.imkit_emoji_nanguo);
        putClassicEmotionMap("[Idea]", R.drawable.imkit_emoji_linggan);
        putClassicEmotionMap("[Glasses]", R.drawable.imkit_emoji_yanjing);
        putClassicEmotionMap("[Wronged]", R.drawable.imkit_emoji_weiqu);
        putClassicEmotionMap("[Surprising]", R.drawable.imkit_emoji_jingxi);
        putClassicEmotionMap("[SpitFire]", R.drawable.imkit_emoji_tuhuo);
        putClassicEmotionMap("[Ruhua]", R.drawable.imkit_emoji_ruhua);
        putClassicEmotionMap("[Headache]", R.drawable.imkit_emoji_touteng);
        putClassicEmotionMap("[Vomit]", R.drawable.imkit_emoji_outu);
        putClassicEmotionMap("[Awesome]", R.drawable.imkit_emoji_666);
        putClassicEmotionMap("[Tired]", R.drawable.imkit_emoji_leile);
        putClassicEmotionMap("[Sleepy]", R.drawable.imkit_emoji_kun);
        putClassicEmotionMap("[Toasted]", R.drawable.imkit_emoji_shuai);
        putClassicEmotionMap("[Secret]", R.drawable.imkit_emoji_lalianzui);
        putClassicEmotionMap("[Cute]", R.drawable.imkit_emoji_keai);
        putClassicEmotionMap("[Sigh]", R.drawable.imkit_emoji_tanqi);
        putClassicEmotionMap("[Fitness]", R.drawable.imkit_emoji_jianshen);
        putClassicEmotionMap("[Hematemesis]", R.drawable.imkit_emoji_tuxue);
        putClassicEmotionMap("[Helpless]", R.drawable.imkit_emoji_tanshou);
        putClassicEmotionMap("[Work]", R.drawable.imkit_emoji_gongzuo);
        putClassicEmotionMap("[Coke]", R.drawable.imkit_emoji_hekele);
        putClassicEmotionMap("[Incapable]", R.drawable.imkit_emoji_fuetou);
        putClassicEmotionMap("[Mask]", R.drawable.imkit_emoji_kouzhao);
        putClassicEmotionMap("[Fear]", R.drawable.imkit_emoji_haipa);
        putClassicEmotionMap("[Cheers]", R.drawable.imkit_emoji_ganben);
        putClassicEmotionMap("[Tea]", R.drawable.imkit_emoji_hecha);
        putClassicEmotionMap("[Overtime]", R.drawable.imkit_emoji_jiaban);
        putClassicEmotionMap("[Nausea]", R.drawable.imkit_emoji_exin);
        putClassicEmotionMap("[Sneeze]", R.drawable.imkit_emoji_dapenti);
        putClassicEmotionMap("[CoolGuy]", R.drawable.imkit_emoji_mojing);
        putClassicEmotionMap("[GoodJob]", R.drawable.imkit_emoji_bucuowo);
        putClassicEmotionMap("[Fever]", R.drawable.imkit_emoji_fashou);
        putClassicEmotionMap("[Loupe]", R.drawable.imkit_emoji_fangdajing);
        putClassicEmotionMap("[HeartBroken]", R.drawable.imkit_emoji_xinsui);
        putClassicEmotionMap("[Fire]", R.drawable.imkit_emoji_huo);
        putClassicEmotionMap("[Flower]", R.drawable.imkit_emoji_huashu);
        putClassicEmotionMap("[Birthday]", R.drawable.imkit_emoji_birthday);
        putClassicEmotionMap("[Gift]", R.drawable.imkit_emoji_gift);
        putClassicEmotionMap("[Drops]", R.drawable.imkit_emoji_shui);
        putClassicEmotionMap("[Star]", R.drawable.imkit_emoji_xingxing);
        putClassicEmotionMap("[Sun]", R.drawable.imkit_emoji_taiyang);
        putClassicEmotionMap("[100]", R.drawable.imkit_emoji_yibaifen);
        // Single-symbol labels: the regex in wrapTextEmoji matches [?] and [!] like any other
        // label, so a bare [?] in a message becomes an image.
        putClassicEmotionMap("[?]", R.drawable.imkit_emoji_wenhao);
        putClassicEmotionMap("[!]", R.drawable.imkit_emoji_gantanhao);
        putClassicEmotionMap("[ShakeHands]", R.drawable.imkit_emoji_woshou);
        putClassicEmotionMap("[Call]", R.drawable.imkit_emoji_dadianhua);
        putClassicEmotionMap("[Victory]", R.drawable.imkit_emoji_jiandaoshou);
        putClassicEmotionMap("[Clapping]", R.drawable.imkit_emoji_paishou);
        putClassicEmotionMap("[Heart]", R.drawable.imkit_emoji_bixin);
    }


    /**
     * For emotionName thanks and type youyou, this gives emotionPath + youyou/thanks_cover.png, in
     * the same folder as the pack's GIFs.
     */
    public static String getEmotionCoverPath(String emotionName, String type) {
        return getEmotionFolder(type) + emotionName + "_cover.png";
    }

    /**
     * Every pack path is built from this folder, which ends with a separator; for type youyou it
     * is emotionPath + youyou/. A null type is concatenated as the text null.
     */
    public static String getEmotionFolder(String type) {
        return emotionPath + type + File.separator;
    }

    /**
     * Same folder as the cover, with a .gif ending; im_emoji_youyou_hi with type youyou gives
     * emotionPath + youyou/im_emoji_youyou_hi.gif.
     */
    public static String getEmotionPath(String emotionName, String type) {
        return getEmotionFolder(type) + emotionName + ".gif";
    }

    /**
     * Returns the drawable id for an exact bracketed label, or 0 for any label that is not
     * registered. A null label also gives 0, because HashMap.get(null) returns null here.
     */
    public static int getEmotionRes(String resName) {
        // map 为空时先填充
        if (classicEmotionMapNew.size() == 0) {
            fillClassicEmotionMap();
        }
        Integer res = classicEmotionMapNew.get(resName);
        // Unboxing a missing entry would throw, so the null case returns 0, which wrapTextEmoji
        // treats as not an emoji.
        if (res == null) {
            return 0;
        }
        return res.intValue();
    }

    /**
     * The zip sits inside the folder it is extracted to; for type youyou it is emotionPath +
     * youyou/youyou.zip.
     */
    public static String getEmotionZipPath(String type) {
        return getEmotionFolder(type) + type + ".zip";
    }

    /**
     * Returns true when the pack's zip is absent and false when it exists. Only the file's
     * existence is checked, not its size or contents, and the extracted files are not looked at.
     */
    public static boolean needLoadAll(String type) {
        File file = new File(getEmotionZipPath(type));
        if (!file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * The int is boxed to Integer; a later call with the same key replaces the earlier id.
     */
    private static void putClassicEmotionMap(String str, int i) {
        classicEmotionMapNew.put(str, i);
    }

    /**
     * Extracts a zip from any path into the folder for type, leaving the zip where it is. The
     * method returns before extraction starts, so the outcome arrives only through callBack, on
     * the UI thread, as SUCCESS or FAILED with both extra arguments null.
     */
    public static void unZipEmotion(final String zipFilePath, final String type,
                                    final ResultCallBack callBack) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Starts as SUCCESS and changes only on an IOException from unZipFile. Any other
                // exception thrown there ends the task before the callback is reached.
                ResultCallBack.StatusCode result = ResultCallBack.StatusCode.SUCCESS;
                File zipFile = new File(zipFilePath);
                File folder = new File(getEmotionFolder(type));
                try {
                    FileUtil.unZipFile(zipFile, folder);
                } catch (IOException e) {
                    result = ResultCallBack.StatusCode.FAILED;
                    e.printStackTrace();
                }
                // Copied into a final local because the inner Runnable can capture only final or
                // effectively final variables, and result may be reassigned above.
                final ResultCallBack.StatusCode finalResult = result;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the extraction still runs; only the report is
                        // skipped.
                        if (callBack != null) {
                            callBack.onResult(finalResult, null, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * 将内容中的合法的emoji包装
     */
    public static CharSequence wrapTextEmoji(Context context, CharSequence emajiText) {
        // Null or empty input is returned as is, so the caller gets back the same object rather
        // than a spannable copy.
        if (TextUtils.isEmpty(emajiText)) {
            return emajiText;
        }

        // Matching runs on a plain String copy, while spans go onto a builder that holds the same
        // characters, so offsets found in one are valid in the other.
        String emoji = emajiText.toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(emajiText);
        Matcher faceMatcher = emojiPattern.matcher(emoji);
        // The regex matches [, then any run of characters that are not brackets, then ]. In
        // [[Grin] hi [], the first match is [Grin] at offsets 1 to 7 and the second is [] at 11 to
        // 13. [] is not in the map, so only [Grin] gets a span.
        while (faceMatcher.find()) {
            // The end offset is exclusive, so substring(from, to) yields the label with both
            // brackets, the same form the map's keys use.
            int from = faceMatcher.start();
            int to = faceMatcher.end();
            // Each match writes three debug log lines: its offsets, its label and the id that was
            // looked up.
            L.d("start:" + from + ",end:" + to);

            //查找资源
            String emojiInfo = emoji.substring(from, to);
            L.d("emojiInfo:" + emojiInfo);
            // The first lookup in the process also triggers the one-time map fill, so the first
            // call may take longer than later ones.
            int emotionId = getEmotionRes(emojiInfo);
            L.d("emotionRes:" + emotionId);
            // Only registered labels get a span; unknown bracketed text, such as [abc], stays as
            // plain characters.
            if (emotionId > 0) {
                // The span covers the whole label, brackets included. SPAN_EXCLUSIVE_EXCLUSIVE
                // keeps text that is later inserted right before or after the label outside the
                // span.
                builder.setSpan(ChatEmojiSpan.get(context, emotionId), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // For non-empty input this is always a new SpannableStringBuilder, even when no label
        // matched.
        return builder;
    }

    /**
     * Same as the overload above, except that the zip is read from getEmotionZipPath(type), the
     * same path needLoadAll checks and deleteZipEmotion removes.
     */
    public static void unZipEmotion(final String type,
                                    final ResultCallBack callBack) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                ResultCallBack.StatusCode result = ResultCallBack.StatusCode.SUCCESS;
                // The zip is left in place after extraction, so needLoadAll keeps returning false
                // until deleteZipEmotion runs.
                File zipFile = new File(getEmotionZipPath(type));
                File folder = new File(getEmotionFolder(type));
                try {
                    FileUtil.unZipFile(zipFile, folder);
                } catch (IOException e) {
                    // A failure is reported as FAILED and the stack trace is printed. Files
                    // extracted before the error are not removed here.
                    result = ResultCallBack.StatusCode.FAILED;
                    e.printStackTrace();
                }
                final ResultCallBack.StatusCode finalResult = result;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // As in the other overload, a null callback skips only the report, and the
                        // extraction result is not stored anywhere else.
                        if (callBack != null) {
                            callBack.onResult(finalResult, null, null);
                        }
                    }
                });
            }
        });
    }
}
