/*
 * Builds two lookup tables once and shares them: each drawable resource in emoji_ids is paired
 * with a string decoded from a fixed UTF-8 byte sequence. creat() is the only way to get an
 * instance. Its first successful call sizes emoji_utf8 to the length of emoji_ids, makes a fresh
 * HashMap, and has getEmojis() fill both by position, so byte entry i goes with emoji_ids[i]. The
 * tables are static, so every returned instance sees the same objects, and the two getters return
 * them directly. If decoding fails, creat() returns null without caching anything, so a later call
 * rebuilds from scratch.
 */
package com.torvero.qk_pin.emoji;

import com.torvero.qk_pin.activity.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 读取表情的类
 */
public class EmojiContants {
	/**
	 * Cached instance. It stays null until both tables have been filled, and creat() tests it to
	 * decide whether to build them.
	 */
	private static   EmojiContants emojiContnts;
	/**
	 * Strings by position: emoji_utf8[i] is the text that goes with the drawable emoji_ids[i]. Its
	 * length is fixed to emoji_ids.length when it is allocated, so it should be indexed with the
	 * same positions as emoji_ids.
	 */
	private static String [] emoji_utf8;
	/**
	 * Reverse lookup from an emoji string to its drawable id. If two positions decode to the same
	 * string, put() keeps the id of the later position, while emoji_utf8 still holds both entries.
	 */
	private static HashMap<String,Integer>  emoji_hash;
	
	/**
	 * Drawable ids in display order; position here, not the number in a resource name, decides
	 * where each icon appears. Each position must line up with the entry at the same position in
	 * getEmojis(), so adding, removing or moving an id here needs the same change there. The array
	 * is public and not final, but it should not be reassigned or edited after creat() has run,
	 * because the tables are sized and filled from it only once.
	 */
	public static   int [] emoji_ids={
		R.drawable.emoji_1,
		R.drawable.emoji_4,
		R.drawable.emoji_2,
		R.drawable.emoji_5,
		R.drawable.emoji_6,
		R.drawable.emoji_7,
		R.drawable.emoji_8,
		R.drawable.emoji_9,
		R.drawable.emoji_15,
		
		R.drawable.emoji_18,
		R.drawable.emoji_16,
		R.drawable.emoji_12,
		R.drawable.emoji_13,
		R.drawable.emoji_19,
		R.drawable.emoji_57,
		R.drawable.emoji_29,
		R.drawable.emoji_17,
		
		R.drawable.emoji_20,
		R.drawable.emoji_37,
		R.drawable.emoji_26,
		R.drawable.emoji_27,
		R.drawable.emoji_32,
		R.drawable.emoji_21,
		R.drawable.emoji_22,
	
		R.drawable.emoji_24,
		R.drawable.emoji_23,
		R.drawable.emoji_44,
		R.drawable.emoji_33,
		R.drawable.emoji_34,
		R.drawable.emoji_35,
		R.drawable.emoji_25,
		
		R.drawable.emoji_40,
		R.drawable.emoji_49,
		R.drawable.emoji_173,
		R.drawable.emoji_174,
		R.drawable.emoji_126,
		R.drawable.emoji_132,
		
		R.drawable.emoji_68,
		R.drawable.emoji_64,
		R.drawable.emoji_105,
		R.drawable.emoji_151,
		R.drawable.emoji_152,
		R.drawable.emoji_156,

	
		R.drawable.emoji_160,
		R.drawable.emoji_166,
		R.drawable.emoji_147,
		R.drawable.emoji_167,
		R.drawable.emoji_162,
		R.drawable.emoji_168,
		
		R.drawable.emoji_295,
		R.drawable.emoji_299,
		R.drawable.emoji_297,
		R.drawable.emoji_287,
		R.drawable.emoji_298,
		R.drawable.emoji_302,
		R.drawable.emoji_93,
	
		R.drawable.emoji_724,
		R.drawable.emoji_381,
		R.drawable.emoji_382,
		R.drawable.emoji_541,
		R.drawable.emoji_383,
		R.drawable.emoji_89,

		R.drawable.emoji_72,
		R.drawable.emoji_254,
		R.drawable.emoji_255,
		R.drawable.emoji_256,
		R.drawable.emoji_257,
		R.drawable.emoji_258,
		R.drawable.emoji_261,

		R.drawable.emoji_267,
		R.drawable.emoji_316,
		R.drawable.emoji_317,
		R.drawable.emoji_318,
		R.drawable.emoji_320,
		R.drawable.emoji_348,
		
		R.drawable.emoji_322,
		R.drawable.emoji_324,
		R.drawable.emoji_90,
		R.drawable.emoji_106,
		R.drawable.emoji_107,
		R.drawable.emoji_108,
		R.drawable.emoji_111,

		R.drawable.emoji_120,
		R.drawable.emoji_122,
		R.drawable.emoji_154,
		R.drawable.emoji_99,
		R.drawable.emoji_445,
		R.drawable.emoji_123,
		
		R.drawable.emoji_370,
		R.drawable.emoji_328, 
		R.drawable.emoji_362,
		R.drawable.emoji_460,
		R.drawable.emoji_474,
		R.drawable.emoji_472,
		R.drawable.emoji_433,

		R.drawable.emoji_455,
		R.drawable.emoji_439,
		R.drawable.emoji_477,
		R.drawable.emoji_441,
		R.drawable.emoji_482,
		R.drawable.emoji_486,

		R.drawable.emoji_505,
		R.drawable.emoji_512,
		R.drawable.emoji_519,
		R.drawable.emoji_525,
		R.drawable.emoji_526,
		R.drawable.emoji_488,
		
		R.drawable.emoji_184,
		R.drawable.emoji_746,
		R.drawable.emoji_183,
		R.drawable.emoji_798,
		R.drawable.emoji_791,
		R.drawable.emoji_544,

		R.drawable.emoji_200,
		R.drawable.emoji_223,
		R.drawable.emoji_228,
		R.drawable.emoji_guoqi,
		R.drawable.emoji_811,
		R.drawable.emoji_336,
		
		R.drawable.emoji_188,
		R.drawable.emoji_574,
		R.drawable.emoji_573,
		R.drawable.emoji_603,
		R.drawable.emoji_582,
		R.drawable.emoji_600,
		R.drawable.emoji_360,
	};

    /**
     * Private so that instances come only from creat(). An instance holds no state of its own and
     * only gives access to the static tables.
     */
    private EmojiContants(){
    
    }
    
    /**
     * Synchronized on the class, so two threads calling at once cannot both see null and build the
     * tables twice. Once a first call has succeeded, every later call returns that same cached
     * instance without rebuilding.
     */
    public static synchronized EmojiContants creat(){
            if(emojiContnts==null){
                   // Both containers must exist before getEmojis() runs, because it writes into
                   // them rather than creating its own. Sizing emoji_utf8 from emoji_ids.length
                   // also fixes how many entries getEmojis() copies.
                   emoji_utf8=new String[emoji_ids.length];
                    // A new map is made on each build attempt, so a retry after a failed build
                    // starts from an empty map.
                    emoji_hash=new HashMap<String, Integer>();
                    try {
						// Fills emoji_utf8 and emoji_hash in place. Its return value is that same
						// emoji_utf8 array and is not needed here.
						getEmojis();
					} catch (UnsupportedEncodingException e) {
						// Every Java platform must support the UTF-8 charset, so this branch is
						// not expected to run. The checked exception is declared by the
						// String(byte[], String) constructor. If it did run, null is returned and
						// emojiContnts stays unset, so the next call builds the tables again.
						e.printStackTrace();
						return null;
					}
                    // Set only after getEmojis() has returned normally, so the instance is cached
                    // only once the tables are complete.
                    emojiContnts=new EmojiContants();
            }
            // By this point emojiContnts is always set, either by an earlier call or by the line
            // above.
            return emojiContnts;
    }
    
   /**
    * Returns the shared static array itself, so a caller that writes into it changes the strings
    * every other caller sees. Index i pairs with emoji_ids[i].
    */
   public String [] getEmojiUtf8(){
	   return emoji_utf8;
    }
   
   /**
    * Returns the shared map itself. Looking up a string from getEmojiUtf8() gives its drawable id,
    * and a string not in the table gives null.
    */
   public HashMap<String,Integer> getEmojiHash(){
	   return emoji_hash;
   }
   
    /**
     * Decodes every byte sequence into a string, then copies the strings by position into
     * emoji_utf8 and emoji_hash. It relies on creat() having allocated both first; if either is
     * still null, the loop throws NullPointerException.
     */
    private static String[] getEmojis() throws UnsupportedEncodingException {
    	// Each entry is built from explicit bytes decoded as UTF-8. The array is one flat list,
    	// and the 分割线 comments only separate groups visually. Position k here must stand for the
    	// same emoji as emoji_ids[k]. The list must be at least as long as emoji_ids, since the
    	// loop below reads ps[i] for every index of emoji_utf8; entries past that length are never
    	// copied.
    	String [] ps=new String[]{
    	       new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)132},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)138},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)131},"UTF-8"),
               new String(new byte[]{(byte)226,(byte)152,(byte)186},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)137},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)141},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)152},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)154},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)179},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)140},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)129},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)156},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)157},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)146},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)143},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)147},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)148},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)158},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)150},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)165},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)176},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)168},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)163},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)162},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)173},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)130},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)178},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)177},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)160},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)161},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)170},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)152,(byte)183},"UTF-8"),
               //分割线
               
               new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)191},"UTF-8"),
               new String(new byte[]{(byte)226,(byte)157,(byte)164},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)146,(byte)148},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)146,(byte)131},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)146,(byte)145},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)169},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)182},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)132},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)160},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)162},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)151},"UTF-8"), 
               new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)153},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)142,(byte)128},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)146},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)140,(byte)130},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)156},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)146,(byte)132},"UTF-8"),
               //分割线
               new String(new byte[]{(byte)226,(byte)152,(byte)128},"UTF-8"),
               new String(new byte[]{(byte)226,(byte)152,(byte)148},"UTF-8"), 
               new String(new byte[]{(byte)226,(byte)152,(byte)129},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)140,(byte)153},"UTF-8"),
               new String(new byte[]{(byte)226,(byte)154,(byte)161},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)140,(byte)128},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)140,(byte)159},"UTF-8"), 
               new String(new byte[]{(byte)240,(byte)159,(byte)154,(byte)188},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)146,(byte)138},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)146,(byte)137},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)143,(byte)165},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)146,(byte)176},"UTF-8") ,
               new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)189},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)188},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)140,(byte)184},"UTF-8" ),
               new String(new byte[]{(byte)240,(byte)159,(byte)140,(byte)183},"UTF-8"),
               new String(new byte[]{(byte)240,(byte)159,(byte)141,(byte)128},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)140,(byte)185},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)140,(byte)187},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)141,(byte)131},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)140,(byte)180},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)142,(byte)131},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)187},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)142,(byte)133},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)142,(byte)129},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)148,(byte)148},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)142,(byte)137},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)142,(byte)136},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)146,(byte)169},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)141},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)142},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)140},"UTF-8"),
                new String(new byte[]{(byte)226,(byte)156,(byte)140},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)153,(byte)143},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)143},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)148},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)146,(byte)164},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)142,(byte)182},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)146,(byte)170},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)155,(byte)128},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)147,(byte)183},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)146,(byte)161},"UTF-8"),
                new String(new byte[]{(byte)226,(byte)154,(byte)189},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)143,(byte)138},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)142,(byte)191},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)147,(byte)150},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)128,(byte)132},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)142,(byte)168},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)142,(byte)164},"UTF-8"),
                new String(new byte[]{(byte)226,(byte)152,(byte)149},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)141,(byte)187},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)141,(byte)180},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)141,(byte)179},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)142,(byte)130},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)141,(byte)142},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)141,(byte)137},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)141,(byte)147},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)141,(byte)148},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)146,(byte)142},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)148,(byte)158},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)146,(byte)141},"UTF-8"),
                new String(new byte[]{(byte)226,(byte)173,(byte)149},"UTF-8"),
                new String(new byte[]{(byte)226,(byte)157,(byte)140},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)143,(byte)169},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)144,(byte)183},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)144,(byte)153},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)144,(byte)179},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)135,(byte)168,(byte)240,(byte)159,(byte)135,(byte)179},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)149,(byte)146},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)147,(byte)177},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)145,(byte)163},"UTF-8"), 
                new String(new byte[]{(byte)226,(byte)156,(byte)136},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)154,(byte)128},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)154,(byte)145},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)154,(byte)133},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)154,(byte)147},"UTF-8"),
                new String(new byte[]{(byte)240,(byte)159,(byte)148,(byte)145},"UTF-8"),

};

// Runs over emoji_utf8.length, which equals emoji_ids.length, so ps and emoji_ids are read at the
// same index. Example: at i = 0 the first decoded string goes into emoji_utf8[0] and is mapped to
// emoji_ids[0], the first drawable.
for(int i=0;i<emoji_utf8.length;i++){
	                emoji_utf8[i]= ps[i];
	                // Keyed by the decoded string so that text can be turned back into a drawable
	                // id. The map is filled in index order, which is why a repeated string ends up
	                // with the id of its last position.
	                emoji_hash.put(ps[i], emoji_ids[i]);
	    
                }

// Returns the same array the loop just filled, not a copy.
return emoji_utf8;
    }
    
       

	
}
