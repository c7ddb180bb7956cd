/*
 * Turns characters in chat text into image spans. A single shared parser is built on first use:
 * creat fills two static tables that pair each emoji string from getEmojis with the drawable id at
 * the same position in getIds, then compiles one regex over all the strings and a second regex for
 * bracketed face codes. addSmileySpans scans text with the first regex and looks each match up in
 * the table to attach an ImageSpan. addFaceSmileySpans replaces every face code with one default
 * drawable. Every span method needs creat to have run, since the patterns and tables start out
 * null.
 */
package com.torvero.ichat.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.torvero.ichat.utils.ResUtils;
import com.torvero.yst.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser {
    /**
     * Volatile so the double-checked locking below publishes a fully built parser to other
     * threads.
     */
    private static volatile EmojiParser sInstance;
    Context context;
    Pattern mPattern;
    Pattern mPatternFace;// 表情

    public static EmojiParser getInstance(Context context) {

        // Only the first caller's context is kept; contexts passed on later calls are ignored once
        // an instance exists.
        if (sInstance == null) {
            synchronized (EmojiParser.class) {
                if (sInstance == null) {
                    EmojiParser parser = new EmojiParser(context);
                    // creat runs before the instance is published, so no thread can see a parser
                    // whose patterns are still null.
                    parser.creat();
                    sInstance = parser;
                }
            }
        }

        return sInstance;
    }

    private EmojiParser(Context context) {
        this.context = context;
    }

    private static String[] emoji_utf8;
    private static HashMap<String, Integer> emoji_hash;
    /**
     * Guards the one-time build of the static tables; once set, later creat calls skip all work.
     */
    private static EmojiParser emojiContnts;

    /**
     * Fills emoji_utf8 and emoji_hash and compiles the patterns onto the receiver, not onto the
     * returned object. The returned emojiContnts is a separate instance whose pattern fields are
     * never assigned here; getInstance ignores the return value and keeps the receiver. If the
     * encoding step throws, null is returned, and emojiContnts stays set, so a later call will not
     * retry.
     */
    public EmojiParser creat() {

        if (emojiContnts == null) {
            emojiContnts = new EmojiParser(context);

            // The table size comes from the id list, so getIds sets how many emoji are loaded;
            // getEmojis must supply at least that many strings.
            emoji_utf8 = new String[getIds().length];
            emoji_hash = new HashMap<String, Integer>();
            try {
                getEmojis();
                mPattern = buildPattern();
                mPatternFace = buildFacePattern();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        return emojiContnts;

    }

    /**
     * Resolves a resource name through ResUtils using the application context; with no context it
     * gives 0 instead of looking anything up.
     */
    public int getId(String id) {
        if (context == null)
            return 0;

        return ResUtils.getId(context.getApplicationContext(), id);
    }

    /**
     * Order is significant: position i here is paired with position i of the string array in
     * getEmojis, so adding, removing or moving an entry in one list needs the same change in the
     * other. Every call resolves every name again, and creat reaches this method three times
     * during setup.
     */
    public int[] getIds() {
        int[] emoji_ids = {getId("emoji_1"), getId("emoji_4"),
                getId("emoji_2"), getId("emoji_5"), getId("emoji_6"),
                getId("emoji_7"), getId("emoji_8"), getId("emoji_9"),
                getId("emoji_15"), getId("emoji_18"), getId("emoji_16"),
                getId("emoji_12"), getId("emoji_13"), getId("emoji_19"),
                getId("emoji_57"), getId("emoji_29"), getId("emoji_17"),
                getId("emoji_20"), getId("emoji_37"), getId("emoji_26"),
                getId("emoji_27"), getId("emoji_32"), getId("emoji_21"),
                getId("emoji_22"), getId("emoji_24"), getId("emoji_23"),
                getId("emoji_44"), getId("emoji_33"), getId("emoji_34"),

                getId("emoji_35"), getId("emoji_25"), getId("emoji_40"),
                getId("emoji_49"), getId("emoji_173"), getId("emoji_174"),
                getId("emoji_126"), getId("emoji_132"), getId("emoji_68"),
                getId("emoji_64"), getId("emoji_105"), getId("emoji_151"),
                getId("emoji_152"), getId("emoji_156"), getId("emoji_160"),
                getId("emoji_166"), getId("emoji_147"), getId("emoji_167"),
                getId("emoji_162"), getId("emoji_168"), getId("emoji_295"),
                getId("emoji_299"), getId("emoji_297"), getId("emoji_287"),
                getId("emoji_298"), getId("emoji_302"), getId("emoji_93"),
                getId("emoji_724"), getId("emoji_381"), getId("emoji_382"),
                getId("emoji_541"), getId("emoji_383"), getId("emoji_89"),

                getId("emoji_72"), getId("emoji_254"), getId("emoji_255"),
                getId("emoji_256"), getId("emoji_257"), getId("emoji_258"),
                getId("emoji_261"), getId("emoji_267"), getId("emoji_316"),
                getId("emoji_317"), getId("emoji_318"), getId("emoji_320"),
                getId("emoji_348"), getId("emoji_322"), getId("emoji_324"),
                getId("emoji_90"), getId("emoji_106"), getId("emoji_107"),

                getId("emoji_108"), getId("emoji_111"), getId("emoji_120"),
                getId("emoji_122"), getId("emoji_154"), getId("emoji_99"),
                getId("emoji_445"), getId("emoji_123"), getId("emoji_370"),
                getId("emoji_328"), getId("emoji_362"), getId("emoji_460"),

                getId("emoji_474"), getId("emoji_472"), getId("emoji_433"),
                getId("emoji_455"), getId("emoji_439"), getId("emoji_477"),

                getId("emoji_441"), getId("emoji_482"), getId("emoji_486"),
                getId("emoji_505"), getId("emoji_512"), getId("emoji_519"),
                getId("emoji_525"),
                getId("emoji_526"), getId("emoji_488"),

                getId("emoji_184"), getId("emoji_746"), getId("emoji_183"),
                getId("emoji_798"), getId("emoji_791"), getId("emoji_544"),
                getId("emoji_200"), getId("emoji_223"), getId("emoji_228"),
                getId("emoji_guoqi"), getId("emoji_811"),

                getId("emoji_336"), getId("emoji_188"), getId("emoji_574"),
                getId("emoji_573"), getId("emoji_603"), getId("emoji_582"),
                getId("emoji_600"), getId("emoji_360")

        };
        return emoji_ids;
    }


    public String[] getEmojiUtf8() {
        return emoji_utf8;
    }

    public HashMap<String, Integer> getEmojiHash() {
        return emoji_hash;
    }

    /**
     * Each entry is decoded from a fixed UTF-8 byte array, and one entry joins two byte sequences,
     * so a key can be longer than a single code point. Java always supports UTF-8, so the declared
     * UnsupportedEncodingException is not expected in practice. Besides returning the array, this
     * fills the static tables, and buildPattern calls it again, which rewrites the same entries
     * with the same values.
     */
    public String[] getEmojis() throws UnsupportedEncodingException {
        String[] emoji_names = {
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x84}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x8a}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x83}, "UTF-8"),
                new String(new byte[]{(byte) 0xe2, (byte) 0x98, (byte) 0xba},
                        "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x89}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x8d}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x98}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x9a}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0xb3}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x8c}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x81}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x9c}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x9d}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x92}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x8f}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x93}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x94}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x9e}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x96}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0xa5}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0xb0}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0xa8}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0xa3}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0xa2}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0xad}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0x82}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0xb2}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0xb1}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0xa0}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0xa1}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0xaa}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x98,
                        (byte) 0xb7}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0xbf}, "UTF-8"),
                new String(new byte[]{(byte) 0xe2, (byte) 0x9d, (byte) 0xa4},
                        "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x92,
                        (byte) 0x94}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x92,
                        (byte) 0x83}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x92,
                        (byte) 0x91}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0xa9}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0xb6}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0x84}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0xa0}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0xa2}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0x97}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0x99}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8e,
                        (byte) 0x80}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0x92}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8c,
                        (byte) 0x82}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0x9c}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x92,
                        (byte) 0x84}, "UTF-8"),
                new String(new byte[]{(byte) 0xe2, (byte) 0x98, (byte) 0x80},
                        "UTF-8"),
                new String(new byte[]{(byte) 0xe2, (byte) 0x98, (byte) 0x94},
                        "UTF-8"),
                new String(new byte[]{(byte) 0xe2, (byte) 0x98, (byte) 0x81},
                        "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8c,
                        (byte) 0x99}, "UTF-8"),
                new String(new byte[]{(byte) 0xe2, (byte) 0x9a, (byte) 0xa1},
                        "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8c,
                        (byte) 0x80}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8c,
                        (byte) 0x9f}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x9a,
                        (byte) 0xbc}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x92,
                        (byte) 0x8a}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x92,
                        (byte) 0x89}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8f,
                        (byte) 0xa5}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x92,
                        (byte) 0xb0}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0xbd}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0xbc}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8c,
                        (byte) 0xb8}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8c,
                        (byte) 0xb7}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8d,
                        (byte) 0x80}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8c,
                        (byte) 0xb9}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8c,
                        (byte) 0xbb}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8d,
                        (byte) 0x83}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8c,
                        (byte) 0xb4}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8e,
                        (byte) 0x83}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0xbb}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8e,
                        (byte) 0x85}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8e,
                        (byte) 0x81}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x94,
                        (byte) 0x94}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8e,
                        (byte) 0x89}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8e,
                        (byte) 0x88}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x92,
                        (byte) 0xa9}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0x8d}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0x8e}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0x8c}, "UTF-8"),
                new String(new byte[]{(byte) 0xe2, (byte) 0x9c, (byte) 0x8c},
                        "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x99,
                        (byte) 0x8f}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0x8f}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0x94}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x92,
                        (byte) 0xa4}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8e,
                        (byte) 0xb6}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x92,
                        (byte) 0xaa}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x9b,
                        (byte) 0x80}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x93,
                        (byte) 0xb7}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x92,
                        (byte) 0xa1}, "UTF-8"),
                new String(new byte[]{(byte) 0xe2, (byte) 0x9a, (byte) 0xbd},
                        "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8f,
                        (byte) 0x8a}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8e,
                        (byte) 0xbf}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x93,
                        (byte) 0x96}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x80,
                        (byte) 0x84}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8e,
                        (byte) 0xa8}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8e,
                        (byte) 0xa4}, "UTF-8"),
                new String(new byte[]{(byte) 0xe2, (byte) 0x98, (byte) 0x95},
                        "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8d,
                        (byte) 0xbb}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8d,
                        (byte) 0xb4}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8d,
                        (byte) 0xb3}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8e,
                        (byte) 0x82}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8d,
                        (byte) 0x8e}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8d,
                        (byte) 0x89}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8d,
                        (byte) 0x93}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8d,
                        (byte) 0x94}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x92,
                        (byte) 0x8e}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x94,
                        (byte) 0x9e}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x92,
                        (byte) 0x8d}, "UTF-8"),
                new String(new byte[]{(byte) 0xe2, (byte) 0xad, (byte) 0x95},
                        "UTF-8"),
                new String(new byte[]{(byte) 0xe2, (byte) 0x9d, (byte) 0x8c},
                        "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x8f,
                        (byte) 0xa9}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x90,
                        (byte) 0xb7}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x90,
                        (byte) 0x99}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x90,
                        (byte) 0xb3}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x87,
                        (byte) 0xa8, (byte) 0xf0, (byte) 0x9f, (byte) 0x87,
                        (byte) 0xb3}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x95,
                        (byte) 0x92}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x93,
                        (byte) 0xb1}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x91,
                        (byte) 0xa3}, "UTF-8"),
                new String(new byte[]{(byte) 0xe2, (byte) 0x9c, (byte) 0x88},
                        "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x9a,
                        (byte) 0x80}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x9a,
                        (byte) 0x91}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x9a,
                        (byte) 0x85}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x9a,
                        (byte) 0x93}, "UTF-8"),
                new String(new byte[]{(byte) 0xf0, (byte) 0x9f, (byte) 0x94,
                        (byte) 0x91}, "UTF-8")

        };
        // The ids are resolved again here rather than reused from creat, so both lists must line
        // up at this point.
        int[] emoji_ids = getIds();
        // The bound is the id count, not the name count: extra names past that length are dropped,
        // and fewer names than ids would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < emoji_utf8.length; i++) {
            emoji_utf8[i] = emoji_names[i];
            // A duplicate string would overwrite the earlier id, leaving its earlier resource
            // unreachable through lookup.
            emoji_hash.put(emoji_names[i], emoji_ids[i]);
        }
        return emoji_utf8;
    }

    /**
     * Builds one alternation such as (A|B|C) from the emoji strings, quoting each so regex
     * metacharacters in them are taken literally. Java tries alternatives left to right at each
     * position, so if one string is a prefix of another, whichever is listed first wins.
     */
    private Pattern buildPattern() throws UnsupportedEncodingException {
        String[] mSmileyTexts = getEmojis();
        // The capacity is only an initial size hint; the builder grows as needed.
        StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);

        // With an empty array the lone '(' would be replaced by ')', and the pattern would fail to
        // compile with PatternSyntaxException.
        patternString.append('(');
        for (String s : mSmileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replace the extra '|' with a ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        Pattern p = Pattern.compile(patternString.toString());

        return p;
    }

    /**
     * Attaches an ImageSpan over each matched emoji, loading the drawable from its resource id.
     * The matcher runs on the original text while spans go on the copy in the builder; the offsets
     * agree because spans do not change the text length.
     */
    public CharSequence addSmileySpans(CharSequence text) {

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            matcher.group();
            int resId = 0;
            // Unboxing a missing key throws NullPointerException; it is caught and that match is
            // skipped, leaving the text unchanged there.
            try {
                resId = emoji_hash.get(matcher.group());
            } catch (Exception e) {
                continue;
            }
            // Exclusive-exclusive spans do not grow when text is typed at either edge of the
            // match.
            builder.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Same scan as the method above, but each drawable is scaled to a width by width square. There
     * is no guard on the lookup here, so a match with no table entry throws NullPointerException
     * out of this method.
     */
    public CharSequence addSmileySpans(CharSequence text, int width) {
        System.currentTimeMillis();

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            int resId = emoji_hash.get(matcher.group());
            // A fresh drawable is loaded for each match, so setting bounds on one does not resize
            // the others.
            Drawable d = context.getResources().getDrawable(resId);
            d.setBounds(0, 0, width, width);
            builder.setSpan(new ImageSpan(d), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Matches text like "[/abc#12]": "[/", a run of CJK ideographs (U+4E00 to U+9FA5) or ASCII
     * letters and digits, exactly one '#', another such run, then "]". For "[/smile#1]" group 1 is
     * "smile" and group 2 is "1". '#' is not in the character class, so group 1 always ends at the
     * first '#'.
     */
    private Pattern buildFacePattern() {
        Pattern p = Pattern
                .compile("\\[\\/([\\u4e00-\\u9fa5a-zA-Z0-9]+?)#{1}([\\u4e00-\\u9fa5a-zA-Z0-9]+?)\\]");

        return p;
    }

    /**
     * Every face code gets the same default drawable whatever its captured names, scaled to a
     * width by width square. mPatternFace is only set by a creat call that did the one-time build,
     * so it is null on any other instance.
     */
    public CharSequence addFaceSmileySpans(CharSequence text, int width) {
        System.currentTimeMillis();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = mPatternFace.matcher(text);
        while (matcher.find()) {
            matcher.group();
            // 表情资源ID
            int resId = 0;
            // 表情图片
            Drawable d;
            resId = R.drawable.emoji_def;
            d = context.getResources().getDrawable(resId);
            d.setBounds(0, 0, width, width);

            builder.setSpan(new ImageSpan(d), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

}
