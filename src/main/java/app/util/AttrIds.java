/*
 * Defines fixed tables of int values as public static final arrays, each built once in the static
 * initializer when the class is first initialized and never touched again by this class. Callers
 * read the arrays directly by field. The final modifier fixes which array each field refers to,
 * but not the elements inside, so any code holding a reference can overwrite an entry and every
 * other reader will see the change. Every array lists its values in ascending order, and many
 * values recur across several arrays.
 */
package app.util;

/**
 * Final and made only of static members, so there is no instance state and no subclass can add
 * any.
 */
public final class AttrIds {
   /**
    * Each field must be assigned exactly once in the static block below; the compiler rejects a
    * second or a missing assignment, so a new field needs its initializer there too.
    */
   public static final int[] attrGroupA;
   public static final int[] attrGroupB;
   public static final int[] attrGroupC;
   public static final int[] attrGroupD;
   public static final int[] attrGroupE;
   public static final int[] attrGroupF;
   public static final int[] attrGroupG;
   public static final int[] attrGroupH;
   public static final int[] attrGroupI;
   public static final int[] attrGroupJ;
   public static final int[] attrGroupK;
   public static final int[] attrGroupL;
   public static final int[] attrGroupM;
   public static final int[] attrGroupN;
   public static final int[] attrGroupO;
   public static final int[] attrGroupP;
   public static final int[] attrGroupQ;
   public static final int[] attrGroupR;
   public static final int[] attrGroupS;
   public static final int[] attrGroupT;
   public static final int[] attrGroupU;
   public static final int[] attrGroupV;
   public static final int[] attrGroupW;
   public static final int[] attrGroupX;
   public static final int[] attrGroupY;
   public static final int[] attrGroupZ;
   public static final int[] attrGroupAa;
   public static final int[] attrGroupBb;
   public static final int[] attrGroupCc;
   public static final int[] attrGroupDd;
   public static final int[] attrGroupEe;
   public static final int[] attrGroupFf;
   public static final int[] attrGroupGg;
   public static final int[] attrGroupHh;
   public static final int[] attrGroupIi;
   public static final int[] attrGroupJj;
   public static final int[] attrGroupKk;
   public static final int[] attrGroupLl;

   static {
      // Entries in every array run in ascending order; a value shared by several groups is stored
      // separately in each array.
      attrGroupA = new int[]{16842964, 16843919, 16844096, 2130968932, 2130968956, 2130969195, 2130969196, 2130969503};
      attrGroupB = new int[]{2130969191, 2130969192};
      attrGroupC = new int[]{16843039, 16843840, 2130968655, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968674, 2130968675, 2130968676, 2130969022, 2130969329, 2130969331, 2130969332, 2130969335, 2130969441, 2130969444};
      attrGroupD = new int[]{16843071, 16843072, 2130968713, 2130968714, 2130968715, 2130968717, 2130968718, 2130968719, 2130968839, 2130968840, 2130968842, 2130968843, 2130968845};
      attrGroupE = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968737, 2130968738, 2130968741, 2130968742, 2130968744, 2130968745, 2130968746, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968759, 2130968760, 2130968761, 2130968763, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968945, 2130969035, 2130969050, 2130969054, 2130969417, 2130969441, 2130969444, 2130969454, 2130969609, 2130969618};
      attrGroupF = new int[]{2130968736, 2130968755, 2130968756, 2130968757, 2130969438, 2130969470, 2130969471};
      attrGroupG = new int[]{2130968774, 2130968777};
      attrGroupH = new int[]{2130968775, 2130969242, 2130969439};
      attrGroupI = new int[]{2130968666, 2130968667};
      attrGroupJ = new int[]{16842766, 2130968655, 2130968656, 2130968680, 2130968932, 2130968945, 2130968973, 2130968974, 2130969035, 2130969048, 2130969253, 2130969390, 2130969417, 2130969441, 2130969444, 2130969454, 2130969690};
      // Holds only the first value of attrGroupI.
      attrGroupK = new int[]{2130968666};
      attrGroupL = new int[]{2130969096, 2130969199};
      attrGroupM = new int[]{16843017, 16843264, 2130969018};
      attrGroupN = new int[]{2130968648, 2130968649, 2130968650, 2130968651};
      attrGroupO = new int[]{16843296};
      attrGroupP = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968655, 2130968656, 2130968856, 2130968932, 2130969049, 2130969051, 2130969052, 2130969053, 2130969055, 2130969056, 2130969417, 2130969441, 2130969444, 2130969505, 2130969506};
      attrGroupQ = new int[]{2130968735, 2130969438, 2130969471};
      attrGroupR = new int[]{16843277, 2130968886, 2130968887, 2130968888, 2130968889, 2130969315, 2130969400, 2130969722, 2130969723, 2130969724};
      // Opens with the same four values that attrGroupP holds after its first entry.
      attrGroupS = new int[]{16843191, 16843192, 16843193, 16843194, 2130969080, 2130969089, 2130969090, 2130969097, 2130969098, 2130969102};
      attrGroupT = new int[]{16843237, 2130968716, 2130968737, 2130968739, 2130968740, 2130968741, 2130969417, 2130969441, 2130969444, 2130969499, 2130969505, 2130969506};
      attrGroupU = new int[]{2130968711, 2130969691};
      // Same contents as attrGroupU but a separate array object, so writing to one does not change
      // the other and the two references are never ==.
      attrGroupV = new int[]{2130968711, 2130969691};
      // This pair also appears, in the same order, inside attrGroupC, attrGroupE, attrGroupJ,
      // attrGroupP, attrGroupT, attrGroupAa, attrGroupFf and attrGroupKk.
      attrGroupW = new int[]{2130969441, 2130969444};
      attrGroupX = new int[]{16843958, 16844159, 2130969198};
      // Differs from attrGroupX only in its first value.
      attrGroupY = new int[]{16842804, 16844159, 2130969198};
      attrGroupZ = new int[]{2130969309, 2130969510, 2130969645};
      attrGroupAa = new int[]{16842964, 16842973, 16843039, 2130968932, 2130969028, 2130969079, 2130969081, 2130969083, 2130969084, 2130969085, 2130969086, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969099, 2130969102, 2130969259, 2130969441, 2130969444};
      // Its single value is also the middle entry of attrGroupH.
      attrGroupBb = new int[]{2130969242};
      attrGroupCc = new int[]{2130969075};
      attrGroupDd = new int[]{2130968673};
      attrGroupEe = new int[]{2130968851, 2130968852, 2130968853, 2130968854, 2130968855, 2130968857, 2130968858, 2130968859, 2130968860, 2130968861};
      // Starts with every value from 2130968839 through 2130968845, a superset of that run in
      // attrGroupD, which lacks 2130968841 and 2130968844.
      attrGroupFf = new int[]{2130968839, 2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130969441, 2130969444, 2130969505, 2130969506};
      attrGroupGg = new int[]{16843039, 2130968611, 2130968628, 2130968652, 2130968655, 2130968656, 2130968932, 2130969248};
      // Holds the second value shared by attrGroupU and attrGroupV.
      attrGroupHh = new int[]{2130969691};
      attrGroupIi = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969006, 2130969015, 2130969579, 2130969613};
      attrGroupJj = new int[]{2130969611};
      // Largest table here; its values form many short runs of consecutive numbers.
      attrGroupKk = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968957, 2130969030, 2130969031, 2130969032, 2130969033, 2130969040, 2130969041, 2130969042, 2130969043, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969370, 2130969371, 2130969372, 2130969386, 2130969387, 2130969388, 2130969441, 2130969444, 2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969514, 2130969515, 2130969516};
      attrGroupLl = new int[]{16842804, 2130968943, 2130968944};
   }
}
