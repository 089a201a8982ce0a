/*
 * Derives a 16-byte code from two byte arrays by running them through a fixed 16-slot state.
 * gen_hashcode starts from a fixed 16-byte seed and calls gen_hashcode2 once for each byte of src,
 * then once for each byte of pwd, passing that byte and its position within its own array.
 * gen_hashcode2 uses the position to choose which formula each slot gets, then calls gen_hashcode3
 * once per slot. gen_hashcode3 mixes the slot's value with the input byte and reduces the result
 * into the index range of a 62-character pattern. The final slots are used as indices into that
 * pattern, so each output byte is the byte of one of its characters.
 */
package com.syrevio.util;

/**
 * Holds no fields; all state lives in the per-call array built by gen_hashcode and passed down by
 * reference.
 */
public class PwdHashCode {
	
    /**
     * Scrambles one value with the formula selected by index and reduces
     * its absolute value modulo length.
     */
    private static byte gen_hashcode3(int i_num, int i_count, int index, int length) {
        // Inside each case the index argument equals the case number, so every index term is a
        // constant for that case. Both i_num and i_count come from signed bytes widened to int, so
        // they start in -128..127. An index outside 0..15 reaches default and leaves i_num as it
        // came, so only the final reduction applies.
        switch (index) {
            case 0:
                // Here the factor is i_count + 13. For example, i_num 2 and i_count 1 give 2*14 =
                // 28, then 168, then 729291, then 729224, which the final step reduces to 729224 %
                // 62 = 42.
                i_num *= i_count + 13 + index;
                i_num *= 6;
                i_num += 729123;
                i_num-=67;
             
                
                break;
            case 1:
                // The input byte is subtracted here, so a negative i_count raises the value and a
                // positive one lowers it.
                i_num += 8146124;
                i_num -= i_count * 35;
               
              
                break;
            case 2:
                // Formula 2 scales the slot and the input byte by different factors before adding
                // the constant, so both values move the result.
                i_num *= 153;
                i_num += i_count * 739;
                i_num += 82912362;
               
                break;
            case 3:
                // The factor is 36 + i_count, which is zero when i_count is -36. In that case the
                // division gives 0, the value becomes 523276, and the result is 523276 % 62 = 58,
                // whatever the slot held.
                i_num *= (33 + i_count + index);
                i_num *= 13;
                // Integer division truncates toward zero, so the remainder of the division by 4 is
                // dropped before the constant is added.
                i_num /= 4;
                i_num += 523283;
                i_num-=7;
              
                break;
            case 4:
                // Formula 4 only adds, so the slot value shifts the result by exactly its own
                // amount.
                i_num += 18732932;
                i_num += i_count * 732;
               
                break;
            case 5:
                // This is the largest multiplier among the formulas. A slot of 127 becomes
                // 78,962,504 before the input byte and the constant are added.
                i_num *= 621752;
                i_num += i_count * 789;
                i_num += 30763282;
              
                break;
            case 6:
                // For example, i_num 1 and i_count 0 give 369 + 833298 = 833667, which reduces to
                // 833667 % 62 = 15.
                i_num *= 369;
                i_num += i_count * 876;
                i_num += 833298;
               
                break;
            case 7:
                // index is 7 in this case, so this multiplies i_num by 7.
                i_num *= index;
                i_num += i_count * 73649;
                i_num += 2716318;
                i_num-=444;
              
                break;
            case 8:
                // For example, i_num 1 and i_count 2 give 1 + 10987653 + 6 = 10987660, which
                // reduces to 10987660 % 62 = 20.
                i_num += 10987653;
                i_num += i_count * 3;
              
                break;
            case 9:
                i_num *= 788349;
                // index is 9 here, so this subtracts 45 * i_count.
                i_num -= 5 * i_count * index;
                i_num += 39812442;
              
                break;
            case 10:
                // The factor is 99 + i_count, which is zero when i_count is -99. That case leaves
                // 820468, and the result is 820468 % 62 = 22.
                i_num *= (89 + i_count + index);
                i_num *= 61;
                i_num += 821023;
                i_num-=555;
          
                break;
            case 11:
                // Formula 11 is additive like formula 4, with a different constant and a different
                // weight on the input byte.
                i_num += 87631592;
                i_num += i_count * 2791;
              
                break;
            case 12:
                // index is 12 here, so this line adds the constant 8,783,808. The slot value is
                // never multiplied in this formula.
                i_num += index * 731984;
                i_num += i_count * 15243;
                i_num += 7772991;
              
                break;
            case 13:
                // index is 13 here, so the factor is 1546 + 6753 * i_count. That factor is
                // negative whenever i_count is negative, and the division below then truncates
                // toward zero.
                i_num *= 1533 + index + i_count * 6753;
                i_num /= 35;
                i_num += 731927;
                
                break;
            case 14:
                i_num += 61829443;
                // index is 14 here, so this subtracts 1078 * i_count.
                i_num -= 77 * index * i_count;
               
                break;
            case 15:
                i_num *= (7 + index);
                i_num *= 45;
                // Because of this multiplication, an i_count of 0 makes the value 0 before the
                // add. That gives 399 % 62 = 27, whatever the slot held.
                i_num *= i_count;
                i_num += 399;
              
                break;
            default:
                break;
        }
       
        
        // In Java the remainder of a negative int is negative, so the value is negated first to
        // land in 0..length-1. For example, case 15 with i_num 1 and i_count -1 gives 22, 990,
        // -990, then -591, which becomes 591 % 62 = 33. A length of 0 would throw
        // ArithmeticException here.
        if(i_num<0){
        	return (byte) ((0 - i_num) % length);
        }else{
        	// With the length of 62 that gen_hashcode passes, the result is at most 61, so the
        	// cast to byte keeps the value unchanged.
        	return (byte) (i_num % length);
        }
    }

    // The position of the input byte selects which formula is applied to each of the 16 slots
    private static void gen_hashcode2(byte[] str1, int i_count, int index, int length) {
        // Each case from 0 to 15 assigns all 16 slots in place, so one call replaces the whole
        // state, and each new value depends only on that slot's old value and i_count. An index of
        // 16 or more reaches default and leaves str1 untouched. str1 needs at least 16 elements,
        // or the assignments throw ArrayIndexOutOfBoundsException.
        switch (index) {
            case 0:
                // Case 0 applies formula i to slot i.
                str1[0] = gen_hashcode3(str1[0], i_count, 0, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 1, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 2, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 3, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 4, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 5, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 6, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 7, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 8, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 9, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 10, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 11, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 12, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 13, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 14, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 15, length);
                break;
            case 1:
                // Case 1 differs from case 0 only in slots 3, 5, 13 and 15, where formulas 3 and
                // 13 trade places and so do 5 and 15.
                str1[0] = gen_hashcode3(str1[0], i_count, 0, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 1, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 2, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 13, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 4, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 15, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 6, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 7, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 8, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 9, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 10, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 11, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 12, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 3, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 14, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            case 2:
                // Case 2 keeps case 1's table except that slots 0 and 10 trade formulas 0 and 10.
                str1[0] = gen_hashcode3(str1[0], i_count, 10, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 1, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 2, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 13, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 4, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 15, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 6, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 7, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 8, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 9, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 0, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 11, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 12, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 3, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 14, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            case 3:
                // Case 3 moves slot 4 to formula 14 and slot 14 to formula 4, and swaps formulas
                // 12 and 15 between slots 5 and 12.
                str1[0] = gen_hashcode3(str1[0], i_count, 10, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 1, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 2, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 13, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 14, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 12, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 6, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 7, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 8, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 9, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 0, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 11, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 15, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 3, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 4, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            case 4:
                // Case 4 changes only slots 6 and 9 from case 3, swapping formulas 6 and 9.
                str1[0] = gen_hashcode3(str1[0], i_count, 10, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 1, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 2, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 13, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 14, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 12, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 9, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 7, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 8, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 6, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 0, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 11, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 15, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 3, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 4, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            case 5:
                str1[0] = gen_hashcode3(str1[0], i_count, 10, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 1, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 2, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 13, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 14, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 12, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 9, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 15, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 8, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 6, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 0, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 11, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 7, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 3, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 4, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            case 6:
                str1[0] = gen_hashcode3(str1[0], i_count, 10, length);
                // Case 6 changes only slots 1 and 10 from case 5, swapping formulas 0 and 1.
                str1[1] = gen_hashcode3(str1[1], i_count, 0, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 2, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 13, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 14, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 12, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 9, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 15, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 8, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 6, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 1, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 11, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 7, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 3, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 4, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            case 7:
                str1[0] = gen_hashcode3(str1[0], i_count, 10, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 0, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 2, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 13, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 14, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 9, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 12, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 15, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 8, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 6, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 1, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 11, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 7, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 3, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 4, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            case 8:
                str1[0] = gen_hashcode3(str1[0], i_count, 10, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 0, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 2, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 13, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 14, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 4, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 12, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 15, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 8, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 6, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 1, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 11, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 7, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 3, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 9, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            case 9:
                str1[0] = gen_hashcode3(str1[0], i_count, 10, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 0, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 2, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 6, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 14, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 4, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 12, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 15, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 8, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 13, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 1, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 11, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 7, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 3, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 9, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            case 10:
                str1[0] = gen_hashcode3(str1[0], i_count, 10, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 0, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 2, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 3, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 14, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 4, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 12, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 15, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 8, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 13, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 1, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 11, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 7, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 6, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 9, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            case 11:
                str1[0] = gen_hashcode3(str1[0], i_count, 10, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 0, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 2, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 3, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 14, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 4, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 12, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 15, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 7, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 13, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 1, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 11, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 8, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 6, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 9, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            case 12:
                str1[0] = gen_hashcode3(str1[0], i_count, 10, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 0, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 6, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 3, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 14, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 4, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 12, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 15, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 7, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 13, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 1, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 11, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 8, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 2, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 9, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            case 13:
                str1[0] = gen_hashcode3(str1[0], i_count, 10, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 0, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 6, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 3, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 14, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 4, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 12, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 7, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 15, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 13, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 1, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 11, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 8, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 2, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 9, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            case 14:
                str1[0] = gen_hashcode3(str1[0], i_count, 10, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 0, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 6, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 11, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 14, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 4, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 12, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 7, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 15, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 13, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 1, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 3, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 8, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 2, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 9, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            case 15:
                str1[0] = gen_hashcode3(str1[0], i_count, 9, length);
                str1[1] = gen_hashcode3(str1[1], i_count, 0, length);
                str1[2] = gen_hashcode3(str1[2], i_count, 5, length);
                str1[3] = gen_hashcode3(str1[3], i_count, 11, length);
                str1[4] = gen_hashcode3(str1[4], i_count, 3, length);
                str1[5] = gen_hashcode3(str1[5], i_count, 4, length);
                str1[6] = gen_hashcode3(str1[6], i_count, 7, length);
                str1[7] = gen_hashcode3(str1[7], i_count, 12, length);
                str1[8] = gen_hashcode3(str1[8], i_count, 15, length);
                str1[9] = gen_hashcode3(str1[9], i_count, 13, length);
                str1[10] = gen_hashcode3(str1[10], i_count, 1, length);
                str1[11] = gen_hashcode3(str1[11], i_count, 2, length);
                str1[12] = gen_hashcode3(str1[12], i_count, 6, length);
                str1[13] = gen_hashcode3(str1[13], i_count, 14, length);
                str1[14] = gen_hashcode3(str1[14], i_count, 10, length);
                str1[15] = gen_hashcode3(str1[15], i_count, 5, length);
                break;
            default:
                break;
        }
    }

    
    /**
     * All src bytes are mixed in before any pwd byte, and each byte's position within its own
     * array chooses the formula table, so the pwd loop starts again at table 0. Only the first 16
     * bytes of each array change the state, because positions 16 and above reach gen_hashcode2's
     * default.
     */
    public static byte[] gen_hashcode(byte[] src, byte[] pwd) {

        // getBytes uses the platform default charset. Every character here is ASCII, so the array
        // holds 62 bytes, which is the range that gen_hashcode3 reduces slots into.
        byte[] pattern = String.
                valueOf("012m347D89ABCEFGHIJhKLMNO6PQSTzUVwWXYZabcdefgijkl5nopRqrstuvxy").
                getBytes();
        // This is the starting state of the 16 slots. getBytes returns a new array on each call,
        // so separate calls never share or alter each other's state.
        byte[] str = "dsW3c5g7P902Ka5X".getBytes();

        int i = 0;
        for (i = 0; i < src.length; i++) {
            // The whole 16-slot state goes into each round along with one input byte and its
            // position. The slots carry over, so each round works on the previous round's result.
            gen_hashcode2(str, src[i], i, pattern.length);
        }
        for (i = 0; i < pwd.length; i++) {
            // pwd continues from the state that src left behind, not from the seed.
            gen_hashcode2(str, pwd[i], i, pattern.length);
        }
        
        // pp is a separate array of 16 bytes, and it is what gets returned.
        byte[] pp = new byte[16];
        // Once either array is non-empty, the round at position 0 has rewritten every slot into
        // 0..61, so each slot is a valid index into pattern. If both arrays are empty, no round
        // runs and the seed's own byte values are used as the indices.
        for (i = 0; i < str.length; i++) {
            // Each slot is replaced by the pattern byte at its position. For example, a slot
            // holding 20 becomes the byte of pattern's 21st character.
            str[i] = pattern[str[i]];
            // str is overwritten as well, but only this copy leaves the method.
            pp[i] = str[i];
        }
        return pp;
    }
}
