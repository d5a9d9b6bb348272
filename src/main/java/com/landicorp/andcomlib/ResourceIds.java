/*
 * Holds fixed integer ids as compile-time constants, grouped by kind into nested holder classes
 * that other code reads by qualified name, such as ResourceIds.LayoutIds.layoutId01. Nothing here
 * runs: every member is a static final int set from a literal, so javac copies each value into the
 * code that uses it. A changed number therefore takes effect only after those callers are
 * recompiled too. The value ranges of the groups do not overlap, so an id from one group never
 * equals an id from another.
 */
package com.landicorp.andcomlib;

/**
 * Final and holding only nested classes, so it is never subclassed and acts purely as a namespace;
 * the compiler still supplies an implicit public constructor.
 */
public final class ResourceIds {
    /**
     * Two consecutive values, 2130837504 and 2130837505, in declaration order.
     */
    public static final class MiscIds {
        public static final int miscId1 = 2130837504;
        public static final int miscId2 = 2130837505;
    }
    /**
     * Forty-four ids covering every integer from 2131034112 to 2131034155 exactly once, but the
     * numeric suffixes do not follow value order: viewId01 holds the highest value, 2131034155,
     * and viewId19 the lowest, 2131034112. Look each constant up by name rather than assuming that
     * neighbouring names hold neighbouring values.
     */
    public static final class ViewIds {
        /**
         * A new id added to this group must use a number not already taken here, or two names
         * would become indistinguishable wherever the value is compared.
         */
        public static final int viewId01 = 2131034155;
        public static final int viewId02 = 2131034118;
        public static final int viewId03 = 2131034124;
        public static final int viewId04 = 2131034125;
        public static final int viewId05 = 2131034143;
        public static final int viewId06 = 2131034142;
        public static final int viewId07 = 2131034123;
        public static final int viewId08 = 2131034152;
        public static final int viewId09 = 2131034151;
        public static final int viewId10 = 2131034139;
        public static final int viewId11 = 2131034138;
        public static final int viewId12 = 2131034116;
        public static final int viewId13 = 2131034141;
        public static final int viewId14 = 2131034137;
        public static final int viewId15 = 2131034140;
        public static final int viewId16 = 2131034129;
        public static final int viewId17 = 2131034128;
        public static final int viewId18 = 2131034146;
        public static final int viewId19 = 2131034112;
        public static final int viewId20 = 2131034145;
        public static final int viewId21 = 2131034144;
        public static final int viewId22 = 2131034136;
        public static final int viewId23 = 2131034120;
        public static final int viewId24 = 2131034130;
        public static final int viewId25 = 2131034153;
        public static final int viewId26 = 2131034119;
        public static final int viewId27 = 2131034122;
        public static final int viewId28 = 2131034113;
        public static final int viewId29 = 2131034121;
        public static final int viewId30 = 2131034115;
        public static final int viewId31 = 2131034135;
        public static final int viewId32 = 2131034149;
        public static final int viewId33 = 2131034117;
        public static final int viewId34 = 2131034114;
        public static final int viewId35 = 2131034134;
        public static final int viewId36 = 2131034148;
        public static final int viewId37 = 2131034132;
        public static final int viewId38 = 2131034131;
        public static final int viewId39 = 2131034133;
        public static final int viewId40 = 2131034150;
        public static final int viewId41 = 2131034147;
        public static final int viewId42 = 2131034154;
        public static final int viewId43 = 2131034127;
        public static final int viewId44 = 2131034126;
    }
    /**
     * Three consecutive values starting at 2131099648, with styleId0 the lowest.
     */
    public static final class StyleIds {
        public static final int styleId0 = 2131099648;
        public static final int styleId1 = 2131099649;
        public static final int styleId2 = 2131099650;
    }
    /**
     * Twenty ids in step with their names: layoutIdN equals 2130903040 + N - 1, so layoutId01 is
     * 2130903040 and layoutId20 is 2130903059.
     */
    public static final class LayoutIds {
        public static final int layoutId01 = 2130903040;
        public static final int layoutId02 = 2130903041;
        public static final int layoutId03 = 2130903042;
        public static final int layoutId04 = 2130903043;
        public static final int layoutId05 = 2130903044;
        public static final int layoutId06 = 2130903045;
        public static final int layoutId07 = 2130903046;
        public static final int layoutId08 = 2130903047;
        public static final int layoutId09 = 2130903048;
        public static final int layoutId10 = 2130903049;
        public static final int layoutId11 = 2130903050;
        public static final int layoutId12 = 2130903051;
        public static final int layoutId13 = 2130903052;
        public static final int layoutId14 = 2130903053;
        public static final int layoutId15 = 2130903054;
        public static final int layoutId16 = 2130903055;
        public static final int layoutId17 = 2130903056;
        public static final int layoutId18 = 2130903057;
        public static final int layoutId19 = 2130903058;
        public static final int layoutId20 = 2130903059;
    }
    /**
     * Seventy-five ids covering each integer from 2131165184 to 2131165258 once, in an order
     * unrelated to the numeric suffixes; for instance dimenId10 is the lowest value and dimenId48
     * the highest.
     */
    public static final class DimenIds {
        /**
         * Declared ahead of dimenId01 although its name sorts later; field order in a constant
         * holder has no effect on values or lookups, so moving it changes nothing.
         */
        public static final int dimenId44 = 2131165255;
        public static final int dimenId01 = 2131165244;
        public static final int dimenId02 = 2131165192;
        public static final int dimenId03 = 2131165207;
        public static final int dimenId04 = 2131165203;
        public static final int dimenId05 = 2131165206;
        public static final int dimenId06 = 2131165204;
        public static final int dimenId07 = 2131165205;
        public static final int dimenId08 = 2131165185;
        public static final int dimenId09 = 2131165243;
        public static final int dimenId10 = 2131165184;
        public static final int dimenId11 = 2131165202;
        public static final int dimenId12 = 2131165200;
        public static final int dimenId13 = 2131165210;
        public static final int dimenId14 = 2131165211;
        public static final int dimenId15 = 2131165218;
        public static final int dimenId16 = 2131165197;
        public static final int dimenId17 = 2131165246;
        public static final int dimenId18 = 2131165242;
        public static final int dimenId19 = 2131165249;
        public static final int dimenId20 = 2131165219;
        public static final int dimenId21 = 2131165224;
        public static final int dimenId22 = 2131165241;
        public static final int dimenId23 = 2131165235;
        public static final int dimenId24 = 2131165240;
        public static final int dimenId25 = 2131165234;
        public static final int dimenId26 = 2131165252;
        public static final int dimenId27 = 2131165195;
        public static final int dimenId28 = 2131165196;
        public static final int dimenId29 = 2131165253;
        public static final int dimenId30 = 2131165236;
        public static final int dimenId31 = 2131165238;
        public static final int dimenId32 = 2131165221;
        public static final int dimenId33 = 2131165250;
        public static final int dimenId34 = 2131165189;
        public static final int dimenId35 = 2131165237;
        public static final int dimenId36 = 2131165222;
        public static final int dimenId37 = 2131165220;
        public static final int dimenId38 = 2131165239;
        public static final int dimenId39 = 2131165194;
        public static final int dimenId40 = 2131165247;
        public static final int dimenId41 = 2131165245;
        public static final int dimenId42 = 2131165191;
        public static final int dimenId43 = 2131165223;
        public static final int dimenId45 = 2131165251;
        public static final int dimenId46 = 2131165254;
        public static final int dimenId47 = 2131165256;
        public static final int dimenId48 = 2131165258;
        public static final int dimenId49 = 2131165257;
        public static final int dimenId50 = 2131165231;
        public static final int dimenId51 = 2131165187;
        public static final int dimenId52 = 2131165199;
        public static final int dimenId53 = 2131165198;
        public static final int dimenId54 = 2131165233;
        public static final int dimenId55 = 2131165201;
        public static final int dimenId56 = 2131165212;
        public static final int dimenId57 = 2131165213;
        public static final int dimenId58 = 2131165217;
        public static final int dimenId59 = 2131165214;
        public static final int dimenId60 = 2131165215;
        public static final int dimenId61 = 2131165216;
        public static final int dimenId62 = 2131165208;
        public static final int dimenId63 = 2131165209;
        public static final int dimenId64 = 2131165232;
        public static final int dimenId65 = 2131165227;
        public static final int dimenId66 = 2131165225;
        public static final int dimenId67 = 2131165229;
        public static final int dimenId68 = 2131165228;
        public static final int dimenId69 = 2131165226;
        public static final int dimenId70 = 2131165230;
        public static final int dimenId71 = 2131165248;
        public static final int dimenId72 = 2131165190;
        public static final int dimenId73 = 2131165193;
        public static final int dimenId74 = 2131165188;
        public static final int dimenId75 = 2131165186;
    }
    /**
     * Empty: it declares no constants, so nothing can be read from it. Anything added here must
     * keep clear of the ranges the other groups use if ids are to stay distinct across groups.
     */
    public static final class ReservedIds {}
    /**
     * A single id, 2130968576, which lies between the layout range and the view range.
     */
    public static final class DrawableIds {
        public static final int drawableId1 = 2130968576;
    }
}
