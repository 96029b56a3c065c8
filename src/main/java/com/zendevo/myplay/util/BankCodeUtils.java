/*
 * Maps a bank name to a short bank code. Each call builds a fresh HashMap of name-to-code pairs
 * and returns the entry for the given name, or null when the name is not among the keys.
 */
package com.zendevo.myplay.util;

import java.util.HashMap;
import java.util.Map;

public class BankCodeUtils {
    public static String getBankCode(String bankFrom) {
        Map<String, String> bankMap = new HashMap<String, String>();
        bankMap.put("", "");
        bankMap.put("", "BankComm");
        bankMap.put("", "CITIC");
        bankMap.put("", "");
        bankMap.put("", "");
        bankMap.put("", "");
        bankMap.put("", "");
        bankMap.put("", "");
        bankMap.put("", "");
        bankMap.put("", "BOCB");
        bankMap.put("", "");
        bankMap.put("\u4e2d\u56fd\u90ae\u653f\u50a8\u84c4\u94f6\u884c", "");   //中国邮政储蓄银行对应
        return bankMap.get(bankFrom);
    }
}
