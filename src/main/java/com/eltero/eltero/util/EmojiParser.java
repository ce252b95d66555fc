/*
 * Turns bracketed text codes in a message into inline images for Android text views. A static
 * table, filled once when the class loads, maps each code string to a drawable resource id.
 * addEmojis walks the message one character position at a time and tests every table key at that
 * position. On a match it loads the drawable, scales it to a fixed width in density-independent
 * pixels converted by dpToPx, and covers the matched characters with an ImageSpan. The characters
 * themselves stay in the returned text and are only drawn as the image.
 */
package com.eltero.eltero.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.eltero.eltero.R;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, and the lookup table is written only in the static initializer and only
 * read afterwards.
 */
public final class EmojiParser {

    /**
     * Keys are whole tokens, parentheses included, and are compared case-sensitively by exact
     * string equality, so "(PC)" matches but "(pc)" does not. Each key contains exactly one ')'
     * and it is the last character, so no key is a prefix of another. At any position at most one
     * key can match, which is why the unspecified iteration order of this HashMap does not change
     * the result.
     */
    private static final HashMap<String, Integer> emojiDrawables = new HashMap<>();
    static {
        // Emoji codes: a single word in parentheses, each mapped to one drawable resource.
        emojiDrawables.put("(happy)", R.drawable.emoji_1f604);
        emojiDrawables.put("(smile)", R.drawable.emoji_1f60a);
        emojiDrawables.put("(laugh)", R.drawable.emoji_1f603);
        emojiDrawables.put("(blush)", R.drawable.emoji_263a);
        emojiDrawables.put("(wink)", R.drawable.emoji_1f609);
        emojiDrawables.put("(glad)", R.drawable.emoji_1f60d);
        emojiDrawables.put("(blowkiss)", R.drawable.emoji_1f618);
        emojiDrawables.put("(kiss)", R.drawable.emoji_1f61a);
        emojiDrawables.put("(baffled)", R.drawable.emoji_1f633);
        emojiDrawables.put("(relief)", R.drawable.emoji_1f60c);
        emojiDrawables.put("(grin)", R.drawable.emoji_1f601);
        emojiDrawables.put("(kidding)", R.drawable.emoji_1f61c);
        emojiDrawables.put("(funny)", R.drawable.emoji_1f61d);
        emojiDrawables.put("(unamused)", R.drawable.emoji_1f612);
        emojiDrawables.put("(smirk)", R.drawable.emoji_1f60f);
        emojiDrawables.put("(bittersmile)", R.drawable.emoji_1f613);
        emojiDrawables.put("(hm)", R.drawable.emoji_1f614);
        emojiDrawables.put("(dissappointed)", R.drawable.emoji_1f61e);
        emojiDrawables.put("(unbearable)", R.drawable.emoji_1f616);
        emojiDrawables.put("(coldsweat)", R.drawable.emoji_1f622);
        emojiDrawables.put("(exasperated)", R.drawable.emoji_1f630);
        emojiDrawables.put("(anguished)", R.drawable.emoji_1f628);
        emojiDrawables.put("(tired)", R.drawable.emoji_1f623);
        emojiDrawables.put("(tear)", R.drawable.emoji_1f625);
        emojiDrawables.put("(crying)", R.drawable.emoji_1f62d);
        emojiDrawables.put("(tearsofjoy)", R.drawable.emoji_1f602);
        emojiDrawables.put("(astonished)", R.drawable.emoji_1f632);
        emojiDrawables.put("(scream)", R.drawable.emoji_1f631);
        emojiDrawables.put("(pouting)", R.drawable.emoji_1f620);
        emojiDrawables.put("(angry)", R.drawable.emoji_1f621);
        emojiDrawables.put("(dozing)", R.drawable.emoji_1f62a);
        emojiDrawables.put("(mask)", R.drawable.emoji_1f637);
        emojiDrawables.put("(imp)", R.drawable.emoji_1f47f);
        emojiDrawables.put("(alien)", R.drawable.emoji_1f47d);
        emojiDrawables.put("(rage)", R.drawable.emoji_1f4a2);
        emojiDrawables.put("(sweat)", R.drawable.emoji_1f4a6);
        emojiDrawables.put("(dash)", R.drawable.emoji_1f4a8);
        emojiDrawables.put("(sleepy)", R.drawable.emoji_1f4a4);
        emojiDrawables.put("(lips)", R.drawable.emoji_1f444);
        emojiDrawables.put("(shiny)", R.drawable.emoji_2728);
        emojiDrawables.put("(eyes)", R.drawable.emoji_1f440);
        emojiDrawables.put("(ear)", R.drawable.emoji_1f442);
        emojiDrawables.put("(scissors)", R.drawable.emoji_270c);
        emojiDrawables.put("(paper)", R.drawable.emoji_1f44b);
        emojiDrawables.put("(rock)", R.drawable.emoji_270a);
        emojiDrawables.put("(ok)", R.drawable.emoji_1f44d);
        emojiDrawables.put("(punch)", R.drawable.emoji_1f44a);
        emojiDrawables.put("(!)", R.drawable.emoji_2757);
        emojiDrawables.put("(heart)", R.drawable.emoji_2764);
        emojiDrawables.put("(brokenheart)", R.drawable.emoji_1f494);
        emojiDrawables.put("(eighthnote)", R.drawable.emoji_1f3b5);
        emojiDrawables.put("(thunder)", R.drawable.emoji_26a1);
        emojiDrawables.put("(PC)", R.drawable.emoji_1f4bb);
        emojiDrawables.put("(phone)", R.drawable.emoji_260e);
        emojiDrawables.put("(cellphone)", R.drawable.emoji_1f4f1);
        emojiDrawables.put("(call)", R.drawable.emoji_1f4f2);
        emojiDrawables.put("(letter)", R.drawable.emoji_1f4e9);
        emojiDrawables.put("(baseball)", R.drawable.emoji_26be);
        emojiDrawables.put("(golfball)", R.drawable.emoji_26f3);
        emojiDrawables.put("(tennisball)", R.drawable.emoji_1f3be);
        emojiDrawables.put("(soccerball)", R.drawable.emoji_26bd);
        emojiDrawables.put("(train)", R.drawable.emoji_1f683);
        emojiDrawables.put("(bullettrain)", R.drawable.emoji_1f69d);
        emojiDrawables.put("(car)", R.drawable.emoji_1f699);
        emojiDrawables.put("(plane)", R.drawable.emoji_2708);
        emojiDrawables.put("(bicycle)", R.drawable.emoji_1f6b2);
        emojiDrawables.put("(building)", R.drawable.emoji_1f3e2);
        emojiDrawables.put("(hospital)", R.drawable.emoji_1f3e5);
        emojiDrawables.put("(school)", R.drawable.emoji_1f3eb);
        emojiDrawables.put("(bank)", R.drawable.emoji_1f3e6);
        emojiDrawables.put("(spa)", R.drawable.emoji_2668);
        emojiDrawables.put("(gasstation)", R.drawable.emoji_26fd);
        emojiDrawables.put("(noodles)", R.drawable.emoji_1f35c);
        emojiDrawables.put("(hamburger)", R.drawable.emoji_1f354);
        emojiDrawables.put("(cake)", R.drawable.emoji_1f370);
        emojiDrawables.put("(cocktail)", R.drawable.emoji_1f378);
        emojiDrawables.put("(beer)", R.drawable.emoji_1f37a);
        emojiDrawables.put("(coffee)", R.drawable.emoji_2615);
        emojiDrawables.put("(teacup)", R.drawable.emoji_1f375);
        emojiDrawables.put("(apple)", R.drawable.emoji_1f34e);
        emojiDrawables.put("(chick)", R.drawable.emoji_1f424);
        emojiDrawables.put("(dog)", R.drawable.emoji_1f436);
        emojiDrawables.put("(cat)", R.drawable.emoji_1f431);
        emojiDrawables.put("(flower)", R.drawable.emoji_1f338);
        emojiDrawables.put("(fourleafclover)", R.drawable.emoji_1f340);
        emojiDrawables.put("(tulip)", R.drawable.emoji_1f337);
        emojiDrawables.put("(wave)", R.drawable.emoji_1f30a);
        emojiDrawables.put("(cigar)", R.drawable.emoji_1f6ac);
        emojiDrawables.put("(highheels)", R.drawable.emoji_1f460);
        emojiDrawables.put("(lipstick)", R.drawable.emoji_1f484);
        emojiDrawables.put("(ribbon)", R.drawable.emoji_1f380);
        emojiDrawables.put("(camera)", R.drawable.emoji_1f4f7);
        emojiDrawables.put("(bag)", R.drawable.emoji_1f45c);
        emojiDrawables.put("(book)", R.drawable.emoji_1f4d6);
        emojiDrawables.put("(TV)", R.drawable.emoji_1f4fa);
        emojiDrawables.put("(cinema)", R.drawable.emoji_1f3ac);
        emojiDrawables.put("(headphones)", R.drawable.emoji_1f3a7);
        emojiDrawables.put("(crown)", R.drawable.emoji_1f451);
        emojiDrawables.put("(ring)", R.drawable.emoji_1f48d);
        emojiDrawables.put("(gift)", R.drawable.emoji_1f381);
        emojiDrawables.put("(birthday)", R.drawable.emoji_1f389);
        emojiDrawables.put("(lightbulb)", R.drawable.emoji_1f4a1);

        // Sticker tokens embed a file name and are matched as literal text like the emoji codes,
        // so the message must contain the whole token, for example "(sticker:raya_3.png)", for
        // drawable raya_3 to be shown. This set holds entries 1 to 10.
        emojiDrawables.put("(sticker:raya_1.png)", R.drawable.raya_1);
        emojiDrawables.put("(sticker:raya_2.png)", R.drawable.raya_2);
        emojiDrawables.put("(sticker:raya_3.png)", R.drawable.raya_3);
        emojiDrawables.put("(sticker:raya_4.png)", R.drawable.raya_4);
        emojiDrawables.put("(sticker:raya_5.png)", R.drawable.raya_5);
        emojiDrawables.put("(sticker:raya_6.png)", R.drawable.raya_6);
        emojiDrawables.put("(sticker:raya_7.png)", R.drawable.raya_7);
        emojiDrawables.put("(sticker:raya_8.png)", R.drawable.raya_8);
        emojiDrawables.put("(sticker:raya_9.png)", R.drawable.raya_9);
        emojiDrawables.put("(sticker:raya_10.png)", R.drawable.raya_10);

        // Second sticker set, entries 1 to 26, each key naming the drawable of the same base name.
        emojiDrawables.put("(sticker:api_1.png)", R.drawable.api_1);
        emojiDrawables.put("(sticker:api_2.png)", R.drawable.api_2);
        emojiDrawables.put("(sticker:api_3.png)", R.drawable.api_3);
        emojiDrawables.put("(sticker:api_4.png)", R.drawable.api_4);
        emojiDrawables.put("(sticker:api_5.png)", R.drawable.api_5);
        emojiDrawables.put("(sticker:api_6.png)", R.drawable.api_6);
        emojiDrawables.put("(sticker:api_7.png)", R.drawable.api_7);
        emojiDrawables.put("(sticker:api_8.png)", R.drawable.api_8);
        emojiDrawables.put("(sticker:api_9.png)", R.drawable.api_9);
        emojiDrawables.put("(sticker:api_10.png)", R.drawable.api_10);
        emojiDrawables.put("(sticker:api_11.png)", R.drawable.api_11);
        emojiDrawables.put("(sticker:api_12.png)", R.drawable.api_12);
        emojiDrawables.put("(sticker:api_13.png)", R.drawable.api_13);
        emojiDrawables.put("(sticker:api_14.png)", R.drawable.api_14);
        emojiDrawables.put("(sticker:api_15.png)", R.drawable.api_15);
        emojiDrawables.put("(sticker:api_16.png)", R.drawable.api_16);
        emojiDrawables.put("(sticker:api_17.png)", R.drawable.api_17);
        emojiDrawables.put("(sticker:api_18.png)", R.drawable.api_18);
        emojiDrawables.put("(sticker:api_19.png)", R.drawable.api_19);
        emojiDrawables.put("(sticker:api_20.png)", R.drawable.api_20);
        emojiDrawables.put("(sticker:api_21.png)", R.drawable.api_21);
        emojiDrawables.put("(sticker:api_22.png)", R.drawable.api_22);
        emojiDrawables.put("(sticker:api_23.png)", R.drawable.api_23);
        emojiDrawables.put("(sticker:api_24.png)", R.drawable.api_24);
        emojiDrawables.put("(sticker:api_25.png)", R.drawable.api_25);
        emojiDrawables.put("(sticker:api_26.png)", R.drawable.api_26);

        // Third sticker set, entries 1 to 30.
        emojiDrawables.put("(sticker:bulat_1.png)", R.drawable.bulat_1);
        emojiDrawables.put("(sticker:bulat_2.png)", R.drawable.bulat_2);
        emojiDrawables.put("(sticker:bulat_3.png)", R.drawable.bulat_3);
        emojiDrawables.put("(sticker:bulat_4.png)", R.drawable.bulat_4);
        emojiDrawables.put("(sticker:bulat_5.png)", R.drawable.bulat_5);
        emojiDrawables.put("(sticker:bulat_6.png)", R.drawable.bulat_6);
        emojiDrawables.put("(sticker:bulat_7.png)", R.drawable.bulat_7);
        emojiDrawables.put("(sticker:bulat_8.png)", R.drawable.bulat_8);
        emojiDrawables.put("(sticker:bulat_9.png)", R.drawable.bulat_9);
        emojiDrawables.put("(sticker:bulat_10.png)", R.drawable.bulat_10);
        emojiDrawables.put("(sticker:bulat_11.png)", R.drawable.bulat_11);
        emojiDrawables.put("(sticker:bulat_12.png)", R.drawable.bulat_12);
        emojiDrawables.put("(sticker:bulat_13.png)", R.drawable.bulat_13);
        emojiDrawables.put("(sticker:bulat_14.png)", R.drawable.bulat_14);
        emojiDrawables.put("(sticker:bulat_15.png)", R.drawable.bulat_15);
        emojiDrawables.put("(sticker:bulat_16.png)", R.drawable.bulat_16);
        emojiDrawables.put("(sticker:bulat_17.png)", R.drawable.bulat_17);
        emojiDrawables.put("(sticker:bulat_18.png)", R.drawable.bulat_18);
        emojiDrawables.put("(sticker:bulat_19.png)", R.drawable.bulat_19);
        emojiDrawables.put("(sticker:bulat_20.png)", R.drawable.bulat_20);
        emojiDrawables.put("(sticker:bulat_21.png)", R.drawable.bulat_21);
        emojiDrawables.put("(sticker:bulat_22.png)", R.drawable.bulat_22);
        emojiDrawables.put("(sticker:bulat_23.png)", R.drawable.bulat_23);
        emojiDrawables.put("(sticker:bulat_24.png)", R.drawable.bulat_24);
        emojiDrawables.put("(sticker:bulat_25.png)", R.drawable.bulat_25);
        emojiDrawables.put("(sticker:bulat_26.png)", R.drawable.bulat_26);
        emojiDrawables.put("(sticker:bulat_27.png)", R.drawable.bulat_27);
        emojiDrawables.put("(sticker:bulat_28.png)", R.drawable.bulat_28);
        emojiDrawables.put("(sticker:bulat_29.png)", R.drawable.bulat_29);
        emojiDrawables.put("(sticker:bulat_30.png)", R.drawable.bulat_30);

        // Fourth sticker set, entries 1 to 12.
        emojiDrawables.put("(sticker:siputih_1.png)", R.drawable.siputih_1);
        emojiDrawables.put("(sticker:siputih_2.png)", R.drawable.siputih_2);
        emojiDrawables.put("(sticker:siputih_3.png)", R.drawable.siputih_3);
        emojiDrawables.put("(sticker:siputih_4.png)", R.drawable.siputih_4);
        emojiDrawables.put("(sticker:siputih_5.png)", R.drawable.siputih_5);
        emojiDrawables.put("(sticker:siputih_6.png)", R.drawable.siputih_6);
        emojiDrawables.put("(sticker:siputih_7.png)", R.drawable.siputih_7);
        emojiDrawables.put("(sticker:siputih_8.png)", R.drawable.siputih_8);
        emojiDrawables.put("(sticker:siputih_9.png)", R.drawable.siputih_9);
        emojiDrawables.put("(sticker:siputih_10.png)", R.drawable.siputih_10);
        emojiDrawables.put("(sticker:siputih_11.png)", R.drawable.siputih_11);
        emojiDrawables.put("(sticker:siputih_12.png)", R.drawable.siputih_12);

        // Fifth sticker set, entries 1 to 12.
        emojiDrawables.put("(sticker:mat_1.png)", R.drawable.mat_1);
        emojiDrawables.put("(sticker:mat_2.png)", R.drawable.mat_2);
        emojiDrawables.put("(sticker:mat_3.png)", R.drawable.mat_3);
        emojiDrawables.put("(sticker:mat_4.png)", R.drawable.mat_4);
        emojiDrawables.put("(sticker:mat_5.png)", R.drawable.mat_5);
        emojiDrawables.put("(sticker:mat_6.png)", R.drawable.mat_6);
        emojiDrawables.put("(sticker:mat_7.png)", R.drawable.mat_7);
        emojiDrawables.put("(sticker:mat_8.png)", R.drawable.mat_8);
        emojiDrawables.put("(sticker:mat_9.png)", R.drawable.mat_9);
        emojiDrawables.put("(sticker:mat_10.png)", R.drawable.mat_10);
        emojiDrawables.put("(sticker:mat_11.png)", R.drawable.mat_11);
        emojiDrawables.put("(sticker:mat_12.png)", R.drawable.mat_12);

        // Sixth sticker set, entries 1 to 12.
        emojiDrawables.put("(sticker:minah_1.png)", R.drawable.minah_1);
        emojiDrawables.put("(sticker:minah_2.png)", R.drawable.minah_2);
        emojiDrawables.put("(sticker:minah_3.png)", R.drawable.minah_3);
        emojiDrawables.put("(sticker:minah_4.png)", R.drawable.minah_4);
        emojiDrawables.put("(sticker:minah_5.png)", R.drawable.minah_5);
        emojiDrawables.put("(sticker:minah_6.png)", R.drawable.minah_6);
        emojiDrawables.put("(sticker:minah_7.png)", R.drawable.minah_7);
        emojiDrawables.put("(sticker:minah_8.png)", R.drawable.minah_8);
        emojiDrawables.put("(sticker:minah_9.png)", R.drawable.minah_9);
        emojiDrawables.put("(sticker:minah_10.png)", R.drawable.minah_10);
        emojiDrawables.put("(sticker:minah_11.png)", R.drawable.minah_11);
        emojiDrawables.put("(sticker:minah_12.png)", R.drawable.minah_12);
    }

    /**
     * Multiplies by the screen density, adds 0.5 and truncates to int, which rounds a positive
     * result to the nearest whole pixel before widening it back to float. For example, 22 dp at
     * density 2.625 gives 57.75 + 0.5 = 58.25, which becomes 58. The same width at density 2.0
     * gives 44.5, which becomes 44. Because the result is already whole, the callers' Math.round
     * does not change it.
     */
    private static float dpToPx(float dp, Context context){
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
    /**
     * Returns null for a null message and also for an empty one, never an empty Spannable, so
     * callers must check for null. A size of 1 selects large 80 dp images; any other value gives
     * 22 dp. An exception anywhere in the scan ends it early, so the result may carry spans for
     * only the earlier tokens.
     */
    public static Spannable addEmojis(final Context context, final String message,
            final int size) {

        // Stays null unless the message has at least one character.
        Spannable wordToSpan = null;
        if (message != null) {
            int messageLen = message.length();
            try {
                if (messageLen > 0) {
                    // The text is copied into a builder so spans can be attached without touching
                    // the caller's string.
                    wordToSpan = new SpannableStringBuilder(message);
                    // The bound is re-read on every pass, but spans never change the length, so it
                    // equals messageLen throughout. The work grows with message length times key
                    // count times key length.
                    for (int j = 0; j < wordToSpan.length(); j++) {
                        for (Map.Entry<String, Integer> entry : emojiDrawables
                                .entrySet()) {
                            int emoLength = entry.getKey().length();
                            // Skips keys that would run past the end of the text, so subSequence
                            // is never asked for an out-of-range slice.
                            if (j + emoLength <= wordToSpan.length()) {
                                // Builds a new String for each key at each position and compares
                                // it exactly with the key.
                                if (wordToSpan.subSequence(j, j + emoLength)
                                        .toString().equals(entry.getKey())) {
                                    Drawable d = null;
                                    // From API 21 the two-argument getDrawable is used with a null
                                    // theme. Older devices use the one-argument form, which is the
                                    // only one they have.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        d = context.getResources()
                                                .getDrawable(entry.getValue(),
                                                        null);
                                    } else{
                                        d = context.getResources()
                                                .getDrawable(entry.getValue());
                                    }
                                    // Default image width: 22 dp converted to pixels for this
                                    // screen.
                                    int dSize = Math.round(dpToPx(22, context));
                                    // size 1 shows large images
                                    if(size == 1){
                                        // Size 1 replaces the default with 80 dp, for example 160
                                        // px at density 2.0.
                                        dSize = Math.round(dpToPx(80, context));
                                    }
                                    // The height keeps the drawable's aspect ratio using integer
                                    // arithmetic. For example, an intrinsic 64x48 image at width
                                    // 44 gets a height of 48*44/64 = 33. An intrinsic width of 0
                                    // raises an ArithmeticException, which the catch turns into an
                                    // early return.
                                    d.setBounds(0, 0, dSize, d.getIntrinsicHeight()*dSize/d.getIntrinsicWidth());
                                    // ALIGN_BOTTOM lines the image's bottom edge up with the
                                    // bottom of the text line rather than with the baseline.
                                    ImageSpan imageSpan = new ImageSpan(d,
                                            DynamicDrawableSpan.ALIGN_BOTTOM);
                                    // The span covers exactly the token's characters. Being
                                    // exclusive at both ends, text inserted later right before or
                                    // after the token is not absorbed into the image.
                                    wordToSpan.setSpan(imageSpan, j, j
                                            + emoLength,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // Moves j onto the token's last character, so the loop's own
                                    // j++ resumes just after it and tokens never overlap. For
                                    // example, "(ok)" found at j=3 with length 4 sets j to 6, and
                                    // the next test starts at 7.
                                    int temp = emoLength - 1;
                                    j += temp;
                                    // No other key can match at this position, so the remaining
                                    // keys are skipped.
                                    break;
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // the spans set so far are returned
            }
        }
        // Null, or the copied text carrying every span set before the scan ended.
        return wordToSpan;
    }

}
