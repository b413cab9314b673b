/*
 * Holds fixed integer arrays, one per widget or screen kind, as shared static data with no
 * behaviour of its own. The class is abstract and has only static fields, so callers read the
 * arrays through the class and never create an instance. Many values appear in more than one
 * array, so a value does not identify a single array.
 */
package app.resources;

/**
 * Final on each field fixes only which array it refers to; the elements can still be written, and
 * any write is seen by every reader of that array.
 */
public abstract class StyleableIds {

    /**
     * Every array here lists its values in ascending numeric order, so a new value should go in at
     * its sorted position. Position also matters to any code that reads an array by index:
     * inserting a value shifts the index of every later one.
     */
    public static final int[] toolbarAttrs = {16843065, 2130903552, 2130903580, 2130903585, 2130903790, 2130903945, 2130903947, 2130904160, 2130904163, 2130904170};
    /**
     * The first three values of textAttrs also open pickerAttrs. The pair 2130903932 and
     * 2130903940 appears here and in themeAttrs, tabAttrs, badgeAttrs, pickerAttrs, navAttrs and
     * materialAttrs.
     */
    public static final int[] textAttrs = {16843039, 16843040, 16843840, 2130903116, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903147, 2130903148, 2130903149, 2130903150, 2130903542, 2130903725, 2130903726, 2130903727, 2130903860, 2130903862, 2130903863, 2130903867, 2130903932, 2130903940, 2130903944};
    /**
     * A single-element array such as this one has only index 0.
     */
    public static final int[] switchAttrs = {2130903196};
    /**
     * themeAttrs holds 42 values: 7 in the 1684xxxx range and 35 in the 2130xxxxxx range.
     */
    public static final int[] themeAttrs = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903205, 2130903206, 2130903210, 2130903211, 2130903214, 2130903215, 2130903216, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903223, 2130903224, 2130903229, 2130903230, 2130903231, 2130903233, 2130903242, 2130903243, 2130903244, 2130903245, 2130903246, 2130903247, 2130903248, 2130903445, 2130903553, 2130903567, 2130903571, 2130903915, 2130903932, 2130903940, 2130903950, 2130904091, 2130904101};
    public static final int[] checkboxAttrs = {2130903238, 2130903241};
    /**
     * The middle value 2130903756 is also the only value in shapeAttrs.
     */
    public static final int[] chipAttrs = {2130903239, 2130903756, 2130903931};
    public static final int[] buttonAttrs = {2130903139, 2130903140};
    /**
     * radioAttrs holds just the first value of buttonAttrs.
     */
    public static final int[] radioAttrs = {2130903139};
    public static final int[] dialogAttrs = {16843017, 16843264, 2130903539};
    public static final int[] sliderAttrs = {2130903578, 2130903582, 2130904169};
    public static final int[] gridAttrs = {16843296, 16843916, 2130903421, 2130903957, 2130903958, 2130903959, 2130903960};
    public static final int[] tabAttrs = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903116, 2130903117, 2130903355, 2130903429, 2130903566, 2130903568, 2130903569, 2130903570, 2130903572, 2130903573, 2130903915, 2130903932, 2130903940, 2130903997, 2130903998, 2130904146};
    public static final int[] tooltipAttrs = {16842766, 2130903203, 2130903930, 2130903963};
    public static final int[] spinnerAttrs = {16843277, 2130903116, 2130903381, 2130903382, 2130903383, 2130903384, 2130903847, 2130903904, 2130904211, 2130904212, 2130904213};
    /**
     * The four values after none of the others here, 16843191 through 16843194, also sit at
     * indexes 1 to 4 of tabAttrs.
     */
    public static final int[] progressAttrs = {16843191, 16843192, 16843193, 16843194, 2130903594, 2130903606, 2130903607, 2130903614, 2130903615, 2130903620};
    public static final int[] searchAttrs = {16843015, 2130903176, 2130903178, 2130903180, 2130903181, 2130903186, 2130903197, 2130903212, 2130903446, 2130903453, 2130904184};
    /**
     * Both values also appear in searchAttrs, at index 5 and at its last index.
     */
    public static final int[] chipGroupAttrs = {2130903186, 2130904184};
    /**
     * badgeAttrs is exactly the pair that recurs across the text, theme, tab, picker, nav and
     * material arrays.
     */
    public static final int[] badgeAttrs = {2130903932, 2130903940};
    public static final int[] cardAttrs = {16843958, 16844159, 2130903702};
    /**
     * menuAttrs differs from cardAttrs only in its first value; the last two values are the same.
     */
    public static final int[] menuAttrs = {16842804, 16844159, 2130903702};
    public static final int[] fabAttrs = {2130903721, 2130903723, 2130903841, 2130904006, 2130904132};
    public static final int[] shapeAttrs = {2130903756};
    public static final int[] rippleAttrs = {2130903146};
    public static final int[] sheetAttrs = {2130903350, 2130903351, 2130903352, 2130903353, 2130903354, 2130903356, 2130903357, 2130903358, 2130903359, 2130903360};
    public static final int[] pickerAttrs = {16843039, 16843040, 16843840, 2130903116, 2130903141, 2130903349, 2130903932, 2130903940};
    public static final int[] navAttrs = {16843039, 2130903074, 2130903090, 2130903113, 2130903116, 2130903117, 2130903429, 2130903776, 2130903932, 2130903940};
    public static final int[] carouselAttrs = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903525, 2130903535, 2130904051, 2130904100};
    public static final int[] stateAttrs = {2130904095};
    /**
     * materialAttrs is the largest array, with 74 values, most of them in runs of consecutive
     * numbers.
     */
    public static final int[] materialAttrs = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903159, 2130903160, 2130903161, 2130903162, 2130903163, 2130903164, 2130903165, 2130903166, 2130903167, 2130903168, 2130903169, 2130903361, 2130903362, 2130903363, 2130903364, 2130903365, 2130903366, 2130903369, 2130903370, 2130903435, 2130903436, 2130903437, 2130903438, 2130903439, 2130903440, 2130903441, 2130903442, 2130903447, 2130903448, 2130903449, 2130903450, 2130903451, 2130903452, 2130903454, 2130903455, 2130903458, 2130903548, 2130903549, 2130903550, 2130903551, 2130903557, 2130903558, 2130903559, 2130903560, 2130903871, 2130903872, 2130903873, 2130903874, 2130903875, 2130903884, 2130903885, 2130903886, 2130903893, 2130903894, 2130903895, 2130903932, 2130903940, 2130903978, 2130903979, 2130903980, 2130903981, 2130903982, 2130903983, 2130903984, 2130904010, 2130904011, 2130904012};
    /**
     * The first value, 16842804, is also the first value of themeAttrs and menuAttrs.
     */
    public static final int[] sideAttrs = {16842804, 2130903443, 2130903444};

}
