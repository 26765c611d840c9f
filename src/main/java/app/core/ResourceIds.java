/*
 * Holds fixed tables of integer attribute ids grouped into arrays, plus int constants that name
 * positions inside some of those arrays, with no methods or runtime logic.
 * STYLEABLE_n[STYLEABLE_n_INDEX_k] gives the id stored at slot k of array n. Nothing ties the
 * constants to the arrays except their numbering. Inserting, removing or reordering an array entry
 * shifts every later slot, and each affected constant must then be changed by hand. Only some
 * arrays have index constants, and several of those constant sets skip positions.
 */
package app.core;

/**
 * Styleable attribute tables: each array lists the attribute ids read by one
 * styled component, and each STYLEABLE_n_INDEX_k field is the position of an
 * attribute within array STYLEABLE_n.
 */
public final class ResourceIds {

  /**
   * STYLEABLE_1 holds 29 ids at positions 0 to 28 and has no index constants here. The final
   * modifier fixes only the array reference, not its elements, so a write such as STYLEABLE_1[0] =
   * x succeeds and every reader sees the new value. These arrays must therefore be treated as
   * read-only. The id 2130968851 sits at position 12 here, at 1 in STYLEABLE_21 and at 9 in
   * STYLEABLE_51, so a position is meaningful only for the array it was counted against.
   */
  public static final int[] STYLEABLE_1 = new int[]{2130968629,2130968636,2130968637,2130968785,2130968786,2130968787,2130968788,2130968789,2130968790,2130968822,2130968831,2130968832,2130968851,2130968922,2130968928,2130968934,2130968935,2130968938,2130968949,2130968966,2130969071,2130969124,2130969150,2130969157,2130969158,2130969261,2130969264,2130969350,2130969360};
  /**
   * STYLEABLE_2 and STYLEABLE_3 each hold one id, so their only valid index is 0 and any other
   * index throws ArrayIndexOutOfBoundsException. The id 16842931 here is also position 0 of
   * STYLEABLE_32 and STYLEABLE_46.
   */
  public static final int[] STYLEABLE_2 = new int[]{16842931};
  public static final int[] STYLEABLE_3 = new int[]{16843071};
  /**
   * STYLEABLE_4 has length 0, so a loop over it runs zero times and any indexed read throws
   * ArrayIndexOutOfBoundsException. It has no index constants.
   */
  public static final int[] STYLEABLE_4 = new int[]{};
  /**
   * STYLEABLE_5 starts with the same two ids as STYLEABLE_1 (2130968629, 2130968636), but from
   * position 2 on the two arrays differ.
   */
  public static final int[] STYLEABLE_5 = new int[]{2130968629,2130968636,2130968752,2130968922,2130969264,2130969360};
  public static final int[] STYLEABLE_6 = new int[]{2130968871,2130968950};
  public static final int[] STYLEABLE_7 = new int[]{16842994,2130968683,2130968684,2130969060,2130969061,2130969121,2130969225,2130969227};
  /**
   * STYLEABLE_8 and STYLEABLE_79 hold the same six ids in the same order but are two separate
   * array objects. == between them is false while java.util.Arrays.equals is true, and writing an
   * element of one leaves the other unchanged.
   */
  public static final int[] STYLEABLE_8 = new int[]{16843036,16843156,16843157,16843158,16843532,16843533};
  public static final int[] STYLEABLE_9 = new int[]{16842960,16843161};
  public static final int[] STYLEABLE_10 = new int[]{16843161,16843849,16843850,16843851};
  public static final int[] STYLEABLE_11 = new int[]{16842964,16843919,16844096,2130968851,2130968872,2130969049,2130969050,2130969253};
  public static final int[] STYLEABLE_12 = new int[]{2130969247,2130969248,2130969250,2130969251};
  public static final int[] STYLEABLE_13 = new int[]{2130969047,2130969048};
  public static final int[] STYLEABLE_14 = new int[]{16843033,2130969239,2130969348,2130969349};
  public static final int[] STYLEABLE_15 = new int[]{16843074,2130969345,2130969346,2130969347};
  public static final int[] STYLEABLE_16 = new int[]{16842804,16843117,16843118,16843119,16843120,16843666,16843667};
  public static final int[] STYLEABLE_17 = new int[]{16842804,2130968624,2130968625,2130968626,2130968627,2130968628,2130968836,2130968837,2130968838,2130968839,2130968841,2130968842,2130968843,2130968844,2130968897,2130968900,2130968908,2130968986,2130969053,2130969300,2130969329};
  /**
   * STYLEABLE_18 holds over 120 ids, the longest array in the class, and no index constants are
   * declared for it. Any position into it has to be counted by hand against this list.
   */
  public static final int[] STYLEABLE_18 = new int[]{16842839,16842926,2130968576,2130968577,2130968578,2130968579,2130968580,2130968581,2130968582,2130968583,2130968584,2130968585,2130968586,2130968587,2130968588,2130968590,2130968591,2130968592,2130968593,2130968594,2130968595,2130968596,2130968597,2130968598,2130968599,2130968600,2130968601,2130968602,2130968603,2130968604,2130968605,2130968606,2130968610,2130968611,2130968612,2130968613,2130968614,2130968623,2130968660,2130968676,2130968677,2130968678,2130968679,2130968680,2130968685,2130968686,2130968699,2130968706,2130968758,2130968759,2130968760,2130968761,2130968762,2130968763,2130968764,2130968771,2130968772,2130968778,2130968797,2130968828,2130968829,2130968830,2130968833,2130968835,2130968846,2130968847,2130968848,2130968849,2130968850,2130968934,2130968947,2130969056,2130969057,2130969058,2130969059,2130969062,2130969063,2130969064,2130969065,2130969066,2130969067,2130969068,2130969069,2130969070,2130969136,2130969137,2130969138,2130969149,2130969151,2130969161,2130969163,2130969164,2130969165,2130969211,2130969212,2130969213,2130969214,2130969236,2130969237,2130969271,2130969311,2130969313,2130969314,2130969315,2130969317,2130969318,2130969319,2130969320,2130969324,2130969325,2130969362,2130969363,2130969364,2130969365,2130969385,2130969394,2130969395,2130969396,2130969397,2130969398,2130969399,2130969400,2130969401,2130969402,2130969403};
  public static final int[] STYLEABLE_19 = new int[]{2130968630,2130968640,2130968642,2130968936,2130969113,2130969126,2130969383};
  public static final int[] STYLEABLE_20 = new int[]{2130968638,2130968851,2130968882,2130968883,2130968884,2130968885,2130968886,2130968929,2130969130,2130969132,2130969133};
  public static final int[] STYLEABLE_21 = new int[]{2130968638,2130968851,2130968958,2130968961,2130968963,2130968964,2130968967,2130968979,2130968980,2130968981,2130968985,2130969119};
  public static final int[] STYLEABLE_22 = new int[]{16843840,2130968638,2130968648,2130968649,2130968650,2130968651,2130968652,2130968654,2130968655,2130968656,2130968912,2130969216,2130969219};
  public static final int[] STYLEABLE_23 = new int[]{2130968615};
  public static final int[] STYLEABLE_24 = new int[]{16843071,16843072,2130968690,2130968691,2130968692,2130968694,2130968695,2130968696,2130968791,2130968792,2130968793,2130968794,2130968795};
  /**
   * STYLEABLE_25 holds 41 ids at positions 0 to 40. Its index constants below cover every position
   * except 37, which holds 2130969219.
   */
  public static final int[] STYLEABLE_25 = new int[]{16842804,16842904,16842923,16843039,16843087,16843237,2130968702,2130968703,2130968704,2130968705,2130968707,2130968708,2130968709,2130968711,2130968712,2130968713,2130968714,2130968715,2130968716,2130968717,2130968722,2130968723,2130968724,2130968726,2130968745,2130968746,2130968747,2130968748,2130968749,2130968750,2130968751,2130968863,2130968927,2130968939,2130968943,2130969168,2130969216,2130969219,2130969223,2130969326,2130969331};
  public static final int[] STYLEABLE_26 = new int[]{2130968701,2130968718,2130968719,2130968720,2130969215,2130969228,2130969229};
  public static final int[] STYLEABLE_27 = new int[]{2130968755,2130968756,2130968796,2130968873,2130968874,2130968875,2130968876,2130968877,2130968878,2130968879,2130969116,2130969206,2130969208,2130969254,2130969350,2130969351,2130969361};
  public static final int[] STYLEABLE_28 = new int[]{2130968992,2130968993};
  public static final int[] STYLEABLE_29 = new int[]{16843173,16843551,2130968616};
  public static final int[] STYLEABLE_30 = new int[]{16843015,2130968681,2130968687,2130968688};
  public static final int[] STYLEABLE_31 = new int[]{2130968982,2130969252};
  public static final int[] STYLEABLE_32 = new int[]{16842931,2130968989,2130968990,2130968991,2130969035,2130969044,2130969045};
  public static final int[] STYLEABLE_33 = new int[]{2130968621,2130968622,2130968643,2130968757,2130968840,2130968911,2130969235,2130969335};
  public static final int[] STYLEABLE_34 = new int[]{2130968851,2130968880,2130968927,2130969223,2130969226};
  public static final int[] STYLEABLE_35 = new int[]{2130968646,2130968647};
  public static final int[] STYLEABLE_36 = new int[]{16842766,2130968638,2130968639,2130968657,2130968851,2130968863,2130968887,2130968888,2130968927,2130968937,2130969115,2130969156,2130969168,2130969216,2130969219,2130969223,2130969378};
  public static final int[] STYLEABLE_37 = new int[]{2130968646};
  public static final int[] STYLEABLE_38 = new int[]{2130968975,2130969054};
  public static final int[] STYLEABLE_39 = new int[]{2130968901,2130968902,2130968903,2130968904,2130968905,2130968906};
  public static final int[] STYLEABLE_40 = new int[]{16844082,16844083,16844095,16844143,16844144,2130968899,2130968907,2130968908,2130968909,2130969376};
  public static final int[] STYLEABLE_41 = new int[]{16843017,16843264,2130968910};
  public static final int[] STYLEABLE_42 = new int[]{16843165,16843166,16843169,16843170,16843171,16843172,16843265,16843275,16844048,16844049,16844050,16844051};
  public static final int[] STYLEABLE_43 = new int[]{16843173,16844052};
  public static final int[] STYLEABLE_44 = new int[]{2130969130,2130969132,2130969133};
  public static final int[] STYLEABLE_45 = new int[]{16842927,16842948,16843046,16843047,16843048,2130968832,2130968834,2130969118,2130969222};
  public static final int[] STYLEABLE_46 = new int[]{16842931,16842996,16842997,16843137};
  public static final int[] STYLEABLE_47 = new int[]{16843436,16843437};
  public static final int[] STYLEABLE_48 = new int[]{2130968631,2130968632,2130968633,2130968634};
  public static final int[] STYLEABLE_49 = new int[]{2130969091,2130969092,2130969093,2130969094,2130969095};
  public static final int[] STYLEABLE_50 = new int[]{16843296};
  /**
   * STYLEABLE_51 holds 21 ids at positions 0 to 20. Its constants skip positions 17 and 18, which
   * hold 2130969216 and 2130969219.
   */
  public static final int[] STYLEABLE_51 = new int[]{16842964,16843191,16843192,16843193,16843194,16843237,2130968638,2130968639,2130968804,2130968851,2130968938,2130968940,2130968941,2130968942,2130968944,2130968945,2130969168,2130969216,2130969219,2130969255,2130969258};
  public static final int[] STYLEABLE_52 = new int[]{2130968700,2130969215,2130969229};
  /**
   * STYLEABLE_53 holds nine ids at positions 0 to 8. Its constants start at 1, so position 0
   * (16843277) has no named constant.
   */
  public static final int[] STYLEABLE_53 = new int[]{16843277,2130968823,2130968824,2130968825,2130968826,2130969162,2130969404,2130969405,2130969406};
  public static final int[] STYLEABLE_54 = new int[]{16843191,16843192,16843193,16843194,2130968959,2130968968,2130968969,2130968976,2130968977,2130968981};
  public static final int[] STYLEABLE_55 = new int[]{16843237,2130968693,2130968702,2130968704,2130969168,2130969216,2130969219,2130969249,2130969255,2130969258};
  /**
   * STYLEABLE_56 and STYLEABLE_57 contain the same two ids but are distinct objects, and their
   * index constants carry equal values. Either constant set therefore reads the same id from
   * either array.
   */
  public static final int[] STYLEABLE_56 = new int[]{2130968687,2130969379};
  public static final int[] STYLEABLE_57 = new int[]{2130968687,2130969379};
  /**
   * STYLEABLE_58 is the first two ids of STYLEABLE_74. The same pair also sits at positions 36 and
   * 37 of STYLEABLE_25, so that pair has a different index in each array.
   */
  public static final int[] STYLEABLE_58 = new int[]{2130969216,2130969219};
  /**
   * STYLEABLE_59 and STYLEABLE_60 differ only by the extra leading 16842804 in STYLEABLE_60. Each
   * shared id is therefore one slot further right there: 2130969053 is position 1 in STYLEABLE_59
   * but position 2 in STYLEABLE_60.
   */
  public static final int[] STYLEABLE_59 = new int[]{16844159,2130969053};
  public static final int[] STYLEABLE_60 = new int[]{16842804,16844159,2130969053};
  public static final int[] STYLEABLE_61 = new int[]{16842766,16842960,16843156,16843230,16843231,16843232};
  public static final int[] STYLEABLE_62 = new int[]{16842754,16842766,16842960,16843014,16843156,16843230,16843231,16843233,16843234,16843235,16843236,16843237,16843375,2130968589,2130968607,2130968609,2130968617,2130968784,2130968944,2130968945,2130969127,2130969221,2130969367};
  public static final int[] STYLEABLE_63 = new int[]{16842926,16843052,16843053,16843054,16843055,16843056,16843057,2130969155,2130969259};
  public static final int[] STYLEABLE_64 = new int[]{16842964,16842973,16843039,2130968851,2130968921,2130968958,2130968960,2130968962,2130968963,2130968964,2130968965,2130968968,2130968969,2130968970,2130968971,2130968972,2130968973,2130968974,2130968978,2130968981,2130969119};
  public static final int[] STYLEABLE_65 = new int[]{16843126,16843465,2130969128};
  public static final int[] STYLEABLE_66 = new int[]{2130969246};
  public static final int[] STYLEABLE_67 = new int[]{2130969380};
  public static final int[] STYLEABLE_68 = new int[]{2130969129,2130969135};
  public static final int[] STYLEABLE_69 = new int[]{16842948,16842987,16842993,2130968892,2130968893,2130968894,2130968895,2130968896,2130968988,2130969167,2130969234,2130969240};
  public static final int[] STYLEABLE_70 = new int[]{2130968953};
  public static final int[] STYLEABLE_71 = new int[]{2130968653};
  public static final int[] STYLEABLE_72 = new int[]{16842970,16843039,16843296,16843364,2130968745,2130968779,2130968827,2130968913,2130968946,2130968987,2130969159,2130969160,2130969209,2130969210,2130969260,2130969268,2130969393};
  /**
   * STYLEABLE_73 has ten ids rising from 2130968799, but 2130968804 is absent. Position 5
   * therefore holds 2130968805, and a slot cannot be worked out as id minus first id past that
   * point.
   */
  public static final int[] STYLEABLE_73 = new int[]{2130968799,2130968800,2130968801,2130968802,2130968803,2130968805,2130968806,2130968807,2130968808,2130968809};
  public static final int[] STYLEABLE_74 = new int[]{2130969216,2130969219,2130969255,2130969258};
  public static final int[] STYLEABLE_75 = new int[]{16842766,16842788,16843078,16843486,16843487,2130968919,2130968920,2130968983,2130968984,2130969336,2130969337,2130969338,2130969342,2130969343,2130969344,2130969369,2130969370,2130969371,2130969372};
  public static final int[] STYLEABLE_76 = new int[]{2130969231,2130969232,2130969233};
  public static final int[] STYLEABLE_77 = new int[]{16843039,2130968608,2130968619,2130968635,2130968638,2130968639,2130968851,2130969111};
  public static final int[] STYLEABLE_78 = new int[]{16842930,16843126,16843131,16843362,2130969150};
  /**
   * Same contents as STYLEABLE_8; see the note there about separate objects.
   */
  public static final int[] STYLEABLE_79 = new int[]{16843036,16843156,16843157,16843158,16843532,16843533};
  public static final int[] STYLEABLE_80 = new int[]{16843161};
  public static final int[] STYLEABLE_81 = new int[]{16843044,16843045,16843074,2130969224,2130969238,2130969269,2130969270,2130969272,2130969339,2130969340,2130969341,2130969368,2130969373,2130969374};
  public static final int[] STYLEABLE_82 = new int[]{2130969379};
  public static final int[] STYLEABLE_83 = new int[]{16842754,16842994,16843087};
  /**
   * STYLEABLE_84 holds 25 ids. Positions 0 to 21 run 2130969273 through 2130969294 in steps of
   * one. 2130969295 is absent, so position 22 holds 2130969296 and the last three slots are offset
   * by one from that pattern.
   */
  public static final int[] STYLEABLE_84 = new int[]{2130969273,2130969274,2130969275,2130969276,2130969277,2130969278,2130969279,2130969280,2130969281,2130969282,2130969283,2130969284,2130969285,2130969286,2130969287,2130969288,2130969289,2130969290,2130969291,2130969292,2130969293,2130969294,2130969296,2130969297,2130969298};
  /**
   * STYLEABLE_85 holds 16 ids at positions 0 to 15. Its constants skip positions 11, 13 and 15.
   */
  public static final int[] STYLEABLE_85 = new int[]{16842901,16842902,16842903,16842904,16842906,16842907,16843105,16843106,16843107,16843108,16843692,16844165,2130968900,2130968908,2130969300,2130969329};
  public static final int[] STYLEABLE_86 = new int[]{2130969327};
  /**
   * STYLEABLE_87 holds 62 ids at positions 0 to 61. Its constants skip positions 52 and 53, which
   * hold 2130969216 and 2130969219.
   */
  public static final int[] STYLEABLE_87 = new int[]{16842766,16842906,16843088,2130968665,2130968666,2130968667,2130968668,2130968669,2130968670,2130968671,2130968672,2130968673,2130968674,2130968675,2130968815,2130968816,2130968817,2130968818,2130968819,2130968820,2130968855,2130968856,2130968857,2130968858,2130968859,2130968860,2130968864,2130968865,2130968866,2130968867,2130968868,2130968869,2130968870,2130968923,2130968924,2130968925,2130968926,2130968930,2130968931,2130968932,2130968933,2130969139,2130969140,2130969141,2130969142,2130969143,2130969145,2130969146,2130969147,2130969152,2130969153,2130969154,2130969216,2130969219,2130969241,2130969242,2130969243,2130969244,2130969245,2130969265,2130969266,2130969267};
  public static final int[] STYLEABLE_88 = new int[]{16842804,2130968861,2130968862};
  public static final int[] STYLEABLE_89 = new int[]{16842927,16843072,2130968682,2130968753,2130968754,2130968785,2130968786,2130968787,2130968788,2130968789,2130968790,2130969071,2130969072,2130969112,2130969119,2130969122,2130969123,2130969150,2130969261,2130969262,2130969263,2130969350,2130969352,2130969353,2130969354,2130969355,2130969356,2130969357,2130969358,2130969359};
  public static final int[] STYLEABLE_90 = new int[]{16842804,16842965,16842998,16843071,16843072,16843087,2130968638};
  public static final int[] STYLEABLE_91 = new int[]{16842752,16842970,2130969131,2130969134,2130969332};
  public static final int[] STYLEABLE_92 = new int[]{16842964,2130968638,2130968639};
  public static final int[] STYLEABLE_93 = new int[]{16842948};
  public static final int[] STYLEABLE_94 = new int[]{16842960,16842994,16842995};

  /**
   * The index constants are compile-time constants, so javac copies their values into each class
   * that uses them. Changing a value here has no effect on an already compiled user until that
   * user is rebuilt. For example, STYLEABLE_13_INDEX_1 is 1 and reads 2130969048, the last of
   * STYLEABLE_13's two ids.
   */
  public static final int STYLEABLE_13_INDEX_0 = 0;
  public static final int STYLEABLE_13_INDEX_1 = 1;

  /**
   * These seven constants cover every slot of STYLEABLE_19. INDEX_3 reads 2130968936, and INDEX_6
   * reads 2130969383, the last valid position.
   */
  public static final int STYLEABLE_19_INDEX_0 = 0;
  public static final int STYLEABLE_19_INDEX_1 = 1;
  public static final int STYLEABLE_19_INDEX_2 = 2;
  public static final int STYLEABLE_19_INDEX_3 = 3;
  public static final int STYLEABLE_19_INDEX_4 = 4;
  public static final int STYLEABLE_19_INDEX_5 = 5;
  public static final int STYLEABLE_19_INDEX_6 = 6;

  /**
   * These cover all twelve slots of STYLEABLE_21. INDEX_1 reads 2130968851. Applying this constant
   * to STYLEABLE_51 instead reads 16843191, and applying INDEX_11 to a shorter array such as
   * STYLEABLE_13 throws ArrayIndexOutOfBoundsException.
   */
  public static final int STYLEABLE_21_INDEX_0 = 0;
  public static final int STYLEABLE_21_INDEX_1 = 1;
  public static final int STYLEABLE_21_INDEX_2 = 2;
  public static final int STYLEABLE_21_INDEX_3 = 3;
  public static final int STYLEABLE_21_INDEX_4 = 4;
  public static final int STYLEABLE_21_INDEX_5 = 5;
  public static final int STYLEABLE_21_INDEX_6 = 6;
  public static final int STYLEABLE_21_INDEX_7 = 7;
  public static final int STYLEABLE_21_INDEX_8 = 8;
  public static final int STYLEABLE_21_INDEX_9 = 9;
  public static final int STYLEABLE_21_INDEX_10 = 10;
  public static final int STYLEABLE_21_INDEX_11 = 11;

  /**
   * STYLEABLE_22 has 13 slots, but constants stop at 11. INDEX_11 reads 2130969216, and position
   * 12 (2130969219) has no name.
   */
  public static final int STYLEABLE_22_INDEX_0 = 0;
  public static final int STYLEABLE_22_INDEX_1 = 1;
  public static final int STYLEABLE_22_INDEX_2 = 2;
  public static final int STYLEABLE_22_INDEX_3 = 3;
  public static final int STYLEABLE_22_INDEX_4 = 4;
  public static final int STYLEABLE_22_INDEX_5 = 5;
  public static final int STYLEABLE_22_INDEX_6 = 6;
  public static final int STYLEABLE_22_INDEX_7 = 7;
  public static final int STYLEABLE_22_INDEX_8 = 8;
  public static final int STYLEABLE_22_INDEX_9 = 9;
  public static final int STYLEABLE_22_INDEX_10 = 10;
  public static final int STYLEABLE_22_INDEX_11 = 11;

  /**
   * Every constant value equals the number in its name, so a constant only names a position.
   * INDEX_0 here reads 16842804.
   */
  public static final int STYLEABLE_25_INDEX_0 = 0;
  public static final int STYLEABLE_25_INDEX_1 = 1;
  public static final int STYLEABLE_25_INDEX_2 = 2;
  public static final int STYLEABLE_25_INDEX_3 = 3;
  public static final int STYLEABLE_25_INDEX_4 = 4;
  public static final int STYLEABLE_25_INDEX_5 = 5;
  public static final int STYLEABLE_25_INDEX_6 = 6;
  public static final int STYLEABLE_25_INDEX_7 = 7;
  public static final int STYLEABLE_25_INDEX_8 = 8;
  public static final int STYLEABLE_25_INDEX_9 = 9;
  public static final int STYLEABLE_25_INDEX_10 = 10;
  public static final int STYLEABLE_25_INDEX_11 = 11;
  public static final int STYLEABLE_25_INDEX_12 = 12;
  public static final int STYLEABLE_25_INDEX_13 = 13;
  public static final int STYLEABLE_25_INDEX_14 = 14;
  public static final int STYLEABLE_25_INDEX_15 = 15;
  public static final int STYLEABLE_25_INDEX_16 = 16;
  public static final int STYLEABLE_25_INDEX_17 = 17;
  public static final int STYLEABLE_25_INDEX_18 = 18;
  public static final int STYLEABLE_25_INDEX_19 = 19;
  public static final int STYLEABLE_25_INDEX_20 = 20;
  public static final int STYLEABLE_25_INDEX_21 = 21;
  public static final int STYLEABLE_25_INDEX_22 = 22;
  public static final int STYLEABLE_25_INDEX_23 = 23;
  public static final int STYLEABLE_25_INDEX_24 = 24;
  public static final int STYLEABLE_25_INDEX_25 = 25;
  public static final int STYLEABLE_25_INDEX_26 = 26;
  public static final int STYLEABLE_25_INDEX_27 = 27;
  public static final int STYLEABLE_25_INDEX_28 = 28;
  public static final int STYLEABLE_25_INDEX_29 = 29;
  public static final int STYLEABLE_25_INDEX_30 = 30;
  public static final int STYLEABLE_25_INDEX_31 = 31;
  public static final int STYLEABLE_25_INDEX_32 = 32;
  public static final int STYLEABLE_25_INDEX_33 = 33;
  public static final int STYLEABLE_25_INDEX_34 = 34;
  public static final int STYLEABLE_25_INDEX_35 = 35;
  public static final int STYLEABLE_25_INDEX_36 = 36;
  /**
   * Position 37 has no constant. INDEX_36 reads 2130969216 and INDEX_38 reads 2130969223.
   */
  public static final int STYLEABLE_25_INDEX_38 = 38;
  public static final int STYLEABLE_25_INDEX_39 = 39;
  public static final int STYLEABLE_25_INDEX_40 = 40;

  /**
   * These seven constants cover every slot of STYLEABLE_26. INDEX_0 reads 2130968701 and INDEX_6
   * reads 2130969229.
   */
  public static final int STYLEABLE_26_INDEX_0 = 0;
  public static final int STYLEABLE_26_INDEX_1 = 1;
  public static final int STYLEABLE_26_INDEX_2 = 2;
  public static final int STYLEABLE_26_INDEX_3 = 3;
  public static final int STYLEABLE_26_INDEX_4 = 4;
  public static final int STYLEABLE_26_INDEX_5 = 5;
  public static final int STYLEABLE_26_INDEX_6 = 6;

  /**
   * STYLEABLE_35 holds 2130968646 and 2130968647. INDEX_0 reads the same id as
   * STYLEABLE_37_INDEX_0 below, because both arrays begin with 2130968646.
   */
  public static final int STYLEABLE_35_INDEX_0 = 0;
  public static final int STYLEABLE_35_INDEX_1 = 1;

  /**
   * STYLEABLE_37 has length 1, so only this constant fits it. Using STYLEABLE_35_INDEX_1 on it
   * would throw ArrayIndexOutOfBoundsException.
   */
  public static final int STYLEABLE_37_INDEX_0 = 0;

  /**
   * INDEX_0 reads 2130968975 and INDEX_1 reads 2130969054, the two entries of STYLEABLE_38.
   */
  public static final int STYLEABLE_38_INDEX_0 = 0;
  public static final int STYLEABLE_38_INDEX_1 = 1;

  /**
   * These cover all three slots of STYLEABLE_41. INDEX_2 reads 2130968910.
   */
  public static final int STYLEABLE_41_INDEX_0 = 0;
  public static final int STYLEABLE_41_INDEX_1 = 1;
  public static final int STYLEABLE_41_INDEX_2 = 2;

  /**
   * STYLEABLE_50 holds only 16843296. That same id is position 2 of STYLEABLE_72, so this constant
   * does not locate it there.
   */
  public static final int STYLEABLE_50_INDEX_0 = 0;

  /**
   * STYLEABLE_51 constants: INDEX_9 reads 2130968851, and INDEX_5 reads 16843237.
   */
  public static final int STYLEABLE_51_INDEX_0 = 0;
  public static final int STYLEABLE_51_INDEX_1 = 1;
  public static final int STYLEABLE_51_INDEX_2 = 2;
  public static final int STYLEABLE_51_INDEX_3 = 3;
  public static final int STYLEABLE_51_INDEX_4 = 4;
  public static final int STYLEABLE_51_INDEX_5 = 5;
  public static final int STYLEABLE_51_INDEX_6 = 6;
  public static final int STYLEABLE_51_INDEX_7 = 7;
  public static final int STYLEABLE_51_INDEX_8 = 8;
  public static final int STYLEABLE_51_INDEX_9 = 9;
  public static final int STYLEABLE_51_INDEX_10 = 10;
  public static final int STYLEABLE_51_INDEX_11 = 11;
  public static final int STYLEABLE_51_INDEX_12 = 12;
  public static final int STYLEABLE_51_INDEX_13 = 13;
  public static final int STYLEABLE_51_INDEX_14 = 14;
  public static final int STYLEABLE_51_INDEX_15 = 15;
  public static final int STYLEABLE_51_INDEX_16 = 16;
  /**
   * Positions 17 and 18 are skipped. INDEX_16 reads 2130969168 and INDEX_19 reads 2130969255.
   */
  public static final int STYLEABLE_51_INDEX_19 = 19;
  public static final int STYLEABLE_51_INDEX_20 = 20;

  /**
   * STYLEABLE_53 constants start at position 1. INDEX_1 reads 2130968823, and INDEX_8 reads
   * 2130969406, the last slot.
   */
  public static final int STYLEABLE_53_INDEX_1 = 1;
  public static final int STYLEABLE_53_INDEX_2 = 2;
  public static final int STYLEABLE_53_INDEX_3 = 3;
  public static final int STYLEABLE_53_INDEX_4 = 4;
  public static final int STYLEABLE_53_INDEX_5 = 5;
  public static final int STYLEABLE_53_INDEX_6 = 6;
  public static final int STYLEABLE_53_INDEX_7 = 7;
  public static final int STYLEABLE_53_INDEX_8 = 8;

  /**
   * These ten constants cover every slot of STYLEABLE_54. INDEX_9 reads 2130968981.
   */
  public static final int STYLEABLE_54_INDEX_0 = 0;
  public static final int STYLEABLE_54_INDEX_1 = 1;
  public static final int STYLEABLE_54_INDEX_2 = 2;
  public static final int STYLEABLE_54_INDEX_3 = 3;
  public static final int STYLEABLE_54_INDEX_4 = 4;
  public static final int STYLEABLE_54_INDEX_5 = 5;
  public static final int STYLEABLE_54_INDEX_6 = 6;
  public static final int STYLEABLE_54_INDEX_7 = 7;
  public static final int STYLEABLE_54_INDEX_8 = 8;
  public static final int STYLEABLE_54_INDEX_9 = 9;

  /**
   * INDEX_1 reads 2130969379 here, and the same id is the only entry of STYLEABLE_82.
   */
  public static final int STYLEABLE_56_INDEX_0 = 0;
  public static final int STYLEABLE_56_INDEX_1 = 1;

  /**
   * These equal the STYLEABLE_56 constants above because the two arrays hold identical contents.
   */
  public static final int STYLEABLE_57_INDEX_0 = 0;
  public static final int STYLEABLE_57_INDEX_1 = 1;

  /**
   * INDEX_0 reads 2130969216 and INDEX_1 reads 2130969219.
   */
  public static final int STYLEABLE_58_INDEX_0 = 0;
  public static final int STYLEABLE_58_INDEX_1 = 1;

  /**
   * STYLEABLE_59_INDEX_1 reads 2130969053, the same id that STYLEABLE_60_INDEX_2 reads below.
   * Mixing the two constant sets is off by one slot.
   */
  public static final int STYLEABLE_59_INDEX_0 = 0;
  public static final int STYLEABLE_59_INDEX_1 = 1;

  /**
   * INDEX_0 reads the extra leading 16842804, and INDEX_1 reads 16844159.
   */
  public static final int STYLEABLE_60_INDEX_0 = 0;
  public static final int STYLEABLE_60_INDEX_1 = 1;
  public static final int STYLEABLE_60_INDEX_2 = 2;

  /**
   * STYLEABLE_71 holds only 2130968653, so 0 is its only valid position.
   */
  public static final int STYLEABLE_71_INDEX_0 = 0;

  /**
   * These cover all ten slots of STYLEABLE_73. INDEX_4 reads 2130968803 and INDEX_5 reads
   * 2130968805, the step where 2130968804 is missing.
   */
  public static final int STYLEABLE_73_INDEX_0 = 0;
  public static final int STYLEABLE_73_INDEX_1 = 1;
  public static final int STYLEABLE_73_INDEX_2 = 2;
  public static final int STYLEABLE_73_INDEX_3 = 3;
  public static final int STYLEABLE_73_INDEX_4 = 4;
  public static final int STYLEABLE_73_INDEX_5 = 5;
  public static final int STYLEABLE_73_INDEX_6 = 6;
  public static final int STYLEABLE_73_INDEX_7 = 7;
  public static final int STYLEABLE_73_INDEX_8 = 8;
  public static final int STYLEABLE_73_INDEX_9 = 9;

  /**
   * These cover all eight slots of STYLEABLE_77. INDEX_0 reads 16843039 and INDEX_7 reads
   * 2130969111.
   */
  public static final int STYLEABLE_77_INDEX_0 = 0;
  public static final int STYLEABLE_77_INDEX_1 = 1;
  public static final int STYLEABLE_77_INDEX_2 = 2;
  public static final int STYLEABLE_77_INDEX_3 = 3;
  public static final int STYLEABLE_77_INDEX_4 = 4;
  public static final int STYLEABLE_77_INDEX_5 = 5;
  public static final int STYLEABLE_77_INDEX_6 = 6;
  public static final int STYLEABLE_77_INDEX_7 = 7;

  /**
   * STYLEABLE_82 holds one id, 2130969379, the same id as slot 1 of STYLEABLE_56 and STYLEABLE_57.
   */
  public static final int STYLEABLE_82_INDEX_0 = 0;

  /**
   * These cover STYLEABLE_83's three slots. INDEX_2 reads 16843087.
   */
  public static final int STYLEABLE_83_INDEX_0 = 0;
  public static final int STYLEABLE_83_INDEX_1 = 1;
  public static final int STYLEABLE_83_INDEX_2 = 2;

  /**
   * These 25 constants cover every slot of STYLEABLE_84. INDEX_21 reads 2130969294 and INDEX_22
   * reads 2130969296, where the run of ids skips one.
   */
  public static final int STYLEABLE_84_INDEX_0 = 0;
  public static final int STYLEABLE_84_INDEX_1 = 1;
  public static final int STYLEABLE_84_INDEX_2 = 2;
  public static final int STYLEABLE_84_INDEX_3 = 3;
  public static final int STYLEABLE_84_INDEX_4 = 4;
  public static final int STYLEABLE_84_INDEX_5 = 5;
  public static final int STYLEABLE_84_INDEX_6 = 6;
  public static final int STYLEABLE_84_INDEX_7 = 7;
  public static final int STYLEABLE_84_INDEX_8 = 8;
  public static final int STYLEABLE_84_INDEX_9 = 9;
  public static final int STYLEABLE_84_INDEX_10 = 10;
  public static final int STYLEABLE_84_INDEX_11 = 11;
  public static final int STYLEABLE_84_INDEX_12 = 12;
  public static final int STYLEABLE_84_INDEX_13 = 13;
  public static final int STYLEABLE_84_INDEX_14 = 14;
  public static final int STYLEABLE_84_INDEX_15 = 15;
  public static final int STYLEABLE_84_INDEX_16 = 16;
  public static final int STYLEABLE_84_INDEX_17 = 17;
  public static final int STYLEABLE_84_INDEX_18 = 18;
  public static final int STYLEABLE_84_INDEX_19 = 19;
  public static final int STYLEABLE_84_INDEX_20 = 20;
  public static final int STYLEABLE_84_INDEX_21 = 21;
  public static final int STYLEABLE_84_INDEX_22 = 22;
  public static final int STYLEABLE_84_INDEX_23 = 23;
  public static final int STYLEABLE_84_INDEX_24 = 24;

  /**
   * STYLEABLE_85 constants: INDEX_10 reads 16843692.
   */
  public static final int STYLEABLE_85_INDEX_0 = 0;
  public static final int STYLEABLE_85_INDEX_1 = 1;
  public static final int STYLEABLE_85_INDEX_2 = 2;
  public static final int STYLEABLE_85_INDEX_3 = 3;
  public static final int STYLEABLE_85_INDEX_4 = 4;
  public static final int STYLEABLE_85_INDEX_5 = 5;
  public static final int STYLEABLE_85_INDEX_6 = 6;
  public static final int STYLEABLE_85_INDEX_7 = 7;
  public static final int STYLEABLE_85_INDEX_8 = 8;
  public static final int STYLEABLE_85_INDEX_9 = 9;
  public static final int STYLEABLE_85_INDEX_10 = 10;
  /**
   * Positions 11, 13 and 15 have no constants; they hold 16844165, 2130968908 and 2130969329.
   * INDEX_12 reads 2130968900 and INDEX_14 reads 2130969300.
   */
  public static final int STYLEABLE_85_INDEX_12 = 12;
  public static final int STYLEABLE_85_INDEX_14 = 14;

  /**
   * STYLEABLE_86 holds one id, 2130969327, so 0 is its only valid position.
   */
  public static final int STYLEABLE_86_INDEX_0 = 0;

  /**
   * STYLEABLE_87 constants: INDEX_0 reads 16842766 and INDEX_3 reads 2130968665.
   */
  public static final int STYLEABLE_87_INDEX_0 = 0;
  public static final int STYLEABLE_87_INDEX_1 = 1;
  public static final int STYLEABLE_87_INDEX_2 = 2;
  public static final int STYLEABLE_87_INDEX_3 = 3;
  public static final int STYLEABLE_87_INDEX_4 = 4;
  public static final int STYLEABLE_87_INDEX_5 = 5;
  public static final int STYLEABLE_87_INDEX_6 = 6;
  public static final int STYLEABLE_87_INDEX_7 = 7;
  public static final int STYLEABLE_87_INDEX_8 = 8;
  public static final int STYLEABLE_87_INDEX_9 = 9;
  public static final int STYLEABLE_87_INDEX_10 = 10;
  public static final int STYLEABLE_87_INDEX_11 = 11;
  public static final int STYLEABLE_87_INDEX_12 = 12;
  public static final int STYLEABLE_87_INDEX_13 = 13;
  public static final int STYLEABLE_87_INDEX_14 = 14;
  public static final int STYLEABLE_87_INDEX_15 = 15;
  public static final int STYLEABLE_87_INDEX_16 = 16;
  public static final int STYLEABLE_87_INDEX_17 = 17;
  public static final int STYLEABLE_87_INDEX_18 = 18;
  public static final int STYLEABLE_87_INDEX_19 = 19;
  public static final int STYLEABLE_87_INDEX_20 = 20;
  public static final int STYLEABLE_87_INDEX_21 = 21;
  public static final int STYLEABLE_87_INDEX_22 = 22;
  public static final int STYLEABLE_87_INDEX_23 = 23;
  public static final int STYLEABLE_87_INDEX_24 = 24;
  public static final int STYLEABLE_87_INDEX_25 = 25;
  public static final int STYLEABLE_87_INDEX_26 = 26;
  public static final int STYLEABLE_87_INDEX_27 = 27;
  public static final int STYLEABLE_87_INDEX_28 = 28;
  public static final int STYLEABLE_87_INDEX_29 = 29;
  public static final int STYLEABLE_87_INDEX_30 = 30;
  public static final int STYLEABLE_87_INDEX_31 = 31;
  public static final int STYLEABLE_87_INDEX_32 = 32;
  public static final int STYLEABLE_87_INDEX_33 = 33;
  public static final int STYLEABLE_87_INDEX_34 = 34;
  public static final int STYLEABLE_87_INDEX_35 = 35;
  public static final int STYLEABLE_87_INDEX_36 = 36;
  public static final int STYLEABLE_87_INDEX_37 = 37;
  public static final int STYLEABLE_87_INDEX_38 = 38;
  public static final int STYLEABLE_87_INDEX_39 = 39;
  public static final int STYLEABLE_87_INDEX_40 = 40;
  public static final int STYLEABLE_87_INDEX_41 = 41;
  public static final int STYLEABLE_87_INDEX_42 = 42;
  public static final int STYLEABLE_87_INDEX_43 = 43;
  public static final int STYLEABLE_87_INDEX_44 = 44;
  public static final int STYLEABLE_87_INDEX_45 = 45;
  public static final int STYLEABLE_87_INDEX_46 = 46;
  public static final int STYLEABLE_87_INDEX_47 = 47;
  public static final int STYLEABLE_87_INDEX_48 = 48;
  public static final int STYLEABLE_87_INDEX_49 = 49;
  public static final int STYLEABLE_87_INDEX_50 = 50;
  public static final int STYLEABLE_87_INDEX_51 = 51;
  /**
   * Positions 52 and 53 are skipped. INDEX_51 reads 2130969154 and INDEX_54 reads 2130969241.
   */
  public static final int STYLEABLE_87_INDEX_54 = 54;
  public static final int STYLEABLE_87_INDEX_55 = 55;
  public static final int STYLEABLE_87_INDEX_56 = 56;
  public static final int STYLEABLE_87_INDEX_57 = 57;
  public static final int STYLEABLE_87_INDEX_58 = 58;
  public static final int STYLEABLE_87_INDEX_59 = 59;
  public static final int STYLEABLE_87_INDEX_60 = 60;
  public static final int STYLEABLE_87_INDEX_61 = 61;

  /**
   * These cover STYLEABLE_88's three slots. INDEX_2 reads 2130968862, the last valid position.
   */
  public static final int STYLEABLE_88_INDEX_0 = 0;
  public static final int STYLEABLE_88_INDEX_1 = 1;
  public static final int STYLEABLE_88_INDEX_2 = 2;

}
