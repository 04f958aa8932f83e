/*
 * Gives stable colours by index from three fixed lists filled once in the static initialiser:
 * twenty general colours, plus eight light and eight dark values for additional navigation items,
 * paired by index. Each getter folds an index past the end of its list back into range before
 * reading it.
 */
package com.drarotro.common;

import java.util.ArrayList;
import java.util.List;

public class ColorsPalette {

    private static List<Integer> colors = new ArrayList<>();

    private static List<Integer> colorsAddNavLight = new ArrayList<>();
    private static List<Integer> colorsAddNavDark = new ArrayList<>();
    /**
     * Colors '-11513776','-8664924', '-11746343','-956603', '-14755', '-7117683', '-1762269',
     *          '-10011977', '-16537100', '-14312668','-43230', '-10453621', '-1499549', '-12627531', '-16728876',
     *          '-7617718','-8825528', '-6543440', '-11110404', '-16738680'
     */
    static {
        // Twenty entries, so getColorForPosition folds by 19, the size minus one.
        colors.add(-11513776);
        colors.add(-8664924);
        colors.add(-11746343);
        colors.add(-956603);
        colors.add(-14755);
        colors.add(-7117683);
        colors.add(-1762269);
        colors.add(-10011977);
        colors.add(-16537100);
        colors.add(-14312668);
        colors.add(-43230);
        colors.add(-10453621);
        colors.add(-1499549);
        colors.add(-12627531);
        colors.add(-16728876);
        colors.add(-7617718);
        colors.add(-8825528);
        colors.add(-6543440);
        colors.add(-11110404);
        colors.add(-16738680);

        // Each line adds to both lists, so index i in the light list pairs with index i in the
        // dark list.
        colorsAddNavLight.add(-66322); colorsAddNavDark.add(-659258);
        colorsAddNavLight.add(-68882); colorsAddNavDark.add(-667194);
        colorsAddNavLight.add(-69897); colorsAddNavDark.add(-669985);
        colorsAddNavLight.add(-659714); colorsAddNavDark.add(-2373899);
        colorsAddNavLight.add(-1117442); colorsAddNavDark.add(-3747595);
        colorsAddNavLight.add(-1116162); colorsAddNavDark.add(-3743243);
        colorsAddNavLight.add(-1114371); colorsAddNavDark.add(-3738126);
        colorsAddNavLight.add(-917778); colorsAddNavDark.add(-3279418);
    }

    /**
     * Indexes within range are returned directly. Past the end, integer division gives the fold
     * count: pos 25 gives 25/19 = 1 and 25 - 19 = 6; pos 40 gives 2 and 40 - 38 = 2. Negative
     * positions are left as they are and passed straight to get.
     */
    public static int getColorForPosition(int pos) {
        Logger.log("lkl9 pos=" + pos + " colors.size()=" + colors.size());
        if(pos > colors.size() - 1) {
            pos = pos - (colors.size() - 1) * Math.round(pos/(colors.size() - 1));
        }
        Logger.log("lkl9 pos=" + pos);
        return colors.get(pos);
    }

    /**
     * Same folding for a list of eight, so by 7: pos 10 gives 10/7 = 1 and 10 - 7 = 3; pos 14
     * gives 2 and 0.
     */
    public static int getColorForAddNavLight(int pos) {
        Logger.log("lkl9 pos=" + pos + " colorsAddNavLight.size()=" + colorsAddNavLight.size());
        if(pos > colorsAddNavLight.size() - 1) {
            pos = pos - (colorsAddNavLight.size() - 1) * Math.round(pos/(colorsAddNavLight.size() - 1));
        }
        Logger.log("lkl9 pos=" + pos);
        return colorsAddNavLight.get(pos);
    }

    /**
     * Uses the same arithmetic as the light getter, so equal inputs select the matching light and
     * dark pair.
     */
    public static int getColorForAddNavDark(int pos) {
        Logger.log("lkl9 pos=" + pos + " colorsAddNavDark.size()=" + colorsAddNavDark.size());
        if(pos > colorsAddNavDark.size() - 1) {
            pos = pos - (colorsAddNavDark.size() - 1) * Math.round(pos/(colorsAddNavDark.size() - 1));
        }
        Logger.log("lkl9 pos=" + pos);
        return colorsAddNavDark.get(pos);
    }
}
